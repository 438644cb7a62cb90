/*
 * Stand-in for iflytek speech's RecognizerResult: one chunk of dictation result, as JSON
 * ({"sn":1,"ls":false,"ws":[{"cw":[{"w":"word"}]},...]}).
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
