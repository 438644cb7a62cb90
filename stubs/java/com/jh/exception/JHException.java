/* Stand-in for the com.jh helper library's JHException: the base of the app's DownloadException. */
package com.jh.exception;

public class JHException extends Exception {
    public JHException() {
    }

    public JHException(String detailMessage) {
        super(detailMessage);
    }

    public JHException(Throwable cause) {
        super(cause);
    }
}
