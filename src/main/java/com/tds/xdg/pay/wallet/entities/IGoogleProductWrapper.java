/*
 * Marker interface with no members that types a product query result.
 */
package com.tds.xdg.pay.wallet.entities;

public interface IGoogleProductWrapper {
}
