package com.soldelin.androidpayment.google;

import android.app.Activity;

import com.soldelin.androidpayment.IGConnectorDelegate;
import com.soldelin.androidpayment.network.IGConnector;

public class IGGooglePlayConnector extends IGConnector implements IGGooglePlayServiceConnection.Delegate {
    private IGGooglePlayServiceConnection serviceConnection;
    private Activity activity;
    private IGGooglePlayContext googlePlayContext;
    private IGGooglePlayActorBuilder dataSource;

    public IGGooglePlayConnector() {
        super(null);
    }

    /**
     * Create an instance with a given activity and delegate.
     *
     * @param activity The current activity
     * @param delegate The delegate to be called
     */
    public IGGooglePlayConnector(Activity activity, IGConnectorDelegate delegate) {
        super(delegate);
        this.activity = activity;
    }

    @Override
    public IGConnector createCopyWith(final Activity activity, final IGConnectorDelegate delegate) {
        // The copy keeps only the activity and delegate; its service connection, Google Play
        // context and data source must be set again before connect().
        return new IGGooglePlayConnector(activity, delegate);
    }

    @Override
    public void connect() {
        if (!isConnected()) {
            serviceConnection.setDelegate(this);
            serviceConnection.connect();
        }
    }

    @Override
    public boolean isConnected() {
        // False, not an error, while no service connection is set or after destroy().
        return null != serviceConnection && serviceConnection.isConnected();
    }

    @Override
    public void destroy() {
        if (null != serviceConnection) {
            serviceConnection.destroy();
        }
        // Cleared so that calling destroy() again does nothing and a later connect() needs a new
        // connection set.
        serviceConnection = null;
    }

    @Override
    public void didConnect(IGGooglePlayServiceConnection connection) {
        // The context gets the live connection before the delegate is told, so the delegate's
        // handler can already use it; the context must be set before connecting.
        googlePlayContext.setServiceConnection(connection);
        getDelegate().paymentConnectorDidConnect(this);
    }

    @Override
    public void didFailedToConnect(IGGooglePlayServiceConnection connection, String errorMsg) {
        getDelegate().paymentConnectorDidFailed(this);
    }

    @Override
    public void didLostServiceConnection(IGGooglePlayServiceConnection connection) {
        getDelegate().paymentConnectorLostConnection(this);
    }

    public IGGooglePlayContext getGooglePlayContext() {
        return googlePlayContext;
    }

    public void setGooglePlayContext(IGGooglePlayContext gpContext) {
        googlePlayContext = gpContext;
    }

    public void setServiceConnection(IGGooglePlayServiceConnection serviceConnection) {
        this.serviceConnection = serviceConnection;
    }

    /**
     * This sets the data source of this IGConnector
     *
     * @param newDataSource the new data source
     */
    public void setDataSource(IGGooglePlayActorBuilder newDataSource) {
        this.dataSource = newDataSource;
    }

    /**
     * Returns the DataSource of this Connector or null if it has none
     *
     * @return the data source of this Connector instance
     */
    public IGGooglePlayActorBuilder getDataSource() {
        return dataSource;
    }
}
