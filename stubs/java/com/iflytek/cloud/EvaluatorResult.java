/*
 * Stand-in for iflytek speech's EvaluatorResult: the evaluation of a reading, as XML.
 */
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
