// Stand-in for the card library's card with a list of rows (shipped names kept): a header, then one
// row view per row, each inflated from d() and bound by a(c_2, View); a tap calls the row's listener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c_2> rows;

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 row, View view);

    public abstract int d();

    /** Builds the card: its header, its setup and its rows. */
    public void w() {
        header = a();
        b();
        rows = c();
    }

    /** Sets whether an empty card shows an empty view; this stand-in has none to show. */
    public void a(boolean useEmptyView) {
    }

    @Override
    public void render(ViewGroup into) {
        LayoutInflater inflater = LayoutInflater.from(v);
        View headerView = inflater.inflate(header.layoutId, into, false);
        header.a(headerView);
        into.addView(headerView);
        for (final c_2 row : rows) {
            View rowView = a(row, inflater.inflate(d(), into, false));
            rowView.setOnClickListener(view -> {
                if (row.listener != null) {
                    row.listener.a(row);
                }
            });
            into.addView(rowView);
        }
    }

    /** A row of the card. */
    public abstract static class c_2 {
        d_2 listener;
    }

    /** A plain row. */
    public static class a_3 extends c_2 {
        public a_3(b_2 parent) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }

    /** Listens for taps on a row. */
    public interface d_2 {
        void a(c_2 row);
    }
}
