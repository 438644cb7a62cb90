/*
 * Download-specific exception carrying an optional integer code; the two constructors that take no
 * code leave it at the field default 0, not DEFAULT_CODE.
 */
package com.evbedor.category.utils.download;

import com.jh.exception.JHException;

public class DownloadException extends JHException {

    private static final long serialVersionUID = 6838687450065334268L;
    public static int DEFAULT_CODE = -1;
    private int code;

    public DownloadException(Exception exception) {
        super(exception);
    }

    public DownloadException(int code) {
        super();
        this.code = code;
    }

    public DownloadException(int code, Exception exception) {
        super(exception);
        this.code = code;
    }

    public DownloadException(String detailMessage) {
        super(detailMessage);
    }

    public int getCode() {
        return code;
    }
}
