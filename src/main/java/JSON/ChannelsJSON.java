package JSON;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import raldebex.DataTypes.Channel;

import org.json.JSONObject;

/**
 * ChannelsJSON class represents a helper to parse a remote Channels JSON data
 */
public class ChannelsJSON extends ChannelJSON {

    public ChannelsJSON(String data) {
        super(data);
    }

    /**
     * Reads the "channels" object, whose keys are ignored, so each channel's ID comes from its
     * record. On any parse error, the channels read so far are returned unsorted.
     */
    public List<Channel> getChannels() {

        List<Channel> channels = new ArrayList<Channel>();

        try {

            JSONObject obj = ((JSONObject)message).getJSONObject("channels");

            Iterator keys = obj.keys();
            while (keys.hasNext())  {

                String key = (String)keys.next();

                JSONObject json = obj.getJSONObject(key);

                Channel channel = getChannelFromJSONObject(json);

                // Add it to the list and move to the next channel
                channels.add(channel);

            }

            // Order follows Channel's natural ordering, not the JSON key order.
            Collections.sort(channels);

        } catch (Exception e) {

            Log.d("","");
            // Handle parsing error
        }
        return channels;

    }

}
