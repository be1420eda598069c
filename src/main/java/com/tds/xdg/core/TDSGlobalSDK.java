/*
 * Static entry point that games call for login, sharing, payment, analytics, push settings and
 * storage permission. Every method except getVersionName forwards its arguments unchanged to the
 * single object returned by AbstractTDS.instance(). State such as initialization, the current user
 * and registered listeners therefore lives in that shared instance, not in this class. Results
 * come back only through the callbacks passed in, or as the forwarded return value. init must run
 * first: setLanguage checks isInitialized and ignores the call otherwise.
 */
package com.tds.xdg.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.Callback;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.core.component.payment.repay.entities.TDSGlobalTransactionInfo;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.wallet.entities.GoogleProductDetails;
import com.tds.xdg.share.TDSGlobalShareCallback;

import java.util.List;
import java.util.Map;

public class TDSGlobalSDK {

    /**
     * The success flag reaches the caller only through callback; afterwards isInitialized reports
     * the same shared instance's state.
     */
    public static void init(Activity activity, TDSGlobalInitCallback callback) {
        AbstractTDS.instance().init(activity, callback);
    }

    public static void login(final Callback<TDSGlobalUser> callback) {
        AbstractTDS.instance().login(callback);
    }

    /**
     * type is passed through untouched; this class does not check its range or meaning.
     */
    public static void loginByType(int type, final Callback<TDSGlobalUser> callback) {
        AbstractTDS.instance().loginByType(type, callback);
    }

    public static void logout() {
        AbstractTDS.instance().logout();
    }

    /**
     * The public name differs from the forwarded one: this opens the instance's account safe
     * center.
     */
    public static void openUserCenter() {
        AbstractTDS.instance().openAccountSafeCenter();
    }

    public static boolean isInitialized(){
     return   AbstractTDS.instance().isInitialized();
    }
    public static void setLanguage(int lang){
        // Called before init, the language is not stored anywhere: the call only writes a debug
        // log and returns. A game that sets the language early must set it again after the init
        // callback fires.
        if(!AbstractTDS.instance().isInitialized()){
            TDSLogger.d("TDS must be init before set language!");
            return;
        }
        AbstractTDS.instance().setLanguage(lang);
    }
    /**
     * Registers with the shared instance; getUserStatusChangeCallback below reads back what that
     * instance holds.
     */
    public static void addUserStatusChangeCallback(TDSGlobalUserStatusChangeCallback changeCallback){
        AbstractTDS.instance().addUserStatusChangeCallback(changeCallback);
    }

    public static void getUser(final Callback<TDSGlobalUser> callback) {
        AbstractTDS.instance().getUser(callback);
    }

    /**
     * The four share overloads differ only in payload: a link string, a title plus link, a Bitmap,
     * or an android Uri. flavor is forwarded untouched in each.
     */
    public static void share(int flavor, String uri, TDSGlobalShareCallback callback) {
        AbstractTDS.instance().share(flavor, uri, callback);
    }

    public static void share(int flavor, String title, String uri, TDSGlobalShareCallback callback) {
        AbstractTDS.instance().share(flavor, title, uri, callback);
    }

    public static void share(int flavor, Bitmap image, TDSGlobalShareCallback callback) {
        AbstractTDS.instance().share(flavor, image, callback);
    }

    public static void share(int flavor, Uri uri, TDSGlobalShareCallback callback) {
        AbstractTDS.instance().share(flavor, uri, callback);
    }

    /**
     * 支付回调
     * 通过 channel form 方式进行支付
     *
     * @param orderId   订单id
     * @param productId   商品编号
     * @param roleId    游戏角色id
     * @param serverId  服务器区域id
     * @param ext 扩展字段，服务器回调时候会返回出来
     * @param callback  支付回调
     */
    public static void payWithChannel(final String orderId, final String productId, final String roleId, final String serverId, final String ext, final TDSGlobalPaymentCallback<Object> callback) {
        AbstractTDS.instance().payWithChannel(orderId, productId, roleId, serverId, ext, callback);
    }

    /**
     * 支付回调
     * 通过  product 方式进行支付
     *
     * @param orderId   订单id
     * @param productId   商品编号
     * @param roleId    游戏角色id
     * @param serverId  服务器区域id
     * @param ext  透传字段，服务器回调时候会返回出来
     * @param callback  支付回调
     */
    public static void payWithProduct(final String orderId, final String productId, final String roleId, final String serverId,final String ext, final TDSGlobalPaymentCallback<Object> callback) {
        AbstractTDS.instance().payWithProduct(orderId, productId, roleId, serverId, ext, callback);
    }

    /**
     * 支付回调
     *
     * @param orderId   订单id
     * @param productId   商品编号
     * @param productName   商品名称
     * @param region   地区
     * @param serverId  服务器区域id
     * @param roleId    游戏角色id
     * @param ext  透传字段，服务器回调时候会返回出来
     * @param callback  支付回调
     */
    public static void inlinePay(final String orderId, final String productId, final String productName, final String region,  final String serverId, final String roleId,  final String ext, final TDSGlobalPaymentCallback<Object> callback) {
        AbstractTDS.instance().inlinePay(orderId,productId,productName,region,serverId,roleId,ext,callback);
    }

