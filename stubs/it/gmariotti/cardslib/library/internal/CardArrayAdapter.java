/*
 * Stand-in for the CardArrayAdapter of the cards library (it.gmariotti.cardslib), which no registry
 * serves: each card's inner layout is inflated into a frame with the card's background, and the
 * card binds it in setupInnerViewElements.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.util.List;

public class CardArrayAdapter extends ArrayAdapter<Card> {

    public CardArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Card card = getItem(position);
        // This stub ignores convertView and builds a new frame on every call, unlike the cards
        // library, which recycles it.
        FrameLayout cardView = new FrameLayout(getContext());
        View inner = LayoutInflater.from(getContext()).inflate(card.mInnerLayout, cardView, false);
        cardView.addView(inner);
        cardView.setBackgroundResource(card.mBackgroundResourceId);
        card.setupInnerViewElements(cardView, inner);
        card.mCardView = cardView;
        return cardView;
    }
}
