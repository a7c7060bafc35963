/*
 * Parses a single-playlist response whose message is keyed by playlist id, reusing EpisodeJSON to
 * build each full episode, plus a separate playlistID field.
 */
package JSON;

import java.util.Iterator;

import raldebex.DataTypes.Playlist;

import org.json.JSONObject;

public class PlaylistJSON extends EpisodeJSON {

    public PlaylistJSON (String data) {
        super(data);
    }

    public int getPlaylistID (){
        int res = 0;

        try {
            res =   ((JSONObject)message).getInt("playlistID");
        } catch (Exception e) {
        }

        // 0 when playlistID is absent or the message can't be read.
        return res;
    }

    public Playlist getPlaylist () {
        Playlist ps = new Playlist();

        try {

            JSONObject obj = (JSONObject) message;

            // Iterate through playlists list
            Iterator keys = obj.keys();
            // Every key writes into the same Playlist, so with several keys the ID and Name come
            // from the last one while items from all of them accumulate.
            while (keys.hasNext()) {

                String key = (String) keys.next();

                try {
                    JSONObject json = obj.getJSONObject(key);

                    ps.setID(Integer.parseInt(key));

                    ps.Name = json.getString("name");

                    JSONObject itemsArr = json.getJSONObject("items");

                    // items are keyed by their 1-based position
                    for (int i = 1; i <= itemsArr.length(); i++) {
                        try {
                            // Positions run from "1" to n, the item count; a gap such as keys "1"
                            // and "3" makes position 2 throw and be skipped, and position 3 is
                            // never reached.
                            JSONObject epJSON = itemsArr.getJSONObject(Integer.toString(i));

                            Iterator epIDs = epJSON.keys();
                            if (epIDs.hasNext()) {
                                // Each position holds one episode keyed by its id; only the first
                                // key is used, and the Episode's ID comes from its own id field.
                                String epID = (String) epIDs.next();
                                ps.addItem(getEpisodeFromJSONObject(epJSON.getJSONObject(epID)));
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }

                } catch (Exception e) {
                    if (e.getMessage() != null)
                        e.getMessage();
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null)
                e.getMessage();
        }

        return ps;
    }
}
