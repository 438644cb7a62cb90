/*
 * Stand-in for iflytek speech's InitListener: told on the main thread that an engine is ready.
 */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
