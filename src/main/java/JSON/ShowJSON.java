/*
 * Maps show JSON onto Show objects and, through FeedJSON, also offers episode list parsing to the
 * show, channel and user parsers built on it. Fields are read in order in one try block; the user,
 * follower count and episode count have their own catches, so only those may be missing without
 * losing the fields after them.
 */
package JSON;

import raldebex.DataTypes.Category;
import raldebex.DataTypes.Channel;
import raldebex.DataTypes.Show;
import raldebex.DataTypes.User;

import org.json.JSONObject;

/**
 * ShowJSON class represents a helper to parse a remote Show JSON data
 */
public class ShowJSON extends FeedJSON {


    public ShowJSON(String data) {
        super(data);
    }

    public Show getShowFromJSONObject (JSONObject json) {

        Show show = new Show();

        try {

            // id
            if (!json.isNull("id")) {
                show.ID = json.getInt("id");
            }
            // name
            show.Name = json.getString("name");
            // description
            show.Description = json.getString("description");
            // logo path
            show.Logo_Path = json.getString("logo");
            // user
            try {
                // If user_id is present and nonzero but user_name or user_pic is missing,
                // show.user keeps the id without name or picture and parsing moves on to the
                // category.
                int user_id = json.getInt("user_id");
                if (user_id != 0) {
                    show.user = new User();
                    show.user.ID = user_id;
                    show.user.Name = json.getString("user_name");
                    show.user.Pic_Path = json.getString("user_pic");
                }
            } catch (Exception ex)  {
                // user id can be null
            }

            // category
            int cat_id = json.getInt("category_id");
            // category_id is required: if it is missing, category, channel, counts and followed
            // stay at their defaults. A value of 0 means no category.
            if (cat_id != 0) {
                show.category = new Category();
                show.category.ID = cat_id;
                show.category.Name = json.getString("category_name");
            }

            // channel
            int channel_ID =  json.getInt("channel_id");

            if (channel_ID != 0) {
                show.channel = new Channel();
                show.channel.ID = channel_ID;
                show.channel.Name = json.getString("channel_name");
            }

            // followers
            try {
                show.FollowCount = json.getInt("followers_count");
            } catch (Exception e) {}

            // episodes
            try {
                show.episodesCount = json.getInt("episodes_count");
            } catch (Exception e){}

            // is followed
            int isFollowed =  json.getInt("followed");

            // Any nonzero followed value counts as followed.
            if (isFollowed == 0)
                show.isFollowed = false;
            else
                show.isFollowed = true;

        } catch (Exception e) {
            if (e.getMessage() != null)
                e.getMessage();
        }

        return  show;
    }

}
