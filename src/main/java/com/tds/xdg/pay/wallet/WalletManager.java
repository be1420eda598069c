/*
 * Acts as the process-wide entry point for payments and routes every IPay call to a single
 * GooglePay instance. That instance is created together with the singleton from the Application
 * passed to the first getInstance call. The class adds no logic of its own, so the order of calls
 * that IPay requires still applies: init, connect, then the queries and purchases. The PayChannel
 * interface lists the Google Play channel as 0.
 */
package com.tds.xdg.pay.wallet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.taptap.reactor.Observable;
import com.taptap.reactor.subjects.PublishSubject;
import com.tds.xdg.pay.wallet.entities.GoogleProductDetails;
import com.tds.xdg.pay.wallet.entities.IGoogleProductWrapper;
import com.tds.xdg.pay.wallet.entities.PayResult;
import com.tds.xdg.pay.wallet.entities.PurchaseDetails;
import com.tds.xdg.pay.wallet.entities.PurchaseResultWrapper;
import com.tds.xdg.pay.wallet.google.GooglePay;
import com.tds.xdg.pay.wallet.google.models.GooglePurchaseUpdateAction;

import java.util.List;

public class WalletManager implements IPay {

    /**
     * Created lazily by getInstance and never reset.
     */
    @NonNull
    private static WalletManager instance;

    public interface PayChannel {

        int GooglePlay = 0;

    }

    @NonNull
    private final IPay googlePay;

    private Application app;

    private WalletManager() {
        googlePay = new GooglePay(null);
    }

    private WalletManager(Application app) {
        this.app = app;
        googlePay = new GooglePay(app);
    }

    @NonNull
    public static WalletManager getInstance(Application app) {
        if (instance == null) {
            synchronized (WalletManager.class) {
                if (instance == null) {
                    synchronized (WalletManager.class) {
                        instance = new WalletManager(app);
                    }
                }
            }
        }

        return instance;
    }

    @Override
    @NonNull
    public Context getAppContext() {
        // Returns the Application captured when the singleton was built.
        return app;
    }

    @Override
    public void init(PublishSubject<GooglePurchaseUpdateAction> payUpdateEmitter) {
        // Hands the emitter to GooglePay, which pushes purchase updates to whoever subscribes to
        // it.
        googlePay.init(payUpdateEmitter);
    }

    @Override
    public boolean isReady() {
        return googlePay.isReady();
    }


    @NonNull
    @Override
    public Observable<Object> connect() {
        return googlePay.connect();
    }

    @Override
    @NonNull
    public Observable<IGoogleProductWrapper> queryWithProducts(List<String> productIds) {
        return googlePay.queryWithProducts(productIds);
    }

    @NonNull
    @Override
    public Observable<GoogleProductDetails> queryWithProduct(String productId) {
        return googlePay.queryWithProduct(productId);
    }

    @NonNull
    @Override
    public Observable<PayResult> startPayWithProduct(Activity activity, String productDetails, String emitKey, String offerToken) {
        // The three Strings are forwarded in the same positions, so their meaning is the one that
        // IPay and GooglePay give them, whatever they are named here.
        return googlePay.startPayWithProduct(activity, productDetails, emitKey, offerToken);
    }

    @NonNull
    @Override
    public Observable<PurchaseResultWrapper> queryPurchases(String productType) {
        return googlePay.queryPurchases(productType);
    }

    @NonNull
    @Override
    public Observable<List<PurchaseDetails>> queryRestoredPurchases() {
        return googlePay.queryRestoredPurchases();
    }

    @Override
    public void consumePurchaseInBackground(Purchase purchase) {
        googlePay.consumePurchaseInBackground(purchase);
    }
}
