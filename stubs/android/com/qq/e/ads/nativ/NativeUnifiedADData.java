// Stand-in for the GDT ad SDK, which no registry serves: the native ad data that list items hold.
// Members come with the ads that call them.
package com.qq.e.ads.nativ;

public interface NativeUnifiedADData {
}
