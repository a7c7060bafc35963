/*
 * Reads user account responses: identity fields, followed shows and channels, and the access
 * token. Each getter reads the message on its own and falls back to null or 0 when its key is
 * missing.
 */
package JSON;

import raldebex.DataTypes.User;

import org.json.JSONObject;

/**
 * UserJSON class represents a helper to parse a remote User JSON data
 */

public class UserJSON extends ChannelsJSON {

    public String AccessToken;

    public UserJSON(String data) {
        super(data);
    }

    /**
     * AccessToken is set only by this call, not by the constructor, and stays null when the
     * response failed or has no access_token.
     */
    public void loadAccessToken () {
        if (result) {
            try {
                AccessToken =   ((JSONObject)message).getString("access_token");
            } catch (Exception e) {
            }
        }

    }

    public User getUser() {

        User user = new User();

        // The followed lists come from the message's shows and channels objects via ShowsJSON and
        // ChannelsJSON; each list is empty when its object is absent.
        user.FollowedShows = getShows();
        user.FollowedChannels = getChannels();

        JSONObject json = (JSONObject)message;

        try {

            // A missing user_name also leaves Pic_Path unset; the User's ID is not filled here,
            // getUserID supplies it.
            user.Name = json.getString("user_name");
            user.Pic_Path = json.getString("user_pic");

        } catch (Exception ex) {

            if (ex.getMessage() != null)
                ex.getMessage();
        }

        return user;
    }

    public int getUserID () {
        int id = 0;

        try {
            id =   ((JSONObject)message).getInt("userid");

        } catch (Exception e) {}

        return id;
    }

    public String getEmail() {
        String email = null;

        try {
            email =   ((JSONObject)message).getString("email");
        } catch (Exception e) {}

        return email;
    }

    public String getPic() {
        String pic = null;

        try {
            pic =   ((JSONObject)message).getString("picture");
        } catch (Exception e) {}

        return pic;
    }

    public String getUserName() {
        String username = null;

        JSONObject json = (JSONObject)message;

        try {

            // Responses may carry either key; username wins when both are present.
            if (json.has("username")) {
                username = json.getString("username");
            } else {
                username = json.getString("user_name");
            }

        } catch (Exception e) {
            // invalid json
        }

        return username;
    }
}
