package com.evbedor.category.utils.download;

/**
 * 下载监听器
 *
 */
public interface DownloadListener {
    /**
     * 下载完成
     *
     * @param url：   下载的url
     * @param file： 下载的文件
     */
    public void onComplete(String url, String file);

    /**
     * 文件大小
     *
     * @param size：文件大小
     */
    public void onSizeKnown(long size);

    /**
     * 下载失败
     *
     * @param url：下载的url
     * @param e：异常
     */
    public void onFailure(String url, Exception e);

    /**
     * 更新进度
     *
     * @param progress ： 进度
     */
    void onProgress(float progress);
}
