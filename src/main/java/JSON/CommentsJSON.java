/*
 * Turns a comments response into Comment objects. getComments walks the message object, whose keys
 * are comment ids, and hands each value to getComment for the field mapping. It then stamps each
 * id from its key and sorts the list by Comment's natural order.
 */
package JSON;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import raldebex.DataTypes.Comment;
import raldebex.DataTypes.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CommentsJSON class represents a helper to parse a remote Comments JSON data
 */
public class CommentsJSON extends JSONBase {

    public CommentsJSON(String data) {
        super(data);
    }

    public Comment getComment (JSONObject json) {
        Comment comment = new Comment();

        // A missing user_id, file_path, date, liked or likes_count ends parsing at that point;
        // fields read before it keep their values.
        try {
            // comment
            try {
                // The text is optional: its own catch lets a missing comment key fall through, so
                // the comment is typed Audio below.
                comment.Text = json.getString("comment");
            }  catch (JSONException ex) {

            }

            // type
            if (comment.Text != null && !comment.Text.equals("")) {
                comment.type = Comment.CommentType.Text;
            } else {
                comment.type = Comment.CommentType.Audio;
            }

            // user
            int userid =  json.getInt("user_id");
            // Only a positive user_id creates a User; 0 or a negative id leaves comment.user
            // unset.
            if (userid > 0) {
                comment.user = new User();
                comment.user.ID = userid;
                comment.user.Name = json.getString("user_name");
                comment.user.Pic_Path = json.getString("user_pic");
            }

            // duration
            if (json.has("duration")) {
                comment.duration = json.getDouble("duration");
            }

            // path
            comment.Remote_Path = json.getString("file_path");
            // date string
            comment.Date_String = json.getString("date");

            // is liked
            int liked = json.getInt("liked");
            comment.setLiked(liked != 0, false);

            // likes count
            comment.Likes_Count = json.getInt("likes_count");

        } catch (Exception ex) {
            ex.getMessage();
        }

        return comment;
    }

    public List<Comment> getComments() {
        List<Comment> comments = new ArrayList<Comment>();

        try {
            JSONObject obj = (JSONObject)(message);

            Iterator keys = obj.keys();
            while (keys.hasNext())  {
                String key = (String)keys.next();

                JSONObject json = obj.getJSONObject(key);

                Comment comment = getComment(json);

                // Integer.valueOf throws on a non-numeric key; the outer catch then ends the loop,
                // so the comments parsed before it are returned unsorted and later ones are
                // dropped.
                comment.ID = Integer.valueOf(key);

                // Add it to the list and move to the next comment
                comments.add(comment);

            }
            Collections.sort(comments);


        } catch (Exception e) {

            Log.d("", "");
            // Handle parsing error
        }
        return comments;
    }

}
