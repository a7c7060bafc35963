/*
 * Maps one channel JSON object onto a Channel; because it extends ShowsJSON, channel parsers also
 * inherit show and episode list parsing. Fields are read in a fixed order inside one try block, so
 * the first missing required key ends parsing and the partly filled Channel is still returned.
 */
package JSON;

import raldebex.DataTypes.Channel;
import raldebex.DataTypes.User;

import org.json.JSONObject;

/**
 * ChannelJSON class represents a helper to parse a remote detail Channel JSON data
 */
public class ChannelJSON extends ShowsJSON {


    public ChannelJSON(String data) {
        super(data);
    }

    public Channel getChannelFromJSONObject (JSONObject json)  {

        Channel channel = new Channel();

        try {

            // id
            if (!json.isNull("id")) {
                channel.ID = json.getInt("id");
            }

            // name
            channel.Name = json.getString("name");
            // description
            channel.Description = json.getString("description");
            // logo path
            channel.Logo_Path = json.getString("logo");
            // user
            if (!json.isNull("user_id")) {
                int user_id = json.getInt("user_id");

                // A user_id of 0 means no owner: channel.user stays unset, and user_name and
                // user_pic are then not read.
                if (user_id != 0) {
                    channel.user = new User();
                    channel.user.ID = user_id;
                    channel.user.Name = json.getString("user_name");
                    channel.user.Pic_Path = json.getString("user_pic");
                }
            }
            // followers
            if (!json.isNull("followers_count"))
                channel.FollowCount = json.getInt("followers_count");
            // is followed
            int isFollowed = json.getInt("followed");
            // Any nonzero value counts as followed, e.g. 2 gives true; a missing followed key
            // aborts before shows_count is read.
            if (isFollowed == 0)
                channel.isFollowed = false;
            else
                channel.isFollowed = true;

            // shows count
            if (!json.isNull("shows_count"))
                channel.ShowsCount = json.getInt("shows_count");

        } catch (Exception e) {
            e.getMessage();
        }
        return channel;
    }
}
