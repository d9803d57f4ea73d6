/*
 * Base for expandable lists whose groups come from an in-memory list: group count, group items and
 * group ids are read from that list, while everything about children is left to subclasses. The
 * view methods inflate nothing; they only paint the view passed in with an alternating selector
 * from Variaveis and return it, so the row view has to be built before it reaches them.
 */
package vcom.lib.dados.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

import vcom.lib.utils.Variaveis;

abstract public class GeralExpandableAdapter extends BaseExpandableListAdapter {

    private List<?> listaGrupo;
    private Context ctx;

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public List<?> getListaGrupo() {
        return listaGrupo;
    }

    /**
     * Swapping the list does not redraw anything by itself; the widget only sees the new list
     * after notifyDataSetChanged.
     */
    public void setListaGrupo(List<?> listaGrupo) {
        this.listaGrupo = listaGrupo;
    }

    public GeralExpandableAdapter(Context ctx, List<?> listaGrupo) {
        this.ctx = ctx;
        this.listaGrupo = listaGrupo;
    }

    public Object getGroup(int groupPosition) {
        return listaGrupo.get(groupPosition);
    }

    public int getGroupCount() {
        return listaGrupo.size();
    }

    /**
     * The group position doubles as its id, so ids shift whenever the group list changes.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // convertView must be non-null here. Even groups (0, 2, …) get the default selector and
        // odd groups get the alternate one.
        if ((groupPosition % 2) == 0) {
            convertView.setBackgroundResource(Variaveis.getDefaultSelector());
        } else {
            convertView.setBackgroundResource(Variaveis.getDefaultSelectorAlternate());
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Striping uses the child's position inside its own group, so the first child of every
        // group starts again on the plain selector.
        if ((childPosition % 2) == 0) {
            convertView.setBackgroundResource(Variaveis.getDefaultSelectorChild());
        } else {
            convertView.setBackgroundResource(Variaveis
                    .getDefaultSelectorChildAlternate());
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // The group ids are positions, which move when the list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
