// Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: the express native ad type that
// list items hold. Members come with the ads that call them.
package com.bytedance.sdk.openadsdk;

public interface TTNativeExpressAd {
}
