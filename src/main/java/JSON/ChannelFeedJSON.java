/*
 * Parses a single-channel response by passing the whole message object to ChannelJSON's channel
 * mapping.
 */
package JSON;

import raldebex.DataTypes.Channel;

import org.json.JSONObject;

public class ChannelFeedJSON extends ChannelJSON {

    public ChannelFeedJSON(String data) {
        super(data);
    }

    public Channel getChannel () {

        return getChannelFromJSONObject((JSONObject)message);
    }
}
