/* Stand-in for the YouDao native ad SDK's YouDaoNativeAdRenderer (an ad service, not served): would draw ads
 * with a ViewBinder. The stand-in serves no ads, so it draws nothing. */
package com.youdao.sdk.nativeads;

public class YouDaoNativeAdRenderer {
    private final ViewBinder viewBinder;

    public YouDaoNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
