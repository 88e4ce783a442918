// Stand-in for the card library's card (shipped name kept): draws itself into a card view.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public abstract class b_2 {
    protected Context v;

    public b_2(Context context) {
        v = context;
    }

    /** Builds this card's views into the given card view. */
    public abstract void render(ViewGroup into);
}
