/*
 * Supplies a list view with one CommentCell per comment in an ICommentsCollection, and asks the
 * collection for its next page when the last row is drawn. It also acts as the cells' player
 * registry. getCommentsPlayer hands out one cached MPCPlayer per comment ID, and stopOtherPlayers
 * or pauseOtherPlayers let one cell halt every other cached player. The edit flag is shared state
 * that subclasses read while binding rows.
 */
package com.selrario.BaseAdapters.CommentsAdapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrario.menassah.customCells.CommentCell;
import com.selrario.menassah.player.MPCPlayer;

import java.util.HashMap;

import raldebex.DataTypes.Comment;
import raldebex.Managers.Interfaces.ICommentsCollection;
import raldebex.Managers.Interfaces.IExpandableGetData;

public class CommentsBaseAdapter extends BaseAdapter implements CommentCell.ICommentsPlayersCollection{

    protected Activity _context;
    protected ICommentsCollection _feedMgr;

    /**
     * Edit mode for the rows; setOnEdit redraws the list only when the value actually changes.
     */
    private boolean _isOnEdit;

    public boolean isOnEdit()
    {
        return _isOnEdit;
    }
    public void setOnEdit(boolean OnEdit)
    {
        if(_isOnEdit != OnEdit)
        {
            _isOnEdit = OnEdit;
            notifyDataSetChanged();
        }
    }

    public CommentsBaseAdapter(Activity context, ICommentsCollection feed) {
        super();
        _context = context;
        _feedMgr = feed;
    }

    /**
     * Swapping the collection does not redraw, so the caller must call notifyDataSetChanged for
     * the rows to show the new comments.
     */
    public void setICommentsCollection(ICommentsCollection feed)
    {
        if(_feedMgr != feed)
        {
            _feedMgr = feed;
        }
    }

    public ICommentsCollection getICommentsCollection()
    {
        return _feedMgr;
    }

    /**
     * A null collection or a null comment list gives 0 rows, so the list shows empty instead of
     * failing.
     */
    @Override
    public int getCount() {

        return _feedMgr != null && _feedMgr.getComments() != null ? _feedMgr.getComments().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return _feedMgr != null && _feedMgr.getComments() != null ? _feedMgr.getComments().get(position) : null;
    }

    /**
     * The id is the row position, so ids shift when comments are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentCell cell;
        // A recycled view carries its CommentCell as its tag and is rebound; otherwise a new cell
        // is built. In both cases setAdapter(this) lets the cell reach this adapter's players.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof CommentCell) {
            cell = (CommentCell) convertView.getTag();
            cell.setAdapter(this);
        } else {
            cell = new CommentCell(_context, this);
            cell.setAdapter(this);
        }
        cell.setComment(_feedMgr.getComments().get(position));

        // Load the next page when the last comment is shown
        if (position == _feedMgr.getComments().size() - 1 && _feedMgr != null && _feedMgr instanceof IExpandableGetData &&
                !((IExpandableGetData) _feedMgr).isExpandingGetData() && ((IExpandableGetData) _feedMgr).getHasMoreData())
            ((IExpandableGetData) _feedMgr).expandGetData();

        return cell.getView();
    }

    /**
     * Created on the first player request, so getCommentsPlayers returns null until then.
     */
    private HashMap<Comment ,MPCPlayer> _commentsPlayers;
    @Override
    public MPCPlayer getCommentsPlayer(Comment comment) {
        if(_commentsPlayers == null)
            _commentsPlayers = new HashMap<Comment, MPCPlayer>();

        MPCPlayer player = null;
        // Matches by comment ID, not by object identity, so a reloaded Comment with the same ID
        // gets its existing player; the lookup scans every key.
        for(Comment _comment : _commentsPlayers.keySet())
        {
            if(_comment.ID == comment.ID)
            {
                player = _commentsPlayers.get(_comment);
                break;
            }
        }
        // On a miss, a new player holding this comment is stored under this Comment object.
        if(player == null)
        {
            player = new MPCPlayer();
            player.add(comment);
            _commentsPlayers.put(comment, player);
        }

        return player;
    }

    public HashMap<Comment ,MPCPlayer> getCommentsPlayers()
    {
        return _commentsPlayers;
    }

    /**
     * Stops every cached player except the given one, skips null entries, and does nothing before
     * the cache exists.
     */
    @Override
    public void stopOtherPlayers(MPCPlayer player)
    {
        if(_commentsPlayers != null)
        {
            for(MPCPlayer _player : _commentsPlayers.values())
            {
                if(_player != null && _player != player)
                    _player.stopPlaying();
            }
        }
    }

    @Override
    public void pauseOtherPlayers(MPCPlayer player)
    {
        if(_commentsPlayers != null)
        {
            for(MPCPlayer _player : _commentsPlayers.values())
            {
                if(_player != null && _player != player)
                    _player.pause();
            }
        }
    }
}
