package JSON;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import raldebex.DataTypes.Episode;

import org.json.JSONObject;

/**
 * FeedJSON class represents a helper to parse a remote Feed JSON data
 */
public class FeedJSON extends EpisodeJSON {

	public FeedJSON (String data) {
		super(data);
	}

    /**
     * Parses message.episodes into a sorted list. Keys are ignored, so IDs come from each record's
     * id field. On error, the episodes read so far are returned unsorted.
     */
    public List<Episode> getEpisodes() {

        List<Episode> episodes = new ArrayList<Episode>();

    	try {

	    	JSONObject obj = ((JSONObject)message).getJSONObject("episodes");

			Iterator keys = obj.keys();
			while (keys.hasNext())  {

                String key = (String)keys.next();

                JSONObject json = obj.getJSONObject(key);

                Episode episode = getEpisodeFromJSONObject(json);

                // Add it to the list and move to the next episode
                episodes.add(episode);

	    	}
            Collections.sort(episodes);

	 	} catch (Exception e) {
	 		Log.d("", String.valueOf(e.getMessage()));
	 	}
    	return episodes;
	}

}