    /**
     * Unlike the other pay methods, this takes no order or product, only server and role.
     */
    public static void payWithWeb(String serverId, String roleId, final TDSGlobalPaymentCallback<Object> callback) {
        AbstractTDS.instance().payWithWeb(serverId, roleId, callback);
    }

    /**
     * 按照游戏定义的商品id信息列表，请求商店上对应商品的详细信息
     *
     * @param productIds 商品id列表
     * @param callback  商品信息查询结果回调
     */
    public static void queryWithProductIds(List<String> productIds, TDSGlobalPaymentCallback<List<GoogleProductDetails>> callback) {
        // The list is forwarded as given; details arrive in the callback as GoogleProductDetails.
        AbstractTDS.instance().queryWithProductIds(productIds, callback);
    }


    /**
     * 查询可恢复的购买记录
     *
     * @param callback  查询结果回调
     */
    public static void queryRestoredPurchases(TDSGlobalPaymentCallback<List<TDSGlobalTransactionInfo>> callback) {
        AbstractTDS.instance().queryRestoredPurchases(callback);
    }

    /**
     * idTransactionInfo has the same type as the elements queryRestoredPurchases returns, so a
     * restorable purchase from that query can be passed here with the game's order fields.
     */
    public static void restorePurchase(TDSGlobalTransactionInfo idTransactionInfo,
                                       String tdsOrderId, String productId, String roleId, String serverId, String ext, TDSGlobalPaymentCallback<Object> callback) {
        AbstractTDS.instance().restorePurchase(idTransactionInfo, tdsOrderId, productId, roleId, serverId, ext, callback);
    }

    /**
     *
     * @param serverId 上报游戏区服
     * @param roleId 上报角色ID
     * @param roleName 上报角色名称
     */
    public static void report(String serverId, String roleId, String roleName) {
        // The fourth argument is always an empty string, so callers of this method cannot supply
        // it.
        AbstractTDS.instance().report(serverId, roleId, roleName,"");
    }

    /**
     * 跟踪角色
     *
     * @param userId 玩家id
     * @param roleId      角色id
     * @param roleName    角色名称
     * @param roleLevel   角色等级
     */
    public static void trackRole(String userId, String roleId, String roleName, int roleLevel) {
        AbstractTDS.instance().trackRole(userId,roleName, roleId, roleLevel);
    }
    /**
     * 跟踪用户
     *
     * @param userId 玩家id
     */
    public static void trackUser(String userId) {
        AbstractTDS.instance().trackUser(userId);
    }

    /**
     * This overload carries a parameter map; the one below sends the event name alone.
     */
    public static void trackEvent(String eventName, Map<String, Object> paramsMap) {
        AbstractTDS.instance().trackEvent(eventName, paramsMap);
    }

    public static void trackEvent(String eventName) {
        AbstractTDS.instance().trackEvent(eventName);
    }

    /**
     * 事件：完成新手教程
     *
     */
    public static void eventCompletedTutorial() {
        AbstractTDS.instance().eventCompletedTutorial();
    }

    /**
     * 事件：创建角色
     *
     */
    public static void eventCreateRole() {
        AbstractTDS.instance().eventCreateRole();
    }



    /**
     * 跟踪成就
     *
     */
    public static void trackAchievement(){
        AbstractTDS.instance().trackAchievement();
    }

    /**
     * 设置当前用户是否启用推送服务
     *
     */
    public static void  setCurrentUserPushServiceEnable(boolean isEnable){
        // Setter paired with isCurrentUserPushServiceEnable; both act on the shared instance.
        AbstractTDS.instance().setCurrentUserPushServiceEnable(isEnable);
    }
    /**
     * 当前用户是否启用推送服务
     *
     */
    public static boolean isCurrentUserPushServiceEnable(){
        return AbstractTDS.instance().isCurrentUserPushServiceEnable();
    }
    /**
     * User Status Change Callback
     *
     */
    public static TDSGlobalUserStatusChangeCallback getUserStatusChangeCallback(){
        return AbstractTDS.instance().getUserStatusChangeCallback();
    }
    /**
     *Review
     *
     */
    public static void storeReview(){
         AbstractTDS.instance().storeReview();
    }
    /**
     *
     * @return isBuildVersionAboveAndroid11
     *
     */
    public static boolean isBuildVersionAboveAndroid11(){
        // The storage helpers go together: check the OS level, check whether the app is already
        // the storage manager, then request it. requestCode is forwarded together with the
        // Activity.
        return AbstractTDS.instance().isBuildVersionAboveAndroid11();
    }
    /**
     *
     * @return isExternalStorageManager
     *
     */
    public static boolean isExternalStorageManager(){
        return AbstractTDS.instance().isExternalStorageManager();
    }
    /**
     * requestExternalStorageManager
     *
     */
    public static void requestExternalStorageManagerPermission(Activity activity,int requestCode){
         AbstractTDS.instance().requestExternalStorageManagerPermission(activity,requestCode);
    }

    /**
     * A constant literal that never touches AbstractTDS, so it returns the same value before init.
     */
    public  static String getVersionName(){
        return "1.9.0 ( 10900000 )";
    }
}
