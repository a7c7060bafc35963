/*
 * Shared base for the managers: it holds the connections manager, builds the API base URL from the
 * device secret and removes finished connections. apiURL creates the default DeviceManager if none
 * exists. When that manager has no secret yet, apiURL registers this object as a secret listener,
 * reports the loading state through secretValueIsLoading and returns null. Subclasses then wait
 * for the secret callbacks, which do nothing here. connectionSucceeded and connectionFailed both
 * remove the connection and swallow errors. Subclasses do their own handling before calling super.
 */
package raldebex.Managers.Classes;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.Connection.onConnectionListener;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Interfaces.ISecretValueListener;

public abstract class MPCManagerBase implements onConnectionListener, ISecretValueListener
{
    /**
     * Shared with subclasses, which create their requests through it.
     */
    protected MPCConnectionsManager _connectionsManager;

    public MPCManagerBase(MPCConnectionsManager mgr)
    {
        _connectionsManager = mgr;
    }

    protected String apiURL()
    {
        StringBuilder urlBuilder = new StringBuilder();

        // The default DeviceManager is created on first use and shared through the static field
        // afterwards.
        if (DeviceManager.defaultManager==null) {
            DeviceManager.defaultManager = new DeviceManager(_connectionsManager);

        }
        String deviceSecret = DeviceManager.defaultManager.getValue();

        // A null secret makes the method return null, which callers must check before building a
        // URL.
        if (deviceSecret == null)
        {
            //Add SecretValueListener
            DeviceManager.defaultManager.addSecretValueListener(this);

            //secret is fetching, listen for changes
            //notify whether the secret is loading
            this.secretValueIsLoading(DeviceManager.defaultManager.getStatus() == SecretValueStatus.Loading);

            return null;
        }

        // The host comes from a system property, with a built-in default when the property is
        // unset.
        urlBuilder.append(System.getProperty("menassah.api.host", "https://www.api.example"));
        urlBuilder.append("/API_KEY_PLACEHOLDER");

        //add deviceSecret
        urlBuilder.append("_" + DeviceManager.defaultManager.getValue());

        return urlBuilder.toString();
    }


    //SECRET VALUE

    @Override
    public void secretValueSucceeded()
    {
    }

    /**
     * Default no-op; MPCFeedManagerBase overrides this and the loading hook and calls super first.
     */
    @Override
    public void secretValueFailed(MPCConnection connection)
    {
    }

    @Override
    public void secretValueIsLoading(boolean value)
    {
    }

    @Override
    public void secretValueStatusChanged(SecretValueStatus status)
    {
    }


    /**
     * Removal errors are swallowed, so subclasses that call super after their own handling are
     * never interrupted.
     */
    @Override
    public void connectionFailed(MPCConnection connection)
    {
        try
        {
            _connectionsManager.removeConnection(connection);
        }
        catch (Exception ex)
        { }
    }

    @Override
    public void connectionSucceeded(MPCConnection connection)
    {
        try
        {
            _connectionsManager.removeConnection(connection);
        }
        catch(Exception e)
        { }
    }

}
