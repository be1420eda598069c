/*
 * Holds shared string and int constants for orders and purchase preparation: a platform name, the
 * order status strings, numeric progress codes for an order, and the start and end codes of a
 * preparation stage.
 */
package com.tds.xdg.pay.constants;

public class Constants {

    public static final String PLATFORM = "Android";

    public static class OrderStatus {
        public static final String PENDING = "pending";
        public static final String PAID = "paid";
        public static final String CHARGED = "charged";
        public static final String APPLIED = "applied";
        public static final String BANNED = "banned";

        /**
         * These three codes (0, 1, 2) are a separate numeric scale from the status strings above,
         * and nothing here maps one onto the other.
         */
        public static int PROCESSING = 0;
        public static int FINISH = 1;
        public static int SUCCESS = 2;

    }

    public static class PurchasePrepareStage {
        public static int START = 0;
        public static int END = 1;
    }
}
