/*
 * Maps episode JSON onto Episode objects and is the base for the feed, show and playlist parsers.
 * getEpisodeFromJSONObject reads fields in a fixed order within one try block, so the first
 * missing or malformed required key stops parsing and the partly filled Episode is still returned.
 * getEpisode treats the message as an object keyed by episode id and takes the first entry it can
 * parse.
 */
package JSON;

import java.util.Iterator;

import raldebex.DataTypes.Channel;
import raldebex.DataTypes.Episode;
import raldebex.DataTypes.Show;
import raldebex.DataTypes.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EpisodeJSON class represents a helper to parse a remote Episode JSON data
 */
public class EpisodeJSON extends JSONBase {

	public EpisodeJSON (String data) {
		super(data);
	}

    public Episode getEpisodeFromJSONObject (JSONObject json) {

        Episode episode = new Episode();

        try {
            // id
            episode.ID =  json.getInt("id");
            // title
            episode.Title =   json.getString("title");
            // description
            episode.Description =  json.getString("description");
            // logo path
            episode.Logo_Path =  json.getString("logo");
            // episode path
            episode.Remote_Path =   json.getString("file_path");
            // episode date_string
            episode.Date_String =  json.getString("date");

            // The three counts share one try, so a missing play_count also skips likes_count and
            // comments_count, while parsing continues with duration.
            try {
                // episode play count
                episode.Play_Count =  json.getInt("play_count");
                // episode like, comment count
                episode.Likes_Count = json.getInt("likes_count");
                episode.Comments_Count = json.getInt("comments_count");
            }  catch (Exception e) {}

            //episode duration
            episode.duration =  Double.parseDouble(json.getString("duration"));
            // is liked
            int liked =  json.getInt("liked");
            if (liked == 0) {
                episode.setLiked(false, true);
            } else {
                episode.setLiked(true, true);
            }


            // episode show name
            int show_ID =   json.getInt("show_id");
            // show_name is read before show_id is checked, so a missing show_name aborts parsing
            // even when show_id is 0; only a nonzero id attaches a Show.
            String show_name = json.getString("show_name");
            if (show_ID != 0) {
                episode.show = new Show();
                episode.show.ID = show_ID;
                episode.show.Name = show_name;
            }
            // episode channel
            int channel_ID =   json.getInt("channel_id");
            String channel_name = json.getString("channel_name");
            if (channel_ID != 0) {
                episode.channel = new Channel();
                episode.channel.ID = channel_ID;
                episode.channel.Name = channel_name;
                // The channel's id and name are also stored on the Episode itself, with the id
                // converted to text, e.g. 42 becomes "42".
                episode.setChannelID(String.valueOf(channel_ID));
                episode.setChannelName(channel_name);
            }

            // episode user
            if (!json.isNull("user_id")) {
                int user_id = json.getInt("user_id");
                // Only the id is taken for the user; a null or 0 user_id leaves episode.user
                // unset.
                if (user_id != 0) {
                    episode.user = new User();
                    episode.user.ID = user_id;
                }
            }

            episode.getIsDownloaded();
            episode.getIsOnProgress();
            episode.getIsOnPlaylist();


        } catch (Exception e) {

            if (e.getMessage() != null)
                e.getMessage();
            // Handle parsing error
        }

        return episode;
    }

    public Episode getEpisode () {

        Episode episode = null;

        JSONObject obj = (JSONObject)message;

        // Iterate through episodes list
        Iterator keys = obj.keys();
        while (keys.hasNext())  {

            String key = (String)keys.next();

            try {

                JSONObject json = obj.getJSONObject(key);

                episode = getEpisodeFromJSONObject(json);

                // The key overrides the id read from the body. Only JSONException is caught here,
                // so a non-numeric key throws NumberFormatException out to the caller, while an
                // entry that is not an object is skipped and the next key is tried.
                episode.ID = Integer.valueOf(key);

                break;

            } catch (JSONException e) {

                e.printStackTrace();
                // Handle parsing error
            }
        }
        // null when the message has no entries or none of them is an object.
        return episode;
    }
}
