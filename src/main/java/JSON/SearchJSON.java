package JSON;

/**
 * SearchJSON class represents a helper to parse a remote search JSON data
 */

public class SearchJSON extends ChannelsJSON {


    /**
     * Inherits the channel and show list parsing unchanged.
     */
    public SearchJSON(String data) {
        super(data);
    }
}
