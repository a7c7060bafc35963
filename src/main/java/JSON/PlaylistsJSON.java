/*
 * Parses a playlists list: getPlaylists walks the message object keyed by playlist id, builds each
 * entry with getPlaylist, sets its ID from the key and sorts the result.
 */
package JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import raldebex.DataTypes.Episode;
import raldebex.DataTypes.Playlist;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistsJSON extends JSONBase {

    public PlaylistsJSON (String data) {
        super(data);
    }

    public List<Playlist> getPlaylists () {
        // create the result array
        List<Playlist> playlists = new ArrayList<Playlist>();

        try {

            JSONObject obj = (JSONObject) message;

            Iterator keys = obj.keys();
            while (keys.hasNext()) {

                // key
                String key = (String) keys.next();

                // json
                JSONObject json = obj.getJSONObject(key);

                // playlist
                Playlist ps = getPlaylist(json);
                // A non-numeric key makes parseInt throw; the outer catch ends the loop and
                // returns the playlists gathered so far, unsorted.
                ps.setID(Integer.parseInt(key));

                // add to array
                playlists.add(ps);
            }

            Collections.sort(playlists);

        } catch (Exception e) {}

        return playlists;
    }

    // region Protected

    protected Playlist getPlaylist (JSONObject json) {
        Playlist playlist = new Playlist();

        try {
            // playlist name
            playlist.Name = json.getString("name");

            // Items here are a plain array of episode ids, not full episodes, e.g. [12, 7] adds
            // two Episodes holding only ID 12 and 7, in that order; a missing name means the items
            // are never read.
            JSONArray itemsArr = json.getJSONArray("items");

            for (int i = 0; i < itemsArr.length(); i++) {
                Episode episode = new Episode();

                episode.ID = itemsArr.getInt(i);

                playlist.addItem(episode);
            }

        } catch (Exception e) {}

        return playlist;
    }

    // endregion Protected
}
