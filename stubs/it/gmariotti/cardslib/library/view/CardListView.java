/*
 * Stand-in for the CardListView of the cards library (it.gmariotti.cardslib), which no registry
 * serves: a ListView that shows a CardArrayAdapter's cards.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CardListView extends ListView {

    public CardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
