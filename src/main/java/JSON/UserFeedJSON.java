/*
 * Reads the suggestions section of a user feed into show and channel lists, on top of the
 * inherited top-level channel parsing. Both getters share the lazily cached _suggestions object,
 * so either can be called first.
 */
package JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import raldebex.DataTypes.Channel;
import raldebex.DataTypes.Show;

import org.json.JSONObject;

public class UserFeedJSON extends ChannelsJSON {

    protected JSONObject _suggestions;

    public UserFeedJSON(String data) {
        super(data);
    }

    public List<Show> getSuggestedShows() {

        List<Show> shows = new ArrayList<Show>();

        try {

            // Cached only on success; if suggestions is missing, the exception yields an empty
            // list and the next call tries again.
            if (_suggestions == null)
                _suggestions = ((JSONObject)message).getJSONObject("suggestions");

            JSONObject showsJSON = _suggestions.getJSONObject("shows");

            Iterator keys = showsJSON.keys();
            while (keys.hasNext()) {

                String key = (String)keys.next();

                JSONObject json = showsJSON.getJSONObject(key);

                Show show = getShowFromJSONObject(json);
                shows.add(show);

            }
            // A malformed entry ends the loop through the catch, returning the shows parsed before
            // it unsorted.
            Collections.sort(shows);

        } catch (Exception e) {

        }
        return shows;
    }

    public List<Channel> getSuggestedChannels() {

        List<Channel> channels = new ArrayList<Channel>();

        try {

            if (_suggestions == null)
                _suggestions = ((JSONObject)message).getJSONObject("suggestions");

            JSONObject channelsJSON = _suggestions.getJSONObject("channels");

            Iterator keys = channelsJSON.keys();
            while (keys.hasNext()) {

                String key = (String)keys.next();

                JSONObject json = channelsJSON.getJSONObject(key);

                Channel channel = getChannelFromJSONObject(json);
                channels.add(channel);

            }
            // As for shows, channels parsed before a failure are returned, but unsorted.
            Collections.sort(channels);

        } catch (Exception e) {

        }
        return channels;
    }
}
