/*
 * Stand-in for the Kuaishou ad SDK's KsVideoPlayConfig (not the vendor's code): how a video ad plays;
 * the plain ads have no settings.
 */
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    private KsVideoPlayConfig() {}

    public static class Builder {
        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig();
        }
    }
}
