/*
 * Adapts an IGServiceConnection to the IGConnector interface, forwarding connect and destroy to it
 * and relaying its callbacks to the connector delegate. The service connection and the context
 * must be injected through the setters before connect, because connect registers this object as
 * the connection's delegate and a successful connection is stored on the context before the
 * delegate is notified. The no-argument constructor makes a prototype with no delegate, and
 * createCopyWith returns a fresh instance that has neither a service connection nor a context.
 */
package com.soldelin.androidpayment;

import android.app.Activity;

import com.soldelin.androidpayment.network.IGConnector;

public class IGServiceConnectionConnector extends IGConnector implements IGServiceConnection.Delegate{

    private final String TAG = IGServiceConnectionConnector.class.getSimpleName();

    private Activity activity;
    private IGServiceConnection serviceConnection;
    private IGPaymentActorBuilder dataSource;
    private IGServiceConnectionContext context;

    public IGServiceConnectionConnector(){
        super(null);
    }

    public IGServiceConnectionConnector(Activity activity, IGConnectorDelegate delegate){
        super(delegate);
        this.activity = activity;
    }

    @Override
    public IGConnector createCopyWith(Activity activity, IGConnectorDelegate delegate){
        return new IGServiceConnectionConnector(activity, delegate);
    }

    @Override
    public void connect() {
        PaymentLog.v(TAG, "connect");
        // An already connected service connection is left alone, so repeated connect calls do not
        // reconnect.
        if(!isConnected()) {
            serviceConnection.setDelegate(this);
            serviceConnection.connect();
        }
    }

    @Override
    public boolean isConnected(){
        // Reports false when no service connection is set, including after destroy.
        if(serviceConnection != null){
            return serviceConnection.isConnected();
        }
        return false;
    }

    @Override
    public void destroy(){
        if(serviceConnection != null){
            serviceConnection.destroy();
        }
        // Cleared so isConnected returns false and the next connect needs a newly set service
        // connection.
        serviceConnection = null;
    }

    @Override
    public void didConnect(IGServiceConnection serviceConnection) {
        PaymentLog.v(TAG, "did connect");
        // The context is updated first, so it already holds the connection by the time the
        // delegate is called.
        context.setServiceConnection(serviceConnection);
        getDelegate().paymentConnectorDidConnect(this);
    }

    @Override
    public void didFailedToConnect(IGServiceConnection connection, String message) {
        PaymentLog.v(TAG, "did failed connect");
        getDelegate().paymentConnectorDidFailed(this, message);
    }

    @Override
    public void didLostServiceConnection(IGServiceConnection connection) {
        PaymentLog.v(TAG, "did lost service connection");
        getDelegate().paymentConnectorLostConnection(this);
    }

    public IGContext getContext(){
        return context;
    }

    public void setContext(IGServiceConnectionContext context){
        this.context = context;
    }

    public void setServiceConnection(IGServiceConnection serviceConnection){
        this.serviceConnection = serviceConnection;
    }

    public void setDataSource(IGPaymentActorBuilder dataSource){
        this.dataSource = dataSource;
    }

    public IGPaymentActorBuilder getDataSource(){
        return dataSource;
    }
}
