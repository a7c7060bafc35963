package JSON;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import raldebex.DataTypes.Show;

import org.json.JSONObject;

/**
 * ShowsJSON class represents a helper to parse a remote Shows JSON data
 */
public class ShowsJSON extends ShowJSON {


    public ShowsJSON(String data) {
        super(data);
    }

    /**
     * Parses message.shows into a list sorted by Show's natural order. On any error, the shows
     * read so far are returned unsorted.
     */
    public List<Show> getShows() {
        List<Show> shows = new ArrayList<Show>();

        try {

            JSONObject obj = ((JSONObject)message).getJSONObject("shows");

            Iterator keys = obj.keys();
            while (keys.hasNext())  {

                String key = (String)keys.next();

                JSONObject json = obj.getJSONObject(key);

                Show show = getShowFromJSONObject(json);

                // Add it to the list and move to the next show
                shows.add(show);
            }

            Collections.sort(shows);

        } catch (Exception e) {
            // Handle parsing error
            Log.d("","");
        }
        return shows;
    }

}
