/*
 * Stand-in for iflytek speech's SpeechEvaluator (read-aloud scoring, a device and cloud service). The reading
 * comes from Speaker (system property speech.said). Each word of the given text is matched in order against
 * the words said (longest common subsequence, case-insensitive): a word said scores 100 (dp_message 0), a
 * word missing scores 0 (dp_message 16); the sentence and chapter total_score is the mean, rounded. The
 * result is delivered on the main thread as one last chunk of XML:
 *   <xml_result><read_sentence><rec_paper>
 *     <read_chapter content=".." total_score=".." word_count="..">
 *       <sentence content=".." index="0" total_score=".." word_count="..">
 *         <word content=".." index=".." dp_message=".." total_score=".."/>...
 * (the element around rec_paper is named after the "category" parameter, read_sentence by default).
 * With "ise_audio_path" set, the recording is written there as the evaluator does: raw PCM, 16 kHz,
 * 16 bit, mono; the stand-in's microphone hears silence, 400 ms per word said.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechEvaluator {
    private static final Pattern WORD = Pattern.compile("[0-9A-Za-z'’-]+");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private boolean evaluating;

    public static SpeechEvaluator createEvaluator(Context context, final InitListener listener) {
        SpeechEvaluator evaluator = new SpeechEvaluator();
        if (listener != null) {
            evaluator.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return evaluator;
    }

    public void setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
    }

    public void startEvaluating(final String text, String params, final EvaluatorListener listener) {
        final String said = Speaker.next();
        final String category = this.params.containsKey("category") ? this.params.get("category") : "read_sentence";
        evaluating = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                evaluating = false;
                listener.onBeginOfSpeech();
                if (said.isEmpty()) {
                    listener.onError(new SpeechError(Speaker.NO_SPEECH, Speaker.NO_SPEECH_DESCRIPTION));
                    return;
                }
                listener.onEndOfSpeech();
                saveAudio(said);
                listener.onResult(new EvaluatorResult(evaluate(category, text.trim(), said)), true);
            }
        });
    }

    /**
     * Does nothing, since the result is already posted by startEvaluating; the SDK's call stops
     * the recording, and the result follows it.
     */
    public void stopEvaluating() {
    }

    public boolean isEvaluating() {
        return evaluating;
    }

    private void saveAudio(String said) {
        String path = params.get("ise_audio_path");
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[words(said).size() * 16000 * 2 * 400 / 1000]);
        } catch (IOException e) {
            // the recording is not kept
        }
    }

    static String evaluate(String category, String text, String said) {
        List<String> ref = words(text);
        List<String> heard = words(said);
        int n = ref.size();
        int m = heard.size();
        int[][] common = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                common[i][j] = same(ref.get(i), heard.get(j)) ? common[i + 1][j + 1] + 1
                        : Math.max(common[i + 1][j], common[i][j + 1]);
            }
        }
        boolean[] saidWord = new boolean[n];
        for (int i = 0, j = 0; i < n && j < m; ) {
            if (same(ref.get(i), heard.get(j))) {
                saidWord[i++] = true;
                j++;
            } else if (common[i + 1][j] >= common[i][j + 1]) {
                i++;
            } else {
                j++;
            }
        }
        int total = n == 0 ? 0 : Math.round(100f * common[0][0] / n);

        StringBuilder words = new StringBuilder();
        for (int i = 0; i < n; i++) {
            words.append("<word content=\"").append(escape(ref.get(i))).append("\" index=\"").append(i)
                    .append("\" dp_message=\"").append(saidWord[i] ? 0 : 16)
                    .append("\" total_score=\"").append(saidWord[i] ? 100 : 0).append("\"/>\n");
        }
        String head = " content=\"" + escape(text) + "\" total_score=\"" + total + "\" word_count=\"" + n + "\"";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xml_result>\n<" + category + ">\n<rec_paper>\n"
                + "<read_chapter" + head + ">\n<sentence" + head + " index=\"0\">\n" + words
                + "</sentence>\n</read_chapter>\n</rec_paper>\n</" + category + ">\n</xml_result>\n";
    }

    private static List<String> words(String s) {
        List<String> words = new ArrayList<String>();
        Matcher matcher = WORD.matcher(s);
        while (matcher.find()) {
            words.add(matcher.group());
        }
        return words;
    }

    private static boolean same(String a, String b) {
        return a.replace('’', '\'').equalsIgnoreCase(b.replace('’', '\''));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
