/*
 * Part of the iflytek speech stand-in: the person at the microphone. What they say comes from the system
 * property speech.said; several utterances are separated by '|' and each recognition or evaluation takes the
 * next one, cycling (a new value of the property starts again at the first). Nothing said is an empty string.
 */
package com.iflytek.cloud;

class Speaker {
    static final int NO_SPEECH = 10118;
    static final String NO_SPEECH_DESCRIPTION = "没有听到说话";

    private static String lastSaid;
    private static int next;

    static synchronized String next() {
        String said = System.getProperty("speech.said", "");
        if (!said.equals(lastSaid)) {
            lastSaid = said;
            next = 0;
        }
        String[] utterances = said.split("\\|", -1);
        return utterances[next++ % utterances.length].trim();
    }
}
