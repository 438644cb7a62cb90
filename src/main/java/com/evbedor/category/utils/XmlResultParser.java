package com.evbedor.category.utils;

import android.util.Xml;

import com.evbedor.category.utils.xml.ReadResult;
import com.evbedor.category.utils.xml.Sentence;
import com.evbedor.category.utils.xml.Word;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads the speech evaluator's XML result of a read-aloud:
 * xml_result / &lt;category&gt; / rec_paper / read_chapter (content, total_score, word_count) / sentence
 * (content, index, total_score) / word (content, index, dp_message, total_score).
 * The scores are the evaluator's 0-100 total_score. SpeechActivity shows and pays coins on the
 * chapter's total_score (ReadResult.totalScore) and colours each word by Word.fluencyScore, which
 * a word's total_score fills.
 */
public class XmlResultParser {

    /** The result of a read-aloud, or null when xml holds none or is not well-formed. */
    public ReadResult parse(String xml) {
        // Stays null until a read_chapter starts; sentences and words before it are skipped.
        ReadResult result = null;
        Sentence sentence = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Everything is read from attributes, so only start tags matter and text and end tags
            // are skipped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("read_chapter".equals(tag)) {
                    // A second read_chapter replaces the first, so the last one is returned.
                    result = new ReadResult();
                    result.success = true;
                    result.refText = parser.getAttributeValue(null, "content");
                    result.totalScore = floatAttribute(parser, "total_score");
                    // Read as a float and rounded so that "12" and "12.0" both give 12.
                    result.wordCount = Math.round(floatAttribute(parser, "word_count"));
                    result.sentences = new ArrayList<Sentence>();
                } else if ("sentence".equals(tag) && result != null) {
                    sentence = new Sentence();
                    sentence.text = parser.getAttributeValue(null, "content");
                    sentence.sentenceIndex = Math.round(floatAttribute(parser, "index"));
                    sentence.score = floatAttribute(parser, "total_score");
                    sentence.words = new ArrayList<Word>();
                    result.sentences.add(sentence);
                    // Kept equal to the list's size after each add.
                    result.sentenceCount = result.sentences.size();
                } else if ("word".equals(tag) && sentence != null) {
                    Word word = new Word();
                    word.text = parser.getAttributeValue(null, "content");
                    word.wordIndex = Math.round(floatAttribute(parser, "index"));
                    // ResultTranslateUtl.getTypeName names it: 0 normal, 16 missed, ...
                    word.type = Math.round(floatAttribute(parser, "dp_message"));
                    // Rounded to an int, e.g. 87.6 gives 88.
                    word.fluencyScore = Math.round(floatAttribute(parser, "total_score"));
                    sentence.words.add(word);
                }
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("evaluator result not parsed: " + e);
            return null;
        } catch (IOException e) {
            LogUtil.e("evaluator result not parsed: " + e);
            return null;
        }
        return result;
    }

    /** A number attribute; 0 when it is missing or not a number. */
    private static float floatAttribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            // A missing score and a score of 0 look the same to callers.
            return 0;
        }
        try {
            // parseFloat allows spaces around the number, e.g. " 85.5".
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
