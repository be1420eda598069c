/*
 * Acts as the SDK's central facade: it loads local settings from an assets JSON file, fetches the
 * remote TDSConfig, and then starts the tracking, authorization, account, share and payment
 * components before any other entry point is usable. Login, payment, share, report, tracking, push
 * and store-review calls are all routed through this class to those components, with toasts and
 * dialog fragments shown on the remembered Activity. The shared state is the weak Activity
 * reference, the parsed TDSGlobalInfo, the ComponentConfig built from the fetched config, and the
 * volatile initialized flag. init must finish successfully first: login, inlinePay and
 * payWithChannel check the flag, and most other paths read componentConfig or tdsGlobalInfo, which
 * only init assigns. Purchase progress reaches the UI through a PublishSubject handed to the
 * payment component, and repay progress is forwarded to the repay dialog through a second subject.
 */
package com.tds.xdg.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taptap.reactor.Observable;
import com.taptap.reactor.functions.Action1;
import com.taptap.reactor.functions.Func1;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.reactor.subjects.PublishSubject;
import com.taptap.skynet.Skynet;
import com.tds.TDSRegionType;
import com.tds.TdsConfig;
import com.tds.TdsInitializer;
import com.tds.common.tracker.TdsTrackerConfig;
import com.tds.common.tracker.TdsTrackerManager;
import com.tds.common.utils.SP;
import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.account.bean.TDSAccessToken;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.Callback;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.async.AbstractSubscriber;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.entity.TDSConfig;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.FileUtils;
import com.tds.xdg.architecture.utils.GUIDHelper;
import com.tds.xdg.architecture.utils.Lang;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;
import com.tds.xdg.core.component.account.presenter.AccountSignInPresenterImpl;
import com.tds.xdg.core.component.account.utils.LoginEntriesHelper;
import com.tds.xdg.core.component.account.view.AccountSafeFragment;
import com.tds.xdg.core.component.account.view.AccountSignInFragment;
import com.tds.xdg.core.component.payment.repay.RepayProductListDialogFragment;
import com.tds.xdg.core.component.payment.repay.entities.TDSGlobalTransactionInfo;
import com.tds.xdg.core.component.payment.repay.view.PromotionExchangeDialog;
import com.tds.xdg.core.component.payment.web.InlineWebPayDialogFragment;
import com.tds.xdg.core.component.payment.web.WebPayDialogFragment;
import com.tds.xdg.core.constants.Constants.COMMON_BUSINESS_ERROR_CODE;
import com.tds.xdg.core.constants.Constants.USER_STATUS_RESULT;
import com.tds.xdg.core.entities.InlineWebPayConfig;
import com.tds.xdg.core.entities.TDSGlobalInfo;
import com.tds.xdg.core.firebase.FirebaseConfig;
import com.tds.xdg.core.net.CheckNetworkManager;
import com.tds.xdg.core.net.HostManager;
import com.tds.xdg.core.net.rest.ApiHelper;
import com.tds.xdg.core.privacy.PrivacyDialogFragment;
import com.tds.xdg.core.service.TDSGlobalCoreService;
import com.tds.xdg.core.tracker.TrackerManager;
import com.tds.xdg.core.utils.CheckClickHelper;
import com.tds.xdg.core.utils.DeviceUtils;
import com.tds.xdg.core.utils.GoogleAdsIdUtils;
import com.tds.xdg.core.utils.HttpUtils;
import com.tds.xdg.core.utils.NetworkStatusHelper;
import com.tds.xdg.core.utils.PrivacyUtils;
import com.tds.xdg.core.widget.AbstractAlertDialog;
import com.tds.xdg.core.widget.ReportDialogFragment;
import com.tds.xdg.core.widget.TDSToastManager;
import com.tds.xdg.core.widget.WebViewDialogFragment;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.TDSGlobalPaymentComponent;
import com.tds.xdg.pay.TDSGlobalPaymentComponent.OrderType;
import com.tds.xdg.pay.TDSGlobalPaymentComponent.PaymentResponseCode;
import com.tds.xdg.pay.constants.Constants;
import com.tds.xdg.pay.entities.XDGPurchaseEventParametersBean;
import com.tds.xdg.pay.models.TDSInternalOrderUpdateAction;
import com.tds.xdg.pay.models.TDSOrderUpdateAction;
import com.tds.xdg.pay.models.TDSPurchasePrepareAction;
import com.tds.xdg.pay.models.TDSPurchaseUpdateAction;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.pay.wallet.entities.GoogleProductDetails;
import com.tds.xdg.pay.wallet.entities.OrderInfo;
import com.tds.xdg.pay.wallet.entities.PurchaseDetails;
import com.tds.xdg.share.TDSGlobalShareCallback;
import com.tds.xdg.share.TDSGlobalShareComponent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Package-private implementation of AbstractTDS; the protected no-arg constructor is the only way
 * to create it, so instances are made inside this package or by subclasses.
 */
class TDSGlobalCore extends AbstractTDS {
    /**
     * Set from the first Activity passed to init and not replaced on later init calls; setLanguage
     * and tracker registration read it.
     */
    private Application app;

    /**
     * Stays null until the remote config fetch in init succeeds; report, inlinePay, the privacy
     * check, onLoginSuccess and the repay dialog all dereference it.
     */
    private ComponentConfig componentConfig;
    /**
     * Holds one listener only; addUserStatusChangeCallback overwrites it, and
     * getUserStatusChangeCallback falls back to a logging stub while it is null.
     */
    private TDSGlobalUserStatusChangeCallback mUserStatusCallback;
    /**
     * Handed to the payment component during init so that component can publish order and
     * prepare-stage events; a PublishSubject delivers only events emitted after
     * listenToTDSPurchaseUpdate has subscribed.
     */
    private final PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject = PublishSubject.create();
    /**
     * Every UI call goes through this reference, and init replaces it only when a different
     * Activity is passed, so the Activity can still be garbage-collected.
     */
    private WeakReference<Activity> mWeakRefActivity;
    /**
     * Receives OrderInfo from internal order updates and is bound to each
     * RepayProductListDialogFragment so the dialog sees repay progress.
     */
    private final PublishSubject<OrderInfo> updateRepaySubject = PublishSubject.create();

    protected TDSGlobalCore() {

    }

    /**
     * Re-parsed from the assets file on every init call and read by channel routing, web pay,
     * inline pay, report and the tracker setup.
     */
    private TDSGlobalInfo tdsGlobalInfo;

    /**
     * Written from the main-thread callback of the config fetch and read by callers on any thread;
     * volatile makes the new value visible to those callers.
     */
    private volatile boolean initialized = false;

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Switches the resource lookup language and passes the same code to the authorization
     * component, so both localize the same way.
     */
    @Override
    public void setLanguage(int lang) {
        Res.INSTANCE.init(app, lang);
        TDSXDGAuthorizationComponent.INSTANCE.setLanguage(lang);
    }

