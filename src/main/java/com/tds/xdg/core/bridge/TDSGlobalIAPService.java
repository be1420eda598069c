/*
 * Declares the payment operations reachable over the bridge. @BridgeService names the service, and
 * each @BridgeMethod and @BridgeParam gives the external method name and argument key that callers
 * must use. These need not match the Java names: the product query is exposed as
 * querySKUWithProductIds, and payWithProduct reads its order id from the key payWithOrderId. Every
 * method reports through a BridgeCallback rather than a return value, and the implementation
 * decides the JSON shape.
 */
package com.tds.xdg.core.bridge;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

@BridgeService("TDSGlobalIAPService")
public interface TDSGlobalIAPService extends IBridgeService {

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
    @BridgeMethod("payWithChannel")
    void payWithChannel(
            @BridgeParam("orderId") String orderId,
            @BridgeParam("productId") String productId,
            @BridgeParam("roleId") String roleId,
            @BridgeParam("serverId") String serverId,
            @BridgeParam("ext") String ext,
            BridgeCallback callback
    );

    /**
     * 支付回调
     * 通过  product 方式进行支付
     *
     * @param orderId   订单id
     * @param productId   商品编号
     * @param roleId    游戏角色id
     * @param serverId  服务器区域id
     * @param ext 扩展字段，服务器回调时候会返回出来
     * @param callback  支付回调
     */
    @BridgeMethod("payWithProduct")
    void payWithProduct(
            @BridgeParam("payWithOrderId") String orderId,
            @BridgeParam("productId") String productId,
            @BridgeParam("roleId") String roleId,
            @BridgeParam("serverId") String serverId,
            @BridgeParam("ext") String ext,
            BridgeCallback callback
    );

    /**
     * 支付回调
     *
     * @param orderId   订单id
     * @param productId   商品编号
     * @param productName   商品名称
     * @param region   地区
     * @param serverId  服务器区域id
     * @param roleId    游戏角色id
     * @param ext 扩展字段，服务器回调时候会返回出来
     * @param callback  支付回调
     */
    @BridgeMethod("inlinePay")
    void inlinePay  (
            @BridgeParam("orderId") String orderId,
            @BridgeParam("productId") String productId,
            @BridgeParam("productName") String productName,
            @BridgeParam("region") String region,
            @BridgeParam("serverId") String serverId,
            @BridgeParam("roleId") String roleId,
            @BridgeParam("ext") String ext,
            BridgeCallback callback
    );


    /**
     * Web payment takes only server and role; no order or product keys are read.
     */
    @BridgeMethod("payWithWeb")
    void payWithWeb(
            @BridgeParam("serverId") String serverId,
            @BridgeParam("roleId") String roleId,
            BridgeCallback callback
    );

    /**
     * 按照游戏定义的商品id信息列表，请求商店上对应商品的详细信息
     *
     * @param queryWithProductIds 查询商品信息参数列表
     * @param callback            商品信息查询结果回调
     */
    @BridgeMethod("querySKUWithProductIds")
    void queryWithProductIds(@BridgeParam(arrayClz = String.class, value = "queryWithProductIds") String[] queryWithProductIds, BridgeCallback callback);

    /**
     * No arguments besides the callback; the implementation replies with a transactions list plus
     * an optional error.
     */
    @BridgeMethod("queryRestoredPurchases")
    void queryRestoredPurchases(BridgeCallback callback);

    /**
     * Exposed as queryRestoredPurchasesWithInfo. The key restorePurchase carries a transaction
     * string, which the implementation stores as the purchase token. The order of productId before
     * orderId here differs from the facade's order, so the implementation rearranges them.
     */
    @BridgeMethod("queryRestoredPurchasesWithInfo")
    void  restorePurchase(
            @BridgeParam("restorePurchase") String idTransactionInfo,
            @BridgeParam("productId") String productId,
            @BridgeParam("orderId") String orderId,
            @BridgeParam("roleId") String roleId,
            @BridgeParam("serverId") String serverId,
            @BridgeParam("ext") String ext,
            BridgeCallback callback
    );
}
