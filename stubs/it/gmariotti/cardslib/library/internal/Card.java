/*
 * Stand-in for the Card of the cards library (it.gmariotti.cardslib), which no registry serves:
 * only the members that Busy calls. CardArrayAdapter makes the view that shows the card.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class Card {
    protected Context mContext;
    protected int mInnerLayout;
    protected int mBackgroundResourceId;
    protected View mCardView;

    public Card(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    public Context getContext() {
        return mContext;
    }

    public void setBackgroundResourceId(int backgroundResourceId) {
        mBackgroundResourceId = backgroundResourceId;
    }

    /** The view that shows this card, once CardArrayAdapter has made it. */
    public View getCardView() {
        return mCardView;
    }

    /** Binds the inner layout, view, which parent holds. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