    /**
     * Turns purchase events into UI feedback: order and prepare events show or hide the loading
     * toast, and internal order updates are forwarded to the repay subject.
     */
    private void listenToTDSPurchaseUpdate() {

        // Events are observed on the main thread because the toast manager and the repay subject's
        // listener touch views.
        tdsPurchaseUpdatePublishSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TDSPurchaseUpdateAction>() {
                               @Override
                               public void call(final TDSPurchaseUpdateAction tdsPurchaseUpdateAction) {
                                   if (tdsPurchaseUpdateAction instanceof TDSOrderUpdateAction) {
                                       TDSOrderUpdateAction currentOrder =
                                               (TDSOrderUpdateAction) tdsPurchaseUpdateAction;
                                       // Only PROCESSING shows the loading toast; any other order
                                       // status dismisses it, so a finished or failed order clears
                                       // the indicator.
                                       if (currentOrder.orderStatus == Constants.OrderStatus.PROCESSING) {
                                           //show loading toast
                                           TDSToastManager.instance()
                                                   .showLoading(mWeakRefActivity.get());
                                       } else {
                                           //dismiss loading toast
                                           TDSToastManager.instance()
                                                   .dismiss();
                                       }
                                   }

                                   // Prepare events follow the same pattern: START shows loading
                                   // and every other stage dismisses it.
                                   if (tdsPurchaseUpdateAction instanceof TDSPurchasePrepareAction) {
                                       TDSPurchasePrepareAction tdsPurchasePrepareAction =
                                               (TDSPurchasePrepareAction) tdsPurchaseUpdateAction;
                                       if (tdsPurchasePrepareAction.stage == Constants.PurchasePrepareStage.START) {
                                           TDSToastManager.instance()
                                                   .showLoading(mWeakRefActivity.get());
                                       } else {
                                           //dismiss loading toast
                                           TDSToastManager.instance()
                                                   .dismiss();
                                       }
                                   }

                                   // The three instanceof checks are independent, so an action
                                   // matching more than one type triggers each matching branch.
                                   if (tdsPurchaseUpdateAction instanceof TDSInternalOrderUpdateAction) {
                                       TDSInternalOrderUpdateAction internalOrderUpdateAction =
                                               (TDSInternalOrderUpdateAction) tdsPurchaseUpdateAction;
                                       updateRepaySubject.onNext(internalOrderUpdateAction.orderInfo);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            // Supplying an error action means a terminated stream is ignored
                            // instead of being rethrown; after an error no further purchase events
                            // reach the UI.
                            @Override
                            public void call(final Throwable throwable) {
                            }
                        }
                );
    }

    /**
     * Runs only after the remote config has arrived, because the components it starts read that
     * config through componentConfig.
     */
    private void initOtherComponent(final TDSConfig tdsConfig, final ComponentConfig componentConfig,
                                    Activity mActivity) {
        try {
            // The tapSdkConfig section of the assets file is optional; when it is present the SDK
            // is initialized with its client id, and any exception is logged so the remaining
            // components still start.
            if (tdsGlobalInfo.tapSdkConfig != null) {
                //tapsdk 初始化
                TdsConfig config = new TdsConfig.Builder()
                        .appContext(componentConfig.context())
                        .clientId(tdsGlobalInfo.tapSdkConfig.clientId)
                        .regionType(TDSRegionType.IO).build();

                TdsInitializer.init(config);
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }

        // Tracking gets the launching Activity, the fetched config, the Application and the local
        // info before the other components start.
        TrackerManager.getInstance().init(mActivity, tdsConfig,
                (Application) componentConfig.context().getApplicationContext(), tdsGlobalInfo);
        TDSXDGAuthorizationComponent.INSTANCE.init(componentConfig);
        TDSGlobalAccountComponent.INSTANCE.init(componentConfig);
        TDSGlobalShareComponent.INSTANCE.init(componentConfig);
        // The payment component receives the shared purchase subject here; without it
        // listenToTDSPurchaseUpdate would never receive events.
        TDSGlobalPaymentComponent.getInstance().init(componentConfig, tdsPurchaseUpdatePublishSubject);

        //for tds data
        initTrackerManager(mActivity);
    }

    /**
     * Registers a network-log tracker with keys taken from tapSdkConfig, after making sure the
     * common SP store exists, because the tracker reads it.
     */
    private void initTrackerManager(final Activity mActivity) {
        // This is the tracker library's own SP, separate from the architecture SP initialized in
        // init.
        if (!SP.inited())
            SP.initialize(mActivity);
        // The catch keeps a failed registration, including one where tapSdkConfig is absent, from
        // stopping init.
        try {
            TdsTrackerManager.registerTracker((new TdsTrackerConfig.Builder())
                    .withTrackerType(2)
                    .withAccessKeyId(tdsGlobalInfo.tapSdkConfig.clientId)
                    .withAccessKeySecret(tdsGlobalInfo.tapSdkConfig.clientSecret)
                    .withEndPoint("openlog.tap.io")
                    .withProjectName("tds")
                    .withLogStore("sdk-network")
                    .withSdkVersion(10900000)
                    .withSdkVersionName("1.9.0").build
                            (app.getApplicationContext()));
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }

    }

    /**
     * Init is asynchronous: it returns at once, and sdkInitCallBack later receives true or false
     * from the main thread once the config fetch finishes.
     */
    @Override
    public void init(final Activity mActivity, final TDSGlobalInitCallback sdkInitCallBack) {
        // Keeps the existing weak reference when the same Activity is passed again, and replaces
        // it only for a new or collected Activity.
        if (mWeakRefActivity == null || mWeakRefActivity.get() != mActivity) {
            mWeakRefActivity = new WeakReference<>(mActivity);
        }

        //for host
        HostManager.app = mActivity.getApplication();

        // The local settings (client id, base URL, channel, pay URLs, social keys) come from this
        // assets file and are parsed into TDSGlobalInfo with Gson.
        String tdsTapSdkJsonString = FileUtils.getJsonFromAssetsFile(mActivity, "TDSGlobal_info.json");
        //解析得到tds的配置信息
        Gson gson = new GsonBuilder().create();
        tdsGlobalInfo = gson.fromJson(tdsTapSdkJsonString, TDSGlobalInfo.class);

        // Runs only on the first init: it stores the Application, sets English as the starting
        // resource language, and prepares the architecture SP store once.
        if (app == null) {
            app = mActivity.getApplication();
            Res.INSTANCE.init(mActivity, Lang.EN);
            if (!com.tds.xdg.architecture.utils.SP.inited()) {
                com.tds.xdg.architecture.utils.SP.initialize(mActivity);
            }
        }

        // Both the GUID helper and the Skynet API client are keyed by the client id from the
        // assets file, so they must be set before the config request below is made.
        GUIDHelper.INSTANCE.init(mActivity.getApplicationContext(), tdsGlobalInfo.clientId);
        //for skynet baseurl
        ApiHelper.initSkynet(mActivity.getApplicationContext(), tdsGlobalInfo.clientId, tdsGlobalInfo.baseUrl);

        // Prevents a second subscription when init is called again; two subscribers would show and
        // dismiss the loading toast twice per event.
        if (!tdsPurchaseUpdatePublishSubject.hasObservers()) {
            listenToTDSPurchaseUpdate();
        }

        // The ads id fetch only sequences the request: its value is not passed to
        // fetchTDSCoreConfig, which is sent after the id resolves, on a new thread, with results
        // delivered on the main thread.
        GoogleAdsIdUtils.fetchGoogleAdsIdAsync(mWeakRefActivity.get())
                .flatMap(new Func1<String, Observable<TDSConfig>>() {
                    @Override
                    public Observable<TDSConfig> call(String s) {
                        //根据广告id调用core的服务
                        return (Skynet.getService
                                ("tds", TDSGlobalCoreService.class))
                                .fetchTDSCoreConfig(tdsGlobalInfo.clientId);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new AbstractSubscriber<TDSConfig>(new CallbackStub<TDSConfig>() {
                    // Shows loading while the ads id and config requests run; onCallback dismisses
                    // it in both the success and the failure path.
                    @Override
                    public void onStart() {
                        super.onStart();
                        //show loading toast
                        TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                    }

                    @Override
                    public void onCallback(final TDSConfig targetTdsConfig,
                                           final TDSGlobalError error) {
                        TDSToastManager.instance()
                                .dismiss();

                        // A missing config or any error leaves the SDK uninitialized and reports
                        // false, so login and the payment entry points will refuse to run.
                        if (targetTdsConfig == null || error != null) {
                            //web接口没有返回数据
                            initialized = false;
                            if (sdkInitCallBack != null) {
                                sdkInitCallBack.initCallback(false);
                            }
                            return;
                        }

                        //数据赋值
                        componentConfig =
                                new ComponentConfig() {

                                    // This anonymous ComponentConfig is what every component
                                    // reads; context() resolves the weak Activity each time it is
                                    // called rather than holding a Context.
                                    @Override
                                    public Context context() {
                                        return mWeakRefActivity.get()
                                                .getApplicationContext();
                                    }

                                    // Returns the fetched config captured by this callback, so a
                                    // later successful init produces a new ComponentConfig with
                                    // its own config.
                                    @Override
                                    public TDSConfig config() {
                                        return targetTdsConfig;
                                    }

                                    // Components open the feedback page through this hook, which
                                    // passes only a user id and leaves server, role and role name
                                    // empty.
                                    @Override
                                    public void openClientReport(String userId) {
                                        //打开web游戏反馈
                                        report("", "", "", userId);
                                    }

                                    // The Twitter and LINE values are read from the assets info on
                                    // each call, so a missing section in the file only fails when
                                    // a component asks for it.
                                    @Override
                                    public String twitterClientId() {
                                        return tdsGlobalInfo.twitterConfig.consumerKey;
                                    }

                                    @Override
                                    public String twitterKeySecret() {
                                        return tdsGlobalInfo.twitterConfig.consumerSecret;
                                    }

                                    @Override
                                    public String lineChannelId() {
                                        return tdsGlobalInfo.lineConfig.channelId;
                                    }

                                    // TapDB is reported disabled, the host is "tds", the same
                                    // service name used for the Skynet request above, and the
                                    // language code is fixed at 0.
                                    @Override
                                    public boolean enableTapDB() {
                                        return false;
                                    }

                                    @Override
                                    public String host() {
                                        return "tds";
                                    }

                                    @Override
                                    public int lang() {
                                        return 0;
                                    }
                                };

                        //初始化其他模块
                        initOtherComponent(targetTdsConfig, componentConfig, mActivity);
                        // The flag is set only after initOtherComponent returns, so a throw inside
                        // it leaves the SDK uninitialized and skips the success callback.
                        initialized = true;

                        if (sdkInitCallBack != null) {
                            sdkInitCallBack.initCallback(true);
                        }
                    }
                }));

    }

    /**
     * Shows the payment outcome as a toast and, on success, records a purchase event when tracking
     * parameters are supplied.
     */
    private void showPurchaseResult(TDSGlobalPaymentResult result, Object eventParamsInfo) {
        // A destroyed or collected Activity means there is nowhere to show the toast, so nothing
        // is shown or tracked.
        if (ActivityUtils.isActivityNotAlive(mWeakRefActivity.get())) {
            return;
        }
        // Tracking needs XDGPurchaseEventParametersBean; any other or null eventParamsInfo still
        // shows the success toast but records no purchase.
        if (result.code == PaymentResponseCode.OK) {
            TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                    Res.getStringValue(mWeakRefActivity
                            .get(), "tds_pay_success"));
            if (eventParamsInfo instanceof XDGPurchaseEventParametersBean) {
                XDGPurchaseEventParametersBean eventParameters = (XDGPurchaseEventParametersBean) eventParamsInfo;
                TrackerManager.getInstance().trackPurchaseEvent(eventParameters.getOrderID(),
                        eventParameters.getProductID(),
                        String.valueOf(eventParameters.getRevenue()), eventParameters.getCurrency(),
                        eventParameters.getQuantity());
            }

        } else {
            // The default message is the server's debugMessage; the known codes below replace it
            // with a localized string, so for example USER_CANCEL shows tds_pay_cancel, while an
            // unlisted code shows debugMessage as is.
            Throwable error = new Throwable(result.debugMessage);
            String errorMsg = error.getMessage();
            if (result.code == PaymentResponseCode.USER_CANCEL) {
                errorMsg = Res.getStringValue(mWeakRefActivity
                        .get(), "tds_pay_cancel");
            } else if (result.code == PaymentResponseCode.ERROR) {
                errorMsg = Res.getStringValue(mWeakRefActivity
                        .get(), "tds_pay_fail");
            } else if (result.code == PaymentResponseCode.NETWORK_ERROR) {
                //根据错误码，区别网络错误
                errorMsg = Res.getStringValue(mWeakRefActivity
                        .get(), "tds_pay_net_fail");
            } else if (result.code == PaymentResponseCode.PURCHASE_PROCESSING) {
                errorMsg = Res.getStringValue(mWeakRefActivity
                        .get(), "tds_purchase_processing");
            } else if (result.code == PaymentResponseCode.ORDER_ERROR) {
                errorMsg = Res.getStringValue(mWeakRefActivity
                        .get(), "tds_network_error_safe_retry");
            } else if (result.code == PaymentResponseCode.PURCHASE_FATAL_ERROR) {
                errorMsg = Res.getStringValue(mWeakRefActivity
                        .get(), "tds_payment_fatal_error");
            }
            TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                    errorMsg);
        }
    }

    /**
     * Tries a silent login with the stored token first, and falls back to the sign-in dialog when
     * there is no token, the privacy check fails, or the token fetch errors.
     */
    @Override
    public void login(final Callback<TDSGlobalUser> loginCallback) {
        // Refuses with error code 9999 before touching componentConfig, which is still null until
        // init succeeds.
        if (!initialized) {
            loginCallback.onCallback(null, new TDSGlobalError(9999, "not " +
                    "initialize"));
            return;
        }

        // getUserInfoWhenAccessTokenValid returns null when no token is stored, which sends the
        // flow straight to the dialog.
        Observable<TDSGlobalUser> userInfoWhenAccessTokenValid =
                getUserInfoWhenAccessTokenValid();
        if (userInfoWhenAccessTokenValid != null) {
            userInfoWhenAccessTokenValid.subscribe(new Action1<TDSGlobalUser>() {
                @Override
                public void call(TDSGlobalUser tdsUser) {
                    //check pri status
                    tryDismissLoginDialog();
                    // isAuto is false here, so a failed check clears the tokens without the
                    // tds_login_failed toast before the dialog is shown.
                    boolean checkResult = checkPrivacyStatusBeforeLoginSuccess(tdsUser, false);
                    if (checkResult) {
                        onLoginSuccess(tdsUser, loginCallback);
                    } else {
                        showLoginDialog(loginCallback);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    //异常处理
                    CheckNetworkManager.getInstance().checkNetwork();
                    if (throwable instanceof TDSGlobalError) {
                        TDSGlobalError tdsGlobalError = (TDSGlobalError) throwable;
                        // An OVERDRAFT error sends the user to repay; true tells the repay flow to
                        // reopen the sign-in dialog if it cannot finish the login.
                        if (tdsGlobalError.getCode() == COMMON_BUSINESS_ERROR_CODE.OVERDRAFT) {
                            showRepayProductListDialog(loginCallback, true);
                        } else {
                            // The server message is shown while the network is available;
                            // otherwise the localized login network-error text is shown.
                            TDSToastManager.instance().showShortMessage(mWeakRefActivity
                                    .get(), NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity
                                    .get()) ? tdsGlobalError.getMessage() :
                                    Res.getStringValue(mWeakRefActivity
                                            .get(), "tds_network_error_login"));
                            //change user login status
                            getUserStatusChangeCallback().userStatusChange(USER_STATUS_RESULT.LOGOUT_CODE, "");

                            // Both token stores are cleared after the logout status is broadcast,
                            // so the next login attempt has no token and opens the dialog.
                            TDSGlobalAccountComponent.INSTANCE.clearToken();
                            TDSXDGAuthorizationComponent.INSTANCE.clearToken();
                            TDSToastManager.instance().showShortMessage(mWeakRefActivity
                                    .get(), tdsGlobalError.getMessage());
                            // After clearing the session the user is shown the sign-in dialog to
                            // log in again with the same callback.
                            showLoginDialog(loginCallback);
                        }
                    }
                }
            });
        } else {
            //弹出登录框
            showLoginDialog(loginCallback);
        }
    }

    /**
     * loginType 0 is a silent login with the stored token and never opens the dialog; any other
     * type signs in directly with the matching login entry.
     */
    @Override
    public void loginByType(int loginType, Callback<TDSGlobalUser> loginCallback) {
        if (!initialized) {
            loginCallback.onCallback(null, new TDSGlobalError(9999, "not " +
                    "initialize"));
            return;
        }

        // The token path mirrors login but passes isAuto true and, on failure, does not reopen a
        // dialog.
        if (loginType == 0) {
            Observable<TDSGlobalUser> userInfoWhenAccessTokenValid =
                    getUserInfoWhenAccessTokenValid();
            if (userInfoWhenAccessTokenValid != null) {
                userInfoWhenAccessTokenValid.subscribe(new Action1<TDSGlobalUser>() {
                    @Override
                    public void call(TDSGlobalUser tdsUser) {
                        // With isAuto true a failed privacy check shows the tds_login_failed toast
                        // and clears both tokens.
                        boolean checkResult = checkPrivacyStatusBeforeLoginSuccess(tdsUser,
                                true);
                        if (checkResult) {
                            onLoginSuccess(tdsUser, loginCallback);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        //异常处理
                        CheckNetworkManager.getInstance().checkNetwork();
                        if (throwable instanceof TDSGlobalError) {
                            TDSGlobalError tdsGlobalError = (TDSGlobalError) throwable;
                            if (tdsGlobalError.getCode() == COMMON_BUSINESS_ERROR_CODE.OVERDRAFT) {
                                // false makes the repay flow report an error to the callback
                                // instead of opening the sign-in dialog when no token remains.
                                showRepayProductListDialog(loginCallback, false);
                            } else {
                                TDSToastManager.instance().showShortMessage(mWeakRefActivity
                                        .get(), NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity
                                        .get()) ? tdsGlobalError.getMessage() :
                                        Res.getStringValue(mWeakRefActivity
                                                .get(), "tds_network_error_login"));
                                //change user login status
                                getUserStatusChangeCallback().userStatusChange(USER_STATUS_RESULT.LOGOUT_CODE, "");

                                TDSGlobalAccountComponent.INSTANCE.clearToken();
                                TDSXDGAuthorizationComponent.INSTANCE.clearToken();
                            }
                        }
                    }
                });
            } else {
                // With no stored token there is nothing to log in silently with, so the caller
                // gets error 9999 at once.
                loginCallback.onCallback(null, new TDSGlobalError(9999,
                        "user token is empty"));
            }
        } else {
            // The presenter needs a live Activity, so a collected one ends the call here.
            if (mWeakRefActivity.get() == null) {
                return;
            }

            AccountSignInPresenterImpl accountSignInPresenter = new AccountSignInPresenterImpl
                    (mWeakRefActivity.get());
            // Login state is reset and the callback installed before login starts, so the result
            // of the new attempt reaches this callback.
            accountSignInPresenter.resetLoginStatus();
            accountSignInPresenter.setLoginCallback(new CallbackStub<TDSGlobalUser>() {
                @Override
                public void onCallback(final TDSGlobalUser tdsUser, final TDSGlobalError exception) {
                    if (exception != null) {
                        if (exception.getCode() == COMMON_BUSINESS_ERROR_CODE.OVERDRAFT) {
                            showRepayProductListDialog(loginCallback, false);
                        } else if (exception.getCode() == 1028) {
                            TDSToastManager.instance().showShortMessage(mWeakRefActivity
                                    .get(), Res.getStringValue
                                    (mWeakRefActivity.get(), "tds_network_error_login"));
                        } else {
                            TDSToastManager.instance().showShortMessage(mWeakRefActivity
                                    .get(), NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity
                                    .get()) ? exception.getMessage() :
                                    Res.getStringValue(mWeakRefActivity
                                            .get(), "tds_network_error_login"));
                        }
                        //check network issue
                        CheckNetworkManager.getInstance().checkNetwork();
                    } else {
                        onLoginSuccess(tdsUser, loginCallback);
                    }
                }
            });
            // The numeric type is converted to the presenter's entry name, so the type values must
            // match LoginEntriesHelper's mapping.
            accountSignInPresenter.login(LoginEntriesHelper.getLoginEntryNameByType(loginType));
        }
    }

    /**
     * Builds the sign-in dialog with the entries listed in the fetched config and routes its
     * result through the same overdraft, 1028 and success handling as loginByType.
     */
    private void showLoginDialog(final Callback<TDSGlobalUser> loginCallback) {
        AccountSignInFragment accountSignInFragment = AccountSignInFragment.newInstance(new
                CallbackStub<TDSGlobalUser>() {
            @Override
            public void onCallback(final TDSGlobalUser tdsUser, final TDSGlobalError exception) {
                if (exception != null) {
                    if (exception.getCode() == COMMON_BUSINESS_ERROR_CODE.OVERDRAFT) {
                        //show repay dialog
                        showRepayProductListDialog(loginCallback, true);
                    } else if (exception.getCode() == 1028) {
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity
                                .get(), Res.getStringValue
                                (mWeakRefActivity.get(), "tds_network_error_login"));
                    } else {
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity
                                .get(), NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity
                                .get()) ? exception.getMessage() :
                                Res.getStringValue(mWeakRefActivity
                                        .get(), "tds_network_error_login"));
                    }
                    //check network issue
                    CheckNetworkManager.getInstance().checkNetwork();
                } else {
                    onLoginSuccess(tdsUser, loginCallback);
                }
            }
        }, TDSGlobalAccountComponent.INSTANCE.getComponentConfig().config().loginEntryList
                .toArray(new String[]{}));
        // The dialog is shown with AccountSignInFragment.TAG, the tag tryDismissLoginDialog
        // searches for.
        accountSignInFragment.show(mWeakRefActivity.get().getFragmentManager(),
                AccountSignInFragment.TAG);
    }

    /**
     * 检测 access token 有效性，并获取用户信息
     */
    private Observable<TDSGlobalUser> getUserInfoWhenAccessTokenValid() {
        // A null return means there is no stored token; callers check for null rather than expect
        // an error emission.
        if (TDSGlobalAccountComponent.INSTANCE.getAccessToken() == null) {
            return null;
        } else {
            //根据token获取用户信息
            return
                    TDSGlobalAccountComponent.INSTANCE.getUserInfo()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Returns true only when a user is present and no privacy dialog is pending for that user; a
     * null user counts as failure.
     */
    private boolean checkPrivacyStatusBeforeLoginSuccess(TDSGlobalUser tdsUser, boolean isAuto) {
        boolean isSuccess = false;
        if (tdsUser != null) {
            String tdsRegion = componentConfig.config().region;
            String tdsServiceTermUrl = componentConfig.config().serviceTermsUrl;
            String tdsServiceAgreementUrl = componentConfig.config().serviceAgreementUrl;
            String tdsCcpaUrl = componentConfig.config().californiaPrivacyUrl;

            // needPopPrivacyDialog is given the user id, region and the three policy URLs, so any
            // change to those values can require consent again.
            boolean needPopPri =
                    PrivacyUtils
                            .needPopPrivacyDialog(tdsUser.getId(), tdsRegion, tdsServiceTermUrl,
                                    tdsServiceAgreementUrl, tdsCcpaUrl);

            if (!needPopPri) {
                isSuccess = true;
            }
        }

        // On failure both token stores are cleared so the next login cannot reuse the session that
        // skipped privacy consent.
        if (!isSuccess) {
            //clear access token
            TDSGlobalAccountComponent.INSTANCE.clearToken();
            TDSXDGAuthorizationComponent.INSTANCE.clearToken();

            // The toast appears only for the silent loginByType path; the dialog-based login shows
            // the sign-in dialog instead.
            if (isAuto) {
                TDSToastManager.instance().
                        showShortMessage(mWeakRefActivity.get(),
                                Res.getStringValue(mWeakRefActivity
                                        .get(), "tds_login_failed"));
            }
            TDSLogger.e(
                    "the last login encountered an exception(may be application finished " +
                            "unexpectedly), please login again");
        }

        return isSuccess;
    }

    /**
     * Closes the sign-in dialog, shows the repay product list for the current region, and
     * continues the login once repay completes.
     */
    private void showRepayProductListDialog(final Callback<TDSGlobalUser> loginCallback, boolean
            isLoginDialog) {
        //将登陆窗口关闭
        tryDismissLoginDialog();
        RepayProductListDialogFragment repayProductListDialogFragment =
                RepayProductListDialogFragment.newInstance(componentConfig.config().region);
        repayProductListDialogFragment.show(mWeakRefActivity.get()
                        .getFragmentManager(),
                RepayProductListDialogFragment.TAG);
        // The repay dialog receives the shared repay subject, so internal order updates from the
        // purchase listener reach it.
        repayProductListDialogFragment.bindUpdateRepaySubject(updateRepaySubject);
        // isLoginDialog is carried into the completion handler to choose between reopening the
        // sign-in dialog and reporting an error.
        repayProductListDialogFragment.setRepayCompleteCallback(
                () -> continueLoginWhenRepayComplete(loginCallback, isLoginDialog));
    }

    /**
     * Closes the sign-in dialog when it is attached; the catch also covers a collected Activity or
     * an unexpected fragment type under that tag.
     */
    private void tryDismissLoginDialog() {
        try {
            AccountSignInFragment fragmentByTag =
                    (AccountSignInFragment) mWeakRefActivity.get().getFragmentManager()
                            .findFragmentByTag(AccountSignInFragment.TAG);
            if (fragmentByTag != null && fragmentByTag.isAdded()) {
                fragmentByTag.dismissSignIn();
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
    }

    /**
     * After repay, retries the token login; a new OVERDRAFT loops back to the repay dialog, and
     * other failures end the session.
     */
    private void continueLoginWhenRepayComplete(final Callback<TDSGlobalUser> loginCallback,
                                                boolean isLoginDialog) {
        // The flag is checked again because the repay dialog may finish long after login started.
        if (!initialized) {
            loginCallback.onCallback(null, new TDSGlobalError(9999, "not " +
                    "initialize"));
            return;
        }
        Observable<TDSGlobalUser> userInfoWhenAccessTokenValid =
                getUserInfoWhenAccessTokenValid();
        if (userInfoWhenAccessTokenValid != null) {
            userInfoWhenAccessTokenValid.subscribe(new Action1<TDSGlobalUser>() {
                @Override
                public void call(TDSGlobalUser tdsUser) {
                    // Unlike login, this path skips checkPrivacyStatusBeforeLoginSuccess;
                    // onLoginSuccess runs its own privacy check and shows the dialog if needed.
                    tryDismissLoginDialog();
                    onLoginSuccess(tdsUser, loginCallback);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(final Throwable throwable) {
                    //异常处理
                    CheckNetworkManager.getInstance().checkNetwork();
                    if (throwable instanceof TDSGlobalError) {
                        TDSGlobalError tdsGlobalError = (TDSGlobalError) throwable;
                        if (tdsGlobalError.getCode() == COMMON_BUSINESS_ERROR_CODE.OVERDRAFT) {
                            // A repeated OVERDRAFT opens the repay dialog again with the same
                            // mode, so the user stays in the repay loop until the debt clears.
                            showRepayProductListDialog(loginCallback, isLoginDialog);
                        } else {
                            TDSToastManager.instance().showShortMessage(mWeakRefActivity
                                    .get(), NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity
                                    .get()) ? tdsGlobalError.getMessage() :
                                    Res.getStringValue(mWeakRefActivity
                                            .get(), "tds_network_error_login"));
                            //change user login status
                            getUserStatusChangeCallback().userStatusChange(USER_STATUS_RESULT.LOGOUT_CODE, "");

                            TDSGlobalAccountComponent.INSTANCE.clearToken();
                            TDSXDGAuthorizationComponent.INSTANCE.clearToken();

                            TDSToastManager.instance().showShortMessage(mWeakRefActivity
                                    .get(), tdsGlobalError.getMessage());

                            // Only the dialog-based login reopens the sign-in dialog; the
                            // loginByType flow just ends after clearing the session.
                            if (isLoginDialog) {
                                showLoginDialog(loginCallback);
                            }
                        }
                    }
                }
            });
        } else {

            if (isLoginDialog) {
                showLoginDialog(loginCallback);
            } else {
                // Without a token the dialog flow asks the user to sign in again, while the direct
                // flow gets a TDSGlobalError built with no arguments.
                loginCallback.onCallback(null, new TDSGlobalError());
            }
        }
    }

    /**
     * Finishes a login: without pending consent it toasts and returns the user, otherwise it waits
     * for the user to accept the privacy dialog.
     */
    private void onLoginSuccess(final TDSGlobalUser tdsUser, final Callback<TDSGlobalUser>
            loginCallback) {
        // The network check runs on every successful login, not only after failures.
        CheckNetworkManager.getInstance().checkNetwork();
        //check privacy status
        String tdsRegion = componentConfig.config().region;
        String tdsServiceTermUrl = componentConfig.config().serviceTermsUrl;
        String tdsServiceAgreementUrl = componentConfig.config().serviceAgreementUrl;
        String tdsCcpaUrl = componentConfig.config().californiaPrivacyUrl;

        boolean needPopPri = PrivacyUtils
                .needPopPrivacyDialog(tdsUser.getId(), tdsRegion, tdsServiceTermUrl,
                        tdsServiceAgreementUrl, tdsCcpaUrl);

        // With consent pending the callback is delayed until the user agrees; declining leaves it
        // uncalled by this method.
        if (needPopPri) {
            PrivacyDialogFragment privacyDialogFragment = PrivacyDialogFragment
                    .newInstance(tdsRegion, tdsServiceTermUrl, tdsServiceAgreementUrl, tdsCcpaUrl);
            privacyDialogFragment.show(mWeakRefActivity.get().getFragmentManager(),
                    PrivacyDialogFragment.TAG);
            // On agreement the consent is stored under the same user and URLs, so
            // needPopPrivacyDialog returns false for this user next time.
            privacyDialogFragment.setAgreePrivacyClaimCallback(() -> {
                PrivacyUtils
                        .claimPrivacy(tdsUser.getId(), tdsRegion, tdsServiceTermUrl,
                                tdsServiceAgreementUrl, tdsCcpaUrl);
                TDSToastManager.instance().showShortMessage(mWeakRefActivity
                        .get(), Res.getStringValue
                        (mWeakRefActivity.get(), "tds_login_success"));
                // The callback gets the user cached in the account component rather than the
                // tdsUser passed in.
                loginCallback.onCallback(TDSGlobalAccountComponent.INSTANCE
                        .getTDSUser(), null);
                privacyDialogFragment.dismiss();
            });
        } else if (loginCallback != null) {
            TDSToastManager.instance().showShortMessage(mWeakRefActivity
                    .get(), Res.getStringValue
                    (mWeakRefActivity.get(), "tds_login_success"));
            loginCallback.onCallback(tdsUser, null);
        }
    }

    /**
     * Fetches the user on the io scheduler and delivers the user or error on the main thread; it
     * has no init check.
     */
    @Override
    public void getUser(final Callback<TDSGlobalUser> userInfoCallback) {
        TDSGlobalAccountComponent.INSTANCE.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<TDSGlobalUser>(new Callback<TDSGlobalUser>() {
                    @Override
                    public void onCallback(final TDSGlobalUser tdsUser, final TDSGlobalError exception) {
                        userInfoCallback.onCallback(tdsUser, exception);
                    }
                }));
    }

    /**
     * Clears both token stores, shows the logout toast, then broadcasts LOGOUT_CODE with an empty
     * message.
     */
    @Override
    public void logout() {
        TDSGlobalAccountComponent.INSTANCE.clearToken();
        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
        TDSToastManager.instance()
                .showShortMessage(mWeakRefActivity.get(),
                        Res.getStringValue(mWeakRefActivity.get(),
                                "tds_logout"));
        getUserStatusChangeCallback().userStatusChange(USER_STATUS_RESULT.LOGOUT_CODE, "");
    }

    /**
     * Add user status change callbacks.
     *
     * @param userStatusCallback the user's status callback
     */
    @Override
    public void addUserStatusChangeCallback(TDSGlobalUserStatusChangeCallback userStatusCallback) {
        // Only the last callback added is kept.
        this.mUserStatusCallback = userStatusCallback;
    }

    @Override
    public TDSGlobalUserStatusChangeCallback getUserStatusChangeCallback() {
        // A new logging stub is returned on each call while none is set, so callers can notify
        // without a null check.
        if (mUserStatusCallback == null) {
            return new TDSGlobalUserStatusChangeCallback() {
                @Override
                public void userStatusChange(int code, String message) {
                    TDSLogger.i("code:" + code);
                }
            };
        }

        return mUserStatusCallback;
    }

    /**
     * Only the exact channel "Google Play" uses native billing. Any other value goes to web pay,
     * which uses serverId and roleId only. channel must be non-null.
     */
    @Override
    public void payWithChannel(String orderId, String productId, String roleId, String
            serverId, String extra, TDSGlobalPaymentCallback<Object> paymentCallback) {
        // Both the init flag and the parsed info are required; a missing channel value in the
        // assets file makes the comparison throw.
        if (initialized && tdsGlobalInfo != null) {
            if (tdsGlobalInfo.channel.equals("Google Play")) {
                payWithProduct(orderId, productId, roleId, serverId, extra, paymentCallback);
            } else {
                payWithWeb(serverId, roleId, paymentCallback);
            }
        } else {
            // An ERROR result with a null payload is sent instead of a thrown exception when the
            // SDK is not ready.
            paymentCallback.onPaymentCallback(new TDSGlobalPaymentResult
                    (PaymentResponseCode.ERROR, "sdk未初始化"), null);
        }
    }

    /**
     * Opens the account safety dialog on the remembered Activity; it performs no init check.
     */
    @Override
    public void openAccountSafeCenter() {
        AccountSafeFragment accountSafeFragment = AccountSafeFragment.newInstance();
        accountSafeFragment.show(mWeakRefActivity.get()
                        .getFragmentManager(),
                AccountSafeFragment.TAG);
    }

    /**
     * Each share overload builds a request on the share component for the current Activity,
     * attaches one kind of content, and sends it to the given platform.
     */
    @Override
    public void share(int platform, String url, TDSGlobalShareCallback callback) {
        TDSGlobalShareComponent.INSTANCE.share(mWeakRefActivity.get()).addUri(url).share(platform,
                callback);
    }

    @Override
    public void share(int platform, String title, String desc, TDSGlobalShareCallback callback) {
        // title and desc are attached together as the shared description.
        TDSGlobalShareComponent.INSTANCE.share(mWeakRefActivity.get()).addDescription(title, desc)
                .share(platform, callback);
    }

    @Override
    public void share(int platform, Bitmap bitmap, TDSGlobalShareCallback callback) {
        // The bitmap is passed to the share builder unchanged.
        TDSGlobalShareComponent.INSTANCE.share(mWeakRefActivity.get()).addBitmap(bitmap).share
                (platform,
                callback);
    }

    @Override
    public void share(int platform, Uri imageUri, TDSGlobalShareCallback callback) {
        // The image is passed as a URI rather than decoded here.
        TDSGlobalShareComponent.INSTANCE.share(mWeakRefActivity.get()).setImageUri(imageUri)
                .share(platform,
                callback);
    }

    /**
     * 使用google内购
     *
     * @param productId 指定的商品sku id
     */
    @Override
    public void payWithProduct(String orderId, String productId, String roleId, String
            serverId, String extra, TDSGlobalPaymentCallback<Object> paymentCallback) {
        // Integer.MAX_VALUE is passed as the second argument; each branch below dismisses the
        // loading toast itself.
        TDSToastManager.instance().showLoading(mWeakRefActivity.get(),
                Integer.MAX_VALUE);
        TDSGlobalPaymentComponent
                .getInstance()
                .checkPromotion(productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PurchaseDetails>() {
                    @Override
                    public void call(final PurchaseDetails purchaseDetails) {
                        // Loading is dismissed before the exchange dialog appears so the two are
                        // not on screen together.
                        TDSToastManager.instance().dismiss();
                        //展示兑换码的dialog
                        try {
                            PromotionExchangeDialog promotionExchangeDialog =
                                    PromotionExchangeDialog.newInstance(
                                            Res.getStringValue
                                                    (mWeakRefActivity
                                                            .get(), "tds_promotion_exchange_title"), Res
                                                    .getStringValue
                                                            (mWeakRefActivity.get(), "tds_promotion_exchange_desc"),
                                            Res.getStringValue
                                                    (mWeakRefActivity
                                                            .get(), "tds_cancel_claim"), Res.getStringValue
                                                    (mWeakRefActivity
                                                            .get(), "tds_button_confirm"), Res.getStringValue
                                                    (mWeakRefActivity
                                                            .get(), "tds_button_confirm"), new AbstractAlertDialog.AlertClickCallback() {
                                                @Override
                                                public void onRightClick() {
                                                    // Redeeming a promotion builds a normal OrderInfo
                                                    // whose last argument is true; the error path below
                                                    // builds the same order with false.
                                                    OrderInfo orderInfo = new OrderInfo(0L,
                                                            productId, roleId, serverId,
                                                            extra, OrderType.TYPE_NORMAL, OrderType.SUB_TYPE_NORMAL,
                                                            orderId, true);
                                                    // fillOrderInfo and setInnerCallBack must be called
                                                    // before submitOrder so the submission has order
                                                    // data and its result reaches showPurchaseResult.
                                                    paymentCallback.fillOrderInfo(orderInfo);
                                                    paymentCallback.setInnerCallBack(new TDSGlobalPaymentCallback.InnerCallback<Object>() {
                                                        @Override
                                                        public void onPaymentCallback(final TDSGlobalPaymentResult paymentResult,
                                                                                      final Object eventParamsInfo) {
                                                            showPurchaseResult(paymentResult, eventParamsInfo);
                                                        }
                                                    });

                                                    // The pending purchase from checkPromotion is
                                                    // submitted directly instead of starting a new
                                                    // purchase.
                                                    TDSGlobalPaymentComponent
                                                            .getInstance()
                                                            .submitOrder(purchaseDetails,
                                                                    paymentCallback, false);
                                                }

                                                // Choosing the left button leaves the promotion
                                                // pending and starts no purchase.
                                                @Override
                                                public void onLeftClick() {

                                                }
                                            });
                            promotionExchangeDialog.show(mWeakRefActivity
                                            .get().getFragmentManager(),
                                    PromotionExchangeDialog.TAG);

                        } catch (Exception e) {
                            TDSToastManager.instance().dismiss();
                            TDSLogger.e(e.getMessage());
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        // An error from checkPromotion is handled as the normal purchase route
                        // rather than as a payment failure.
                        TDSToastManager.instance().dismiss();
                        OrderInfo orderInfo = new OrderInfo(0L,
                                productId, roleId, serverId,
                                extra, OrderType.TYPE_NORMAL, OrderType.SUB_TYPE_NORMAL, orderId, false);
                        paymentCallback.fillOrderInfo(orderInfo);
                        paymentCallback.setInnerCallBack(new TDSGlobalPaymentCallback.InnerCallback<Object>() {
                            @Override
                            public void onPaymentCallback(final TDSGlobalPaymentResult paymentResult,
                                                          final Object eventParamsInfo) {
                                showPurchaseResult(paymentResult, eventParamsInfo);
                            }
                        });
                        //不用处理, 按照正常流程走
                        TDSGlobalPaymentComponent.getInstance().payWithProduct(mWeakRefActivity.get(),
                                productId, getCurrentUserId(), paymentCallback);
                    }
                });
    }

    /**
     * Returns the logged-in user's id as text, or an empty string when there is no user or the id
     * is zero or negative, for example 0 returns "".
     */
    private String getCurrentUserId() {
        String userId = "";
        //current user id
        try {
            TDSGlobalUser tdsUser = TDSGlobalAccountComponent.INSTANCE
                    .getTDSUser();
            if (tdsUser != null && tdsUser.getId() > 0) {
                userId = String.valueOf(tdsUser.getId());
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
        return userId;
    }


    /**
     * 根据商品sku id获取商品信息
     */
    @Override
    public void queryWithProductIds(List<String> productIds, final TDSGlobalPaymentCallback<List<GoogleProductDetails>> paymentCallback) {
        // Queries the given product ids on a new thread and returns OK with the details list, or
        // ERROR with a null list on any failure.
        TDSGlobalPaymentComponent.getInstance()
                .queryWithProducts(productIds)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<GoogleProductDetails>>() {
                               @Override
                               public void call(List<GoogleProductDetails> inAppDetails) {
                                   paymentCallback.onPaymentCallback(new TDSGlobalPaymentResult(PaymentResponseCode.OK, "获取商品列表成功"), inAppDetails);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                TDSLogger.i("error:" + throwable.toString());
                                paymentCallback.onPaymentCallback(new TDSGlobalPaymentResult(PaymentResponseCode.ERROR, "获取商品列表失败"), null);
                            }
                        }
                );
    }

    @Override
    public void queryRestoredPurchases(final TDSGlobalPaymentCallback<List<TDSGlobalTransactionInfo>>
                                               tdsPaymentCallback) {
        // Lists all purchases and wraps each in a TDSGlobalTransactionInfo; a null purchase list
        // becomes an empty result, not an error.
        TDSGlobalPaymentComponent.getInstance().queryAllPurchase()
                .map(new Func1<List<PurchaseDetails>, List<TDSGlobalTransactionInfo>>() {
                    @Override
                    public List<TDSGlobalTransactionInfo> call(
                            List<PurchaseDetails> purchaseDetailsList) {
                        List<TDSGlobalTransactionInfo> restorePurchases = new ArrayList<>();
                        if (purchaseDetailsList != null) {
                            for (int i = 0; i < purchaseDetailsList.size(); i++) {
                                restorePurchases
                                        .add(new TDSGlobalTransactionInfo
                                                .Builder(purchaseDetailsList.get(i))
                                                .build());
                            }
                        }
                        return restorePurchases;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<TDSGlobalTransactionInfo>>() {
                               @Override
                               public void call(List<TDSGlobalTransactionInfo> restorePurchases) {
                                   tdsPaymentCallback
                                           .onPaymentCallback(
                                                   new TDSGlobalPaymentResult(PaymentResponseCode.OK, "获取购买列表成功"),
                                                   restorePurchases);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failure is reported as ERROR with a null list, so callers
                                // should check the result code before reading the list.
                                tdsPaymentCallback.onPaymentCallback(new TDSGlobalPaymentResult(PaymentResponseCode.ERROR, "获取商品列表失败"), null);
                            }
                        }
                );
    }

    /**
     * Resubmits a lost purchase: it uses the purchase's original details when present, otherwise
     * it searches the purchase list for the same token and product.
     */
    @Override
    public void restorePurchase(TDSGlobalTransactionInfo purchase, String orderId, String
            productId, String roleId, String serverId, String extra,
                                TDSGlobalPaymentCallback<Object> tdsPaymentCallback) {
        // The order info is filled first with sub-type SUB_TYPE_LOST, so every submit path below
        // marks the order as a restore.
        tdsPaymentCallback.fillOrderInfo(new OrderInfo(0L, productId, roleId, serverId, extra,
                OrderType.TYPE_NORMAL, OrderType.SUB_TYPE_LOST, orderId, false));
        PurchaseDetails originPurchaseDetails =
                purchase == null ? null : purchase.getOriginPurchaseDetails();
        // The original PurchaseDetails, when kept, are submitted without another store query.
        if (originPurchaseDetails != null) {
            TDSGlobalPaymentComponent
                    .getInstance()
                    .submitOrder(originPurchaseDetails, tdsPaymentCallback, false);
        } else {
            String targetToken = purchase == null ? null : purchase.purchaseToken;
            // Without a token and a product id there is nothing to match, so ERROR is returned
            // without querying.
            if (TextUtils.isEmpty(targetToken) || TextUtils.isEmpty(productId)) {
                tdsPaymentCallback.onPaymentCallback(new TDSGlobalPaymentResult(PaymentResponseCode.ERROR, "恢复支付失败"), null);
            } else {
                TDSGlobalPaymentComponent.getInstance()
                        .queryAllPurchase()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<PurchaseDetails>>() {
                                       @Override
                                       public void call(List<PurchaseDetails> purchaseDetailsList) {
                                           boolean isPurchased = false;
                                           if (purchaseDetailsList != null) {
                                               for (int i = 0; i < purchaseDetailsList.size(); i++) {
                                                   PurchaseDetails purchaseDetails =
                                                           purchaseDetailsList.get
                                                                   (i);
                                                   // A purchase matches only when both the token and
                                                   // the product id are equal; a same-token purchase of
                                                   // another product is skipped.
                                                   if (purchaseDetails != null
                                                           && TextUtils
                                                           .equals(targetToken, purchaseDetails
                                                                   .purchaseToken)
                                                           && TextUtils
                                                           .equals(productId, purchaseDetails
                                                                   .productId)) {
                                                       isPurchased = true;
                                                       TDSGlobalPaymentComponent.getInstance()
                                                               .submitOrder(purchaseDetails,
                                                                       tdsPaymentCallback, false);
                                                       // The loop stops at the first match so each restore
                                                       // submits at most one order.
                                                       break;
                                                   }
                                               }
                                           }
                                           // No match in the list, including an empty or null
                                           // list, is reported as ERROR.
                                           if (!isPurchased) {
                                               tdsPaymentCallback.onPaymentCallback(new TDSGlobalPaymentResult(PaymentResponseCode.ERROR, "恢复支付失败"), null);
                                           }
                                       }
                                   },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        tdsPaymentCallback.onPaymentCallback(new TDSGlobalPaymentResult(PaymentResponseCode.ERROR, "获取购买列表失败"), null);
                                    }
                                }
                        );
            }
        }
    }

    /**
     * Push enablement is stored per user id; with no logged-in user the call does nothing.
     */
    @Override
    public void setCurrentUserPushServiceEnable(boolean enable) {
        String currentUserId = "";
        try {
            TDSGlobalUser tdsUser = TDSGlobalAccountComponent.INSTANCE
                    .getTDSUser();
            if (tdsUser != null) {
                currentUserId = String.valueOf(tdsUser.getId());
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            e.printStackTrace();
        }

        // The id is set only when a user object exists, so an empty string means no user and skips
        // Firebase.
        if (!TextUtils.isEmpty(currentUserId)) {
            FirebaseConfig.getInstance()
                    .enableFirebaseMessage(currentUserId, enable);
        }
    }

    /**
     * Returns false when no user is logged in instead of reading a default from Firebase.
     */
    @Override
    public boolean isCurrentUserPushServiceEnable() {
        String currentUserId = "";
        try {
            TDSGlobalUser tdsUser = TDSGlobalAccountComponent.INSTANCE
                    .getTDSUser();
            if (tdsUser != null) {
                currentUserId = String.valueOf(tdsUser.getId());
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(currentUserId)) {
            return
                    FirebaseConfig.getInstance()
                            .isFirebaseMessageEnabled(currentUserId);
        } else {
            return false;
        }

    }

    /**
     * Builds the support page URL from reportUrl and shows it in a dialog, sending only the
     * parameters whose names already appear in reportUrl's query.
     */
    @Override
    public void report(String serverId, String roleId, String roleName, String userId) {
        Uri reportUri = Uri.parse(componentConfig.config().reportUrl);
        // The template's query names act as a whitelist: if reportUrl is ...?client_id=&role_id=,
        // only client_id and role_id survive the filter below.
        Set<String> queryParameterKeys = reportUri.getQueryParameterNames();

        Map<String, String> paramsMap = new HashMap<>();
        //first item
        if (!TextUtils.isEmpty(tdsGlobalInfo.clientId)) {
            paramsMap.put("client_id", tdsGlobalInfo.clientId);
        }
        if (!TextUtils.isEmpty(serverId)) {
            paramsMap.put("server_id", serverId);
        }
        if (!TextUtils.isEmpty(roleId)) {
            paramsMap.put("role_id", roleId);
        }

        if (!TextUtils.isEmpty(roleName)) {
            paramsMap.put("role_name", roleName);
        }

        if (!TextUtils.isEmpty(componentConfig.config().region)) {
            paramsMap.put("region", componentConfig.config().region);
        }

        //access token
        if (TDSGlobalAccountComponent.INSTANCE.getAccessToken() != null) {
            TDSAccessToken tdsAccessToken = TDSGlobalAccountComponent.INSTANCE.getAccessToken();
            if (tdsAccessToken != null) {
                paramsMap.put("access_token", tdsAccessToken.getAccessToken());
            }
        }

        //user id
        if (TDSGlobalAccountComponent.INSTANCE.getTDSUser() != null) {
            paramsMap.put("user_id", String.valueOf(TDSGlobalAccountComponent.INSTANCE.getTDSUser().getId()));
        } else {
            paramsMap.put("user_id", userId);
        }

        //sdk ver
        paramsMap.put("sdk_ver", "1.1.8");
        //language
        paramsMap.put("sdk_lang", Lang.langToSimpleLocal(Res.INSTANCE.getLang()));

        // Both app version fields are always sent empty when the template asks for them.
        paramsMap.put("app_ver", "");
        paramsMap.put("app_ver_code", "");
        paramsMap.put("res", DeviceUtils.getScreenResolution(mWeakRefActivity.get()));
        paramsMap.put("cpu", DeviceUtils.getCpuInfo());
        paramsMap.put("mem", DeviceUtils.getTotalRAM());
        paramsMap.put("pt", "Android");
        paramsMap.put("os", DeviceUtils.getOSVersion());
        paramsMap.put("brand", DeviceUtils.getDeviceName());
        paramsMap.put("mod", android.os.Build.MODEL);
        // The gameName from the fetched config wins; the assets file's name is used when the
        // config leaves it empty.
        paramsMap.put("game_name", !TextUtils.isEmpty(componentConfig.config().gameName) ?
                componentConfig.config().gameName : tdsGlobalInfo.gameName);

        // The loop iterates a copy so removing keys from paramsMap does not throw
        // ConcurrentModificationException.
        for (Map.Entry<String, String> entry : new HashMap<>(paramsMap).entrySet()) {
            if (!queryParameterKeys.contains(entry.getKey())) {
                paramsMap.remove(entry.getKey());
            }
        }

        // Only scheme, authority and path are kept, so the template's own query values and
        // fragment are dropped before the filtered params are added.
        Uri.Builder builder = new Uri.Builder()
                .scheme(reportUri.getScheme())
                .encodedAuthority(reportUri.getEncodedAuthority())
                .path(reportUri.getPath());

        reportUri = HttpUtils.buildUri(builder.build(), paramsMap);
        // the built url carries the access token, so only its base and the param keys are logged
        TDSLogger.i("reportUrl:" + builder.build().toString());
        TDSLogger.i("paramsMap:" + paramsMap.keySet().toString());
        // The dialog is titled tds_custom_service and shown under WebViewDialogFragment.TAG rather
        // than a tag of its own.
        ReportDialogFragment reportDialogFragment = ReportDialogFragment.newInstance(Res
                .getStringValue(mWeakRefActivity
                        .get(), "tds_custom_service"), reportUri.toString());
        reportDialogFragment.show(mWeakRefActivity.get().getFragmentManager(),
                WebViewDialogFragment.TAG);
    }

    /**
     * The tracking methods below forward their arguments to TrackerManager unchanged.
     */
    @Override
    public void trackUser(final String userId) {
        TrackerManager.getInstance().trackUser(userId);
    }

    @Override
    public void trackRole(final String userId, final String userServerId, final String
            userServerRoleId, int userServerRoleLevel) {
        // The role overload reuses trackUser with server, role and level added.
        TrackerManager.getInstance().trackUser(userId, userServerId, userServerRoleId,
                userServerRoleLevel);
    }

    @Override
    public void trackEvent(final String eventName) {
        TrackerManager.getInstance().trackEvent(eventName);
    }

    @Override
    public void trackEvent(final String eventName,
                           final Map<String, Object> targetMap) {
        TrackerManager.getInstance().trackEvent(eventName, targetMap);
    }

    @Override
    public void trackAchievement() {
        TrackerManager.getInstance().trackAchievement();
    }

    @Override
    public void eventCompletedTutorial() {
        TrackerManager.getInstance().eventCompletedTutorial();
    }

    @Override
    public void eventCreateRole() {
        TrackerManager.getInstance().eventCreateRole();
    }

    /**
     * Throws when serverId or roleId is empty. Returns without calling back when webPayUrl cannot
     * be parsed; a null URL makes Uri.parse throw, which is caught.
     */
    @Override
    public void payWithWeb(String serverId, String roleId, final TDSGlobalPaymentCallback<Object>
            callback) {
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)) {
            throw new RuntimeException("payWithWeb params exception");
        }
        Uri uri = null;
        try {
            uri = Uri.parse(tdsGlobalInfo.webPayUrl);
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
        if (uri == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        // HttpUtils.buildUri merges the two params into the parsed URL before it is shown in the
        // payment dialog.
        Uri webUrl = HttpUtils.buildUri(uri, params);
        WebPayDialogFragment webPayDialogFragment =
                WebPayDialogFragment.newInstance(
                        Res.getStringValue(mWeakRefActivity.get(),
                                "tds_payment_center"), webUrl.toString());
        //支付成功后回调
        webPayDialogFragment.setWebPayCallback(new WebPayDialogFragment.WebPayCallback() {
            @Override
            public void paySuccess() {
                callback.onPaymentCallback(new TDSGlobalPaymentResult(PaymentResponseCode.OK, "支付成功"), null);
            }
        });

        webPayDialogFragment.show(mWeakRefActivity.get().getFragmentManager(),
                "WebPayDialogFragment");
    }

    /**
     * The init check runs before argument validation. An empty serverId or roleId throws. A fast
     * repeated call returns without calling back.
     */
    @Override
    public void inlinePay(String orderId, String productId, String productName,
                          String region, String serverId, String roleId,
                          String ext, TDSGlobalPaymentCallback<Object> callback) {
        if (!initialized || tdsGlobalInfo == null) {
            callback.onPaymentCallback(new TDSGlobalPaymentResult(PaymentResponseCode.ERROR, "you must init sdk first!"), null);
            return;
        }
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)) {
            throw new RuntimeException("payWithWeb params exception");
        }
        // A call too soon after the previous one is dropped and only logged.
        if (CheckClickHelper.isFastDoubleClick()) {
            TDSLogger.i("don't call duplicated.");
            return;
        }

        // An empty orderId is replaced by a random UUID.
        if (TextUtils.isEmpty(orderId)) {
            orderId = UUID.randomUUID().toString();
        }

        Uri uri = null;
        try {
            uri = Uri.parse(tdsGlobalInfo.inlineWebPayUrl);
        } catch (Exception e) {
            TDSLogger.e("inlinePay error:" + e.getMessage());
        }
        // A URL that fails to parse is reported as ERROR instead of being dropped silently.
        if (uri == null) {
            callback.onPaymentCallback(new TDSGlobalPaymentResult(PaymentResponseCode.ERROR,
                    "error parse inline payment's web url: "), null);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("product_id", productId);
        params.put("product_desc", productName);
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        params.put("client_id", tdsGlobalInfo.clientId);
        params.put("lang", Lang.langToSimpleLocal(Res.INSTANCE.getLang()));
        // Country falls back in order: saved selection, the region argument, then the config
        // region; for example no selection and region "US" gives "US", and if all three are empty
        // no country param is sent.
        String country = InlineWebPayConfig.getInstance().getSelectedRegion();
        country = TextUtils.isEmpty(country) ? region : country;
        country = TextUtils.isEmpty(country) ? this.componentConfig.config().region : country;
        if (!TextUtils.isEmpty(country)) {
            params.put("country", country);
        }
        // Channel and payment type are added only when InlineWebPayConfig holds a value.
        if (InlineWebPayConfig.getInstance().getPaymentChannel() != null) {
            params.put("channel", InlineWebPayConfig.getInstance().getPaymentChannel());
        }
        if (InlineWebPayConfig.getInstance().getPaymentType() != null) {
            params.put("payment_type", InlineWebPayConfig.getInstance().getPaymentType());
        }

        Uri webUrl = HttpUtils.buildUri(uri, params);
        // The fragment receives the order id, role, server, client id, ext and callback so it can
        // report the result without help from this class.
        InlineWebPayDialogFragment webPayDialogFragment =
                InlineWebPayDialogFragment.newInstance(
                        webUrl.toString(), orderId, roleId, serverId, tdsGlobalInfo.clientId, ext, callback);

        // The fragment was just created, so this check passes and the dialog is shown under
        // InlineWebPayDialogFragment.TAG.
        if (!webPayDialogFragment.isAdded()) {
            webPayDialogFragment.show(mWeakRefActivity.get().getFragmentManager(),
                    InlineWebPayDialogFragment.TAG);
        }
    }

    /**
     * Opens the app's store page, trying the store app first and a web page second.
     */
    @Override
    public void storeReview() {
        // Nothing is opened when the Activity is destroyed or collected.
        if (ActivityUtils.isActivityNotAlive(mWeakRefActivity.get())) {
            return;
        }

        try {
            Uri uri =
                    Uri.parse("market://details?id=" + mWeakRefActivity.get().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Restricting the intent to the store package makes the launch fail when that app is
            // missing, which sends control to the web fallback.
            intent.setPackage("com.android.vending");
            if (!ActivityUtils.startActivitySafely(mWeakRefActivity.get(), intent,
                    "storeReview")) {
                // Throwing here is how a failed launch reaches the fallback in the catch block.
                throw new IllegalStateException("Google Play unavailable");
            }
        } catch (Exception |Error e) {
            try {
                Uri uri =
                        Uri.parse(
                                "https://play.google" +
                                        ".com/store/apps/details?id="
                                        + mWeakRefActivity.get().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                ActivityUtils.startActivitySafely(mWeakRefActivity.get(), intent,
                        "storeReview");
            } catch (Exception |Error e1) {
                // The outer exception e is logged here, not the fallback's own e1.
                TDSLogger.e(e.getMessage());
            }
        }
    }

    @Override
    public boolean isBuildVersionAboveAndroid11() {
        // VERSION_CODES.R is API 30, so true means Android 11 or newer.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R;
    }

    @Override
    public boolean isExternalStorageManager() {
        // Below API 30 the all-files permission does not exist, so false is returned after
        // logging.
        if (isBuildVersionAboveAndroid11()) {
            /*
             * 当前版本大于等于Android 11
             * */
            return Environment.isExternalStorageManager();
        }
        TDSLogger.i("current check ExternalStorageManager permission " +
                "version is less than Android API 30!!");
        return false;
    }

    /**
     * On API 30+ without all-files access, opens the app's own settings page for it, falling back
     * to the general all-files settings screen.
     */
    @Override
    public void requestExternalStorageManagerPermission(Activity activity, int requestCode) {
        if (isBuildVersionAboveAndroid11()) {
            /*
             * 当前版本大于等于Android 11
             * */
            // 申请外部所有文件访问权限
            if (!Environment.isExternalStorageManager()) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    // The package URI targets this app's entry so the user lands directly on its
                    // toggle.
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    if (!ActivityUtils.startActivityForResultSafely(activity, intent,
                            requestCode, "requestExternalStorageManagerPermission")) {
                        // Throwing moves control to the catch block, which tries the general
                        // settings screen.
                        throw new IllegalStateException(
                                "app all files access settings unavailable");
                    }
                } catch (Throwable e) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    ActivityUtils.startActivityForResultSafely(activity, intent, requestCode,
                            "requestExternalStorageManagerPermission");
                }
                // Returning here skips the logs below once a settings screen has been requested.
                return;
            }
            TDSLogger.i("ExternalStorageManager permission is enable.");
        }
        TDSLogger.i("current check ExternalStorageManager permission " +
                "version is less than Android API 30!!");
    }
}
