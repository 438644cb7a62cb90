/*
 * Holds a Context and delivers change callbacks through a Handler created on the constructing
 * thread, which therefore needs a Looper.
 */
package com.evbedor.category.utils.download;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public class DownloadsChangeObserver extends ContentObserver {

    public DownloadsChangeObserver(Context c) {
        super(new Handler());
        context = c;
    }

    @Override
    public void onChange(boolean selfChange) {
        context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private Context context;
}
