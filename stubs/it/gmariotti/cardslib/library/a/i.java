// Stand-in for the card library's card header (shipped name kept): a layout and a title A.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public String A;
    public final int layoutId;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /** Binds the header's inflated layout. */
    public void a(View view) {
    }
}
