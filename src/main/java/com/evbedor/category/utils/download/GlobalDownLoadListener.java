/*
 * Adds per-URL progress and update callbacks that subclasses must supply, plus a range-progress
 * hook that does nothing by default.
 */
package com.evbedor.category.utils.download;

public abstract class GlobalDownLoadListener implements DownloadListener {

    public void onRangeProgress(String url, float progress,float range) {

    }

    public abstract void onProgressUpdate(String url,float progress);
    public abstract void onUpdate(String url,float value);

}
