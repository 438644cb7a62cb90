package com.evbedor.category.utils.download;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Percent-encodes a URL the way it reads once it is a valid URI: characters that a URI allows
 * (letters, digits, -_.!~*'() and the delimiters ;/?:@&=+$,#[] and %) stay, every other
 * character becomes its UTF-8 bytes as %XX, a space %20. So "http://a.example/听力 1.mp3"
 * gives "http://a.example/%E5%90%AC%E5%8A%9B%201.mp3".
 */
public class UriEncoder {
    private static final String ALLOWED = "-_.!~*'();/?:@&=+$,#[]%";

    public static String encode(String url) throws UnsupportedEncodingException {
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            int codePoint = url.codePointAt(i);
            int next = i + Character.charCount(codePoint);
            // Character.isLetterOrDigit is also true for non-ASCII letters such as 听, so the bound
            // below 128 is what sends them to be encoded.
            if (codePoint < 128 && (Character.isLetterOrDigit(codePoint) || ALLOWED.indexOf(codePoint) >= 0)) {
                encoded.appendCodePoint(codePoint);
            } else {
                // This encodes the whole code point, both halves of a surrogate pair, as UTF-8.
                // URLEncoder writes a space as "+", so the replace turns it into %20; a literal
                // "+" is allowed and never gets here.
                encoded.append(URLEncoder.encode(url.substring(i, next), "UTF-8").replace("+", "%20"));
            }
            i = next;
        }
        return encoded.toString();
    }
}
