/*
 * An immutable wrapper around one LegacyOrder, the stored receipt to upload again.
 */
package com.tds.xdg.pay.wallet.google.models;

import com.tds.xdg.pay.entities.LegacyOrder;

/**
 * A receipt whose upload failed, to be uploaded again.
 */
public class DealLegacyOrderAction {
    public final LegacyOrder legacyOrder;

    public DealLegacyOrderAction(LegacyOrder legacyOrder) {
        this.legacyOrder = legacyOrder;
    }
}
