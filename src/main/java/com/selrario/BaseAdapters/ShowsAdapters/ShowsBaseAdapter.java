/*
 * Draws each Show from an IShowsCollection as a ShowCell, reusing the cell from convertView's tag
 * when that tag holds one. When the last show is drawn and the collection can expand, it asks for
 * the next page. The subclasses here subtract their fixed rows first, so the position this adapter
 * receives is a show index.
 */
package com.selrario.BaseAdapters.ShowsAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrario.menassah.customCells.ShowCell;

import raldebex.DataTypes.Show;
import raldebex.Managers.Interfaces.IExpandableGetData;
import raldebex.Managers.Interfaces.IShowsCollection;

public class ShowsBaseAdapter extends BaseAdapter {

    protected Context _context;
    protected IShowsCollection _feedMgr;

    public ShowsBaseAdapter(Context context, IShowsCollection feed) {
        this._context = context;
        this._feedMgr = feed;
    }

    @Override
    public int getCount() {
        // A null collection, or a null show list, counts as empty.
        return _feedMgr != null && _feedMgr.getShows() != null ? _feedMgr.getShows().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return _feedMgr != null && _feedMgr.getShows() != null ? _feedMgr.getShows().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Show show = _feedMgr.getShows().get(position);
        ShowCell cell;
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ShowCell)
            cell = (ShowCell) convertView.getTag();
        else
            cell = new ShowCell(_context);

        cell.setShow(show);

        // load the next page when the last show is displayed
        if (position == _feedMgr.getShows().size() - 1 && _feedMgr != null &&
                _feedMgr instanceof IExpandableGetData && _feedMgr.hasMoreShows() && !((IExpandableGetData) _feedMgr).isExpandingGetData())
            ((IExpandableGetData) _feedMgr).expandGetData();

        return cell.getView();
    }
}
