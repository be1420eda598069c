package com.tds.xdg.pay;

public final class R {

    private R() {
    }
}
