/*
 * Stand-in for the Baidu ad SDK's BDAdConfig (not the vendor's code): the init settings; init()
 * records that the SDK is initialised.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class BDAdConfig {
    private static volatile BDAdConfig initialised;
    private final String appName;
    private final String appsid;

    private BDAdConfig(Builder b) {
        appName = b.appName;
        appsid = b.appsid;
    }

    public void init() {
        initialised = this;
    }

    public static class Builder {
        private String appName = "";
        private String appsid = "";

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setAppsid(String appsid) {
            this.appsid = appsid;
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(this);
        }
    }
}
