package com.evbedor.category.utils.xml;

import android.text.TextUtils;

/**
 * The result of a read-aloud (read_chapter), as XmlResultParser fills it. toString() is the
 * HTML that SpeechResultActivity shows: the text, the total score, then each sentence with its
 * score and each word with its score and, when it was not read as written, what went wrong;
 * weak words (below 30) red, strong ones (above 70) green, as SpeechActivity colours them.
 */
public class ReadResult extends Result {
    public float totalScore; // 总分

    @Override
    public String toString() {
        StringBuilder html = new StringBuilder();
        // String.valueOf turns a null into the text "null" rather than throwing. htmlEncode keeps
        // "<" or "&" in the text from being read as markup.
        html.append("<b>评测内容：</b>").append(TextUtils.htmlEncode(String.valueOf(refText))).append("<br/>");
        html.append("<b>总分：</b>").append(Math.round(totalScore)).append("<br/>");
        if (sentences == null) {
            return html.toString();
        }
        for (Sentence sentence : sentences) {
            // sentenceIndex counts from 0, so the first sentence shows as 第1句.
            html.append("<br/><b>第").append(sentence.sentenceIndex + 1).append("句（")
                    .append(Math.round(sentence.score)).append("分）：</b>")
                    .append(TextUtils.htmlEncode(String.valueOf(sentence.text))).append("<br/>");
            if (sentence.words == null) {
                continue;
            }
            for (Word word : sentence.words) {
                String text = TextUtils.htmlEncode(ResultTranslateUtl.translateWord(String.valueOf(word.text)));
                // A score of exactly 30 or 70 keeps the default colour.
                if (word.fluencyScore < 30) {
                    text = "<font color=\"#FF0000\">" + text + "</font>";
                } else if (word.fluencyScore > 70) {
                    text = "<font color=\"#008F01\">" + text + "</font>";
                }
                html.append(text).append("：").append(word.fluencyScore).append("分");
                String typeName = ResultTranslateUtl.getTypeName(word.type);
                // A type of 0, or one getTypeName gives no name for, adds no suffix.
                if (word.type != 0 && typeName != null) {
                    html.append("（").append(typeName).append("）");
                }
                html.append("<br/>");
            }
        }
        return html.toString();
    }
}
