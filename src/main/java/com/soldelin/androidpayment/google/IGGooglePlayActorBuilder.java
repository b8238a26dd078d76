/*
 * Sets up the prototype actors that drive in-app purchases through Google Play, and builds
 * configured copies of them for the current activity. setDefaultConfiguration registers one
 * prototype per role. The overridden build methods take the base class's copies and add what only
 * Google Play needs: a new service connection and the shared context for the connector, and the
 * receipt converter for the restore executor. Activity results, teardown and connection state are
 * forwarded to the purchase executor or connector that the base class currently holds.
 */
package com.soldelin.androidpayment.google;

import android.app.Activity;
import android.content.Intent;

import com.soldelin.androidpayment.Authentificator;
import com.soldelin.androidpayment.IGConnectorDelegate;
import com.soldelin.androidpayment.IGItemDeliveryObservator;
import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentSessionCancelRequest;
import com.soldelin.androidpayment.IGPaymentSessionCreator;
import com.soldelin.androidpayment.IGPaymentSessionRequest;
import com.soldelin.androidpayment.IGPrototypeActorBuilder;
import com.soldelin.androidpayment.IGPurchaseTransaction;
import com.soldelin.androidpayment.IGPurchaseValidator;
import com.soldelin.androidpayment.IGRestorePaymentsExecutor;
import com.soldelin.androidpayment.IGServiceConnectionConnector;
import com.soldelin.androidpayment.PaymentLog;
import com.soldelin.androidpayment.StoreInstaller;
import com.soldelin.androidpayment.network.IGConnector;

/**
 * Configures the payment actor prototypes for android payment and the google play service.
 */
public class IGGooglePlayActorBuilder extends IGPrototypeActorBuilder<IGGooglePlayContext>
{

    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = IGGooglePlayActorBuilder.class.getSimpleName();
    /**
     * One per builder, created on first use with the builder's activity and a null service
     * connection.
     */
    private IGGooglePlayContext googlePlayContext;
    /**
     * Template for service connections. It is null until setDefaultConfiguration or the setter
     * runs, and buildConnector depends on it.
     */
    private IGGooglePlayServiceConnection serviceConnectionPrototype;
    /**
     * One converter instance, shared by every restore executor this builder makes.
     */
    private GoogleReceiptToPaymentConverter receiptToPaymentConverter;

    public IGGooglePlayActorBuilder(Activity activity, IGPaymentConfig config)
    {
        super();
        setup(config, activity);
    }

    @Override
    public IGGooglePlayContext getContext() {
        // Created with the activity current at the first call and a null service connection, then
        // reused on later calls even if getActivity returns another activity.
        if (googlePlayContext == null) googlePlayContext = new IGGooglePlayContext(getActivity(), null);
        return googlePlayContext;
    }


    @Override
    public void setDefaultConfiguration()
    {
        PaymentLog.v(TAG, "setting google play default configuration");

        // Each time defaults are applied, a new converter replaces any earlier one.
        receiptToPaymentConverter = new GoogleReceiptToPaymentConverter();

        setStoreInstallerPrototype(new StoreInstaller());
        setAuthentificatorPrototype(new Authentificator());
        // buildConnector, buildRestorePaymentsExecutor and handleActivityResult cast the
        // base-class products to the connector, restore executor and purchase executor types set
        // here. Replacing those prototypes with other types makes the casts throw
        // ClassCastException.
        setConnectorPrototype(new IGServiceConnectionConnector());
        setServiceConnectionPrototype(new IGGooglePlayServiceConnection());
        setProductRequestPrototype(new IGGooglePlayProductRequest());
        setPaymentSessionRequestPrototype(new IGPaymentSessionRequest());
        setPurchaseExecutorPrototype(new IGGooglePlayPurchaseExecutor());
        setSessionCreatorPrototype(new IGPaymentSessionCreator());
        setSessionCancelRequestPrototype(new IGPaymentSessionCancelRequest());

        setPurchaseValidatorPrototype(new IGPurchaseValidator());
        setPurchaseConfirmatorPrototype(new IGGooglePlayPurchaseConfirmator());
        setPurchaseTransactionPrototype(new IGPurchaseTransaction());
        setRestorePaymentsExecutorPrototype(new IGGooglePlayRestorePaymentsExecutor());
        setItemDeliveryObservatorPrototype(new IGItemDeliveryObservator());
    }

    @Override
    public IGConnector buildConnector(IGConnectorDelegate delegate)
    {
        // Each call creates a new service connection from the prototype, while the context is the
        // single one from getContext.
        IGServiceConnectionConnector connector = (IGServiceConnectionConnector)super.buildConnector(delegate);
        connector.setServiceConnection(buildServiceConnection());
        connector.setContext(getContext());
        connector.setDataSource(this);
        return connector;
    }


    /**
     * copies the service connection prototype for the current activity
     */
    private IGGooglePlayServiceConnection buildServiceConnection()
    {
        PaymentLog.v(TAG, "build service connection");
        // Throws NullPointerException if no service connection prototype has been set.
        return this.serviceConnectionPrototype.createCopyWithActivity(getActivity());
    }

    @Override
    public IGRestorePaymentsExecutor buildRestorePaymentsExecutor()
    {
        PaymentLog.v(TAG, "build restore payments executor");
        IGGooglePlayRestorePaymentsExecutor executor = (IGGooglePlayRestorePaymentsExecutor)super.buildRestorePaymentsExecutor();
        // Every executor built this way shares the builder's single converter.
        executor.setReceiptToPaymentConverter(this.receiptToPaymentConverter);
        return executor;
    }

    public static IGGooglePlayActorBuilder defaultInstance(IGPaymentConfig config, Activity activity)
    {
        return new IGGooglePlayActorBuilder(activity, config);
    }


    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        PaymentLog.v(TAG, "handle activity result with request code %s and result code %s", String.valueOf(requestCode), String.valueOf(resultCode));
        IGGooglePlayPurchaseExecutor executor = (IGGooglePlayPurchaseExecutor)this.getPurchaseExecutor();
        if (executor != null)
        {
            // Returns true only when the current purchase executor handles the result. With no
            // executor yet, the result counts as not handled.
            return executor.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public void resume(Activity activity)
    {
        // Only logs; the activity argument is not used.
        PaymentLog.v(TAG, "resume");
    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy()
    {
        // Does nothing when no connector has been built.
        if (getConnector() != null) getConnector().destroy();
    }

    @Override
    public boolean isConnected() {
        // Reports false until a connector exists, then mirrors the connector's state.
        if (getConnector() != null) return getConnector().isConnected();
        return false;
    }

    public IGGooglePlayServiceConnection getServiceConnectionPrototype() {
        return serviceConnectionPrototype;
    }

    public void setServiceConnectionPrototype(IGGooglePlayServiceConnection serviceConnectionPrototype) {
        this.serviceConnectionPrototype = serviceConnectionPrototype;
    }
}
