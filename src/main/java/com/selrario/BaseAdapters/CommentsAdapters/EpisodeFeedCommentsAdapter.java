/*
 * Lays out an episode page as one list. Row 0 is the fragment's episode details cell, row 1 is its
 * comments header, and rows from 2 on are comments drawn by the parent adapter at position minus
 * 2. The list stays empty until the fragment reports it is loaded. The edit flag is pushed into
 * the details cell and into each comment cell on every bind.
 */
package com.selrario.BaseAdapters.CommentsAdapters;

import android.view.View;
import android.view.ViewGroup;

import com.selrario.menassah.EpisodeFeedFragment;
import com.selrario.menassah.customCells.CommentCell;
import com.selrario.menassah.customCells.EpisodeDetailsCell;

import raldebex.DataTypes.Comment;
import raldebex.Managers.Classes.EpisodeFeedManager;

public class EpisodeFeedCommentsAdapter extends CommentsBaseAdapter {

    /**
     * The details row and the comments header row that come before the comments.
     */
    private final int EXTRA_CELLS = 2;
    private EpisodeFeedFragment _fragment;
    public EpisodeFeedCommentsAdapter(EpisodeFeedFragment fragment, EpisodeFeedManager feed) {
        super(fragment.getActivity(), feed);
        _fragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        // Both header rows are fragment-owned views, so they are kept out of recycling and never
        // reused for comment rows.
        return (position == 0 || position == 1) ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);

    }

    /**
     * Removes the comment and redraws, then decrements the episode's Comments_Count and passes the
     * new value to the fragment, for example 5 becomes 4.
     */
    public void removeItem(Comment comment) {
        _feedMgr.getComments().remove(comment);
        notifyDataSetChanged();
        if(_fragment != null)
            _fragment.setCommentsCount(--_fragment.getmCurrentEpisode().Comments_Count);
    }

    @Override
    public int getCount() {
        // For example, a loaded episode with 3 comments gives 5 rows; before loading it gives 0
        // rows, so the headers are hidden too.
        return !_fragment.IsLoaded() ? 0 : super.getCount() + EXTRA_CELLS;
    }

    @Override
    public View getView(int location, View view, ViewGroup parent) {
        View cellView;
        if (location == 0) {
            EpisodeDetailsCell cell = _fragment.getDetailsCell();
            cell.setOnEdit(isOnEdit());
            cellView = cell.getView();
        } else if (location == 1) {
            cellView = _fragment.getCommentsHeader();
        } else {
            cellView = super.getView(location - 2, view, parent);
            Object tag = cellView.getTag();
            if (tag != null && tag instanceof CommentCell) {
                CommentCell cell = (CommentCell) tag;
                cell.setOnEdit(isOnEdit());
            }
        }
        return cellView;
    }
}
