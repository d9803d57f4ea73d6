/*
 * Base for two-level adapters backed by cursors that stripe their rows: group and child views get
 * alternating background selectors from Variaveis, chosen by the parity of the cursor row being
 * bound. Subclasses supply view creation and the child cursors.
 */
package vcom.lib.dados.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CursorTreeAdapter;

import vcom.lib.utils.Variaveis;

abstract public class GeralCursorTreeAdapter extends CursorTreeAdapter {

    private Context ctx;
    private LayoutInflater inflater;

    /**
     * Built from the current context on the first call and then cached, so a later setCtx does not
     * replace an inflater that already exists.
     */
    public LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = (LayoutInflater) getCtx().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public GeralCursorTreeAdapter(Cursor cursor, Context ctx) {
        super(cursor, ctx);
        this.ctx = ctx;
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor,
                                 boolean isExpanded) {
        // The position counts within the cursor being bound, so row 0 gets the plain selector and
        // row 1 the alternate; overrides keep the stripes only by calling super.
        if ((cursor.getPosition() % 2) == 0) {
            view.setBackgroundResource(Variaveis.getDefaultSelector());
        } else {
            view.setBackgroundResource(Variaveis.getDefaultSelectorAlternate());
        }
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor,
                                 boolean isLastChild) {
        if ((cursor.getPosition() % 2) == 0) {
            view.setBackgroundResource(Variaveis.getDefaultSelectorChild());
        } else {
            view.setBackgroundResource(Variaveis
                    .getDefaultSelectorChildAlternate());
        }
    }

}
