package com.evbedor.category.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;

/**
 * 分享: opens the Umeng share panel with a text, a title, a picture and the link it points to.
 */
public class ShareManager {

    /**
     * @param imageUrl address of the picture shown with the share; empty for none
     */
    public static void shareWithImageUrl(Activity activity, String content, String title, String imageUrl, String url) {
        ShareAction action = new ShareAction(activity).withText(content).withTitle(title).withTargetUrl(url);
        // isEmpty is also true for null. Without a picture, the share carries only the text, the
        // title and the link.
        if (!TextUtils.isEmpty(imageUrl)) {
            action.withMedia(new UMImage(activity, imageUrl));
        }
        action.open();
    }

    /**
     * The picture is passed on as given, so the caller decides its source.
     */
    public static void shareWithImage(Activity activity, String content, String title, UMImage image, String url) {
        new ShareAction(activity).withText(content).withTitle(title).withMedia(image).withTargetUrl(url).open();
    }
}
