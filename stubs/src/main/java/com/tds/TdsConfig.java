/*
 * Stand-in for the maker's base SDK's config (that SDK can't be had here).
 */
package com.tds;

import android.content.Context;

public class TdsConfig {
    final Context appContext;
    final String clientId;
    final TDSRegionType regionType;

    private TdsConfig(Builder builder) {
        appContext = builder.appContext;
        clientId = builder.clientId;
        regionType = builder.regionType;
    }

    public static class Builder {
        private Context appContext;
        private String clientId;
        private TDSRegionType regionType = TDSRegionType.IO;

        public Builder appContext(Context appContext) {
            this.appContext = appContext;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder regionType(TDSRegionType regionType) {
            this.regionType = regionType;
            return this;
        }

        public TdsConfig build() {
            return new TdsConfig(this);
        }
    }
}
