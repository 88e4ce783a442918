// Stand-in for the support library's SearchView (served only as an AAR that needs Android's Gradle
// build): the framework SearchView under the support name.
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {
    /**
     * Only this constructor exists here; the support class also has constructors taking an
     * AttributeSet.
     */
    public SearchView(Context context) {
        super(context);
    }
}
