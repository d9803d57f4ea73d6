/*
 * Base for flat list adapters over an in-memory list: count, items and ids come straight from the
 * list, and getView only applies an alternating row background to a view that the subclass
 * supplies.
 */
package vcom.lib.dados.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import vcom.lib.utils.Variaveis;

abstract public class GeralListAdapter extends BaseAdapter {

    private Context ctx;
    private List<?> lista;
    private LayoutInflater inflater;

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = (LayoutInflater) getCtx().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }

    public GeralListAdapter(Context ctx, List<?> lista) {
        this.ctx = ctx;
        this.lista = lista;
    }

    public int getCount() {
        return lista.size();
    }

    public Object getItem(int position) {
        return lista.get(position);
    }

    /**
     * The position is the id, so ids follow the list order rather than the items themselves.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView must already be non-null; for example, position 3 is odd and gets the
        // alternate selector.
        if ((position % 2) == 0) {
            convertView.setBackgroundResource(Variaveis.getDefaultSelector());
        } else {
            convertView.setBackgroundResource(Variaveis.getDefaultSelectorAlternate());
        }
        return convertView;
    }

}
