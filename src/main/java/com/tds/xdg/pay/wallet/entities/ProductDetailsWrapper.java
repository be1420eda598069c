/*
 * Carries the result of a product query as the fetched ProductDetails list and, optionally, the
 * products that could not be fetched. Through IGoogleProductWrapper it can be emitted wherever
 * that type is expected.
 */
package com.tds.xdg.pay.wallet.entities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.UnfetchedProduct;

import java.util.List;

public class ProductDetailsWrapper implements IGoogleProductWrapper {

    @NonNull
    public List<ProductDetails> list;

    @Nullable
    public List<UnfetchedProduct> unfetchedProductList;

    /**
     * With this constructor, unfetchedProductList stays null rather than empty.
     */
    public ProductDetailsWrapper(@NonNull List<ProductDetails> list) {
        this.list = list;
    }

    public ProductDetailsWrapper(@NonNull List<ProductDetails> list, List<UnfetchedProduct> unfetchedProductList) {
        this.list = list;
        this.unfetchedProductList = unfetchedProductList;
    }
}
