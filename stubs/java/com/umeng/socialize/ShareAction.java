/*
 * Stand-in for Umeng social share's ShareAction: open() shows the share panel. The platforms behind that panel
 * are outside services; the stand-in hands the share to the system's share chooser (ACTION_SEND): the title as
 * subject, the text with the target link, and a bitmap image as a PNG file. A web image stays behind its link.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;

public class ShareAction {
    private final Activity activity;
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public void open() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String body = text == null ? "" : text;
        if (targetUrl != null && targetUrl.length() > 0 && !body.contains(targetUrl)) {
            body = body + " " + targetUrl;
        }
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        Bitmap bitmap = media == null ? null : media.asBitmap();
        if (bitmap != null) {
            File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
            File file = new File(dir, "share.png");
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } catch (Exception e) {
                // the text alone is shared
            }
        }
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
