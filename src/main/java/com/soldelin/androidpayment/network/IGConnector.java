/*
 * Abstract base for a connection object that holds a replaceable delegate. Subclasses supply
 * connect, destroy, isConnected and createCopyWith, which builds a new connector for another
 * activity and delegate. networkStatusChangedEvent is an empty hook that subclasses may override.
 */
package com.soldelin.androidpayment.network;

import android.app.Activity;

import com.soldelin.androidpayment.IGConnectorDelegate;

public abstract class IGConnector
{
    private IGConnectorDelegate delegate;
    
    public IGConnector(IGConnectorDelegate delegate)
    {
        this.delegate = delegate;
    }
    
    /** Abstract methods
     * */
    public abstract void connect();
    public abstract void destroy();
    public abstract boolean isConnected();
    public abstract IGConnector createCopyWith(Activity activity, IGConnectorDelegate delegate);
    
    
    /** Overridable methods
     * */
    public void networkStatusChangedEvent() { }
    
    
    /** Getter & Setter
     * */
    public IGConnectorDelegate getDelegate()
    {
        return delegate;
    }
    public void setDelegate(IGConnectorDelegate delegate)
    {
        this.delegate = delegate;
    }
}
