/* Stand-in for the Decoder package's BASE64Decoder (not served): hands on to java.util.Base64; line breaks in
 * the text are ignored. */
package Decoder;

import java.util.Base64;

public class BASE64Decoder {
    public byte[] decodeBuffer(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
