package com.evbedor.category.utils;

/**
 * Base64编码/解码
 */
@SuppressWarnings("unused")
public class Base64Coder {
	
	// ==================================
	// Fields.
	// ==================================
	
	// Definition of the line separator, used by encode(byte[]).
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	// Mapping table from 6-bit nibbles to Base64 characters.
	private static final char[] ALPHABET = new char[64];
	
	// Mapping table from Base64 characters to 6-bit nibbles.
	private static final byte[] DECODE_TABLE;
	
	// ==================================
	// Initializer
	// ==================================
	static {
		// Standard Base64 order: A-Z are 0-25, a-z 26-51, digits 52-61, then '+' and '/'.
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++) {
			ALPHABET[i++] = c;
		}
		
		for (char c = 'a'; c <= 'z'; c++) {
			ALPHABET[i++] = c;
		}
		
		for (char c = '0'; c <= '9'; c++) {
			ALPHABET[i++] = c;
		}
		
		ALPHABET[i++] = '+';
		ALPHABET[i++] = '/';
		
		// Covers ASCII only; every char outside ALPHABET, '=' included, maps to -1 so decodeChars
		// can reject it. Padding is stripped before lookup.
		DECODE_TABLE = new byte[128];
		for (int j = 0; j < DECODE_TABLE.length; j++) {
			DECODE_TABLE[j] = -1;
		}
		
		for (int j = 0; j < 64; j++) {
			DECODE_TABLE[ALPHABET[j]] = (byte) j;
		}
	}
	
	// ==================================
	// Constructor
	// ==================================
	private Base64Coder() {
	}
	
	/**
	 * 将String进行编码
	 */
	public static String encodeString(String s) {
		// Uses the platform default charset and, unlike encode(byte[]), inserts no line breaks.
		return new String(encodeToChars(s.getBytes()));
	}
	
	/**
	 * Encodes the given byte array into a String using Base64. Line breaks are
	 * inserted so that no line is longer than 76 characters.
	 * 
	 * @param bytes
	 *            The raw bytes to encode into a String.
	 * 
	 * @return The Base64 encoded representation of the given raw bytes.
	 */
	public static String encode(byte[] bytes) {
		// Every line, the last included, is followed by the system line separator.
		return encodeLines(bytes, 0, bytes.length, 76, LINE_SEPARATOR);
	}
	
	/**
	 * Encodes the given byte array into a String using Base64. Line breaks are
	 * inserted to prevent the resulting lines from being longer than the given
	 * maximum line length.
	 * 
	 * @param bytes
	 *            The raw bytes to encode into a String
	 * @param offset
	 *            The position at which the bytes to be encoded begin.
	 * @param length The number of bytes to encode.
	 * @param maxLineLength
	 *            The maximum length of the API lines to be generated.
	 * @param lineSeparator
	 *            The String to use as the line separator.
	 * 
	 * @return The Base64 encoded representation of the given raw bytes.
	 */
	public static String encodeLines(byte[] bytes, int offset, int length, int maxLineLength, String lineSeparator) {
		// Input bytes per line. For 76 this is 57, a multiple of 3, so '=' appears only on the
		// last line. Below 2 it is 0 and rejected.
		int blockLength = (maxLineLength * 3) / 4;
		if (blockLength <= 0) {
			throw new IllegalArgumentException();
		}
		
		// Ceiling division. Example: 100 bytes at 57 per line give 2 lines and a capacity of 136
		// chars plus two separators.
		int lines = (length + blockLength - 1) / blockLength;
		int bufLength = ((length + 2) / 3) * 4 + lines * lineSeparator.length();
		StringBuilder buf = new StringBuilder(bufLength);
		
		int ip = 0;
		while (ip < length) {
			int l = Math.min(length - ip, blockLength);
			buf.append(encodeToChars(bytes, offset + ip, l));
			buf.append(lineSeparator);
			ip += l;
		}
		
		return buf.toString();
	}
	
	/**
	 * Encodes the given byte array into an array of chars using Base64.
	 * 
	 * @param bytes
	 *            The raw bytes to encode into a String.
	 * 
	 * @return The Base64 encoded representation of the given raw bytes.
	 */
	public static char[] encodeToChars(byte[] bytes) {
		return encodeToChars(bytes, 0, bytes.length);
	}
	
	/**
	 * Encodes the given byte array into an array of chars using Base64.
	 * 
	 * @param bytes
	 *            The raw bytes to encode into a String.
	 * @param length The number of bytes to encode.
	 * 
	 * @return The Base64 encoded representation of the given raw bytes.
	 */
	public static char[] encodeToChars(byte[] bytes, int length) {
		return encodeToChars(bytes, 0, length);
	}
	
	/**
	 * Encodes the given byte array into an array of chars using Base64.
	 * 
	 * @param bytes
	 *            The byte array containing the raw bytes to encode into a
	 *            String.
	 * @param offset
	 *            The position at which the bytes to be encoded begin.
	 * @param length The number of bytes to encode.
	 * 
	 * @return The Base64 encoded representation of the given raw bytes.
	 */
	public static char[] encodeToChars(byte[] bytes, int offset, int length) {
		// olen counts significant chars without padding; example: 4 bytes give 6, padded to an out
		// length of 8.
		int olen = ((length * 4) + 2) / 3;
		int outIndex = 0, ip = offset;
		// remAmt 3 means no tail, 1 means two leftover bytes and one '=', 2 means one leftover
		// byte and two '='.
		int remAmt = 3 - (length % 3);
		int end = offset + (length - (length % 3));
		char[] out = new char[((length + 2) / 3) * 4];
		
		while (ip < end) {
			int i0 = bytes[ip++] & 0xFF;
			int i1 = bytes[ip++] & 0xFF;
			int i2 = bytes[ip++] & 0xFF;
			
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3F;
			
			out[outIndex++] = ALPHABET[o0];
			out[outIndex++] = ALPHABET[o1];
			// For full groups outIndex stays below olen, so the '=' branch never fires in this
			// loop.
			out[outIndex] = outIndex < olen ? ALPHABET[o2] : '=';
			outIndex++;
			
			out[outIndex] = outIndex < olen ? ALPHABET[o3] : '=';
			outIndex++;
		}
		
		if (remAmt == 1) {
			int i0 = bytes[ip++] & 0xFF;
			int i1 = bytes[ip++] & 0xFF;
			int i2 = 0x00;
			
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			
			out[outIndex++] = ALPHABET[o0];
			out[outIndex++] = ALPHABET[o1];
			out[outIndex] = outIndex < olen ? ALPHABET[o2] : '=';
			outIndex++;
			
			out[outIndex] = '=';
			outIndex++;
		} else if (remAmt == 2) {
			int i0 = bytes[ip++] & 0xFF;
			int i1 = 0x00;
			int i2 = 0x00;
			
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			
			out[outIndex++] = ALPHABET[o0];
			out[outIndex++] = ALPHABET[o1];
			out[outIndex] = '=';
			
			outIndex++;
			out[outIndex] = '=';
			outIndex++;
		}
		
		return out;
	}
	
	/**
	 * 解码字符串
	 */
	public static String decodeString(String s) {
		// Decoded bytes become a String in the platform default charset.
		return new String(decodeToBytes(s));
	}
	
	/**
	 * Decodes the given Base64 encoded String to a new byte array, skipping
	 * spaces, tabs and line breaks. The byte array holding the decoded data is
	 * trimmed to the exact required size before being returned.
	 * 
	 * @param base64Data
	 *            The Base64 encoded data to decode.
	 * 
	 * @return A new byte array containing the decoded data bytes.
	 */
	public static byte[] decodeIgnoringWhitespace(String base64Data) {
		// Sized for the worst case; only the first count1 entries are decoded.
		char[] chars = new char[base64Data.length()];
		int count1 = 0;
		for (int i = 0; i < base64Data.length(); i++) {
			char c = base64Data.charAt(i);
			if (c == ' ' || c == '\r' || c == '\n' || c == '\t') {
				continue;
			}
			chars[count1++] = c;
		}
		return decodeChars(chars, 0, count1);
	}
	
	/**
	 * Decodes the given Base64 encoded String to a new byte array. The byte
	 * array holding the decoded data is trimmed to the exact required size
	 * before being returned.
	 * 
	 * @param base64Data
	 *            The Base64 encoded data to decode.
	 * 
	 * @return A new byte array containing the decoded data bytes.
	 */
	public static byte[] decodeToBytes(String base64Data) {
		char[] chars = base64Data.toCharArray();
		return decodeChars(chars);
	}
	
	/**
	 * Decodes the given Base64 encoded char array to a new byte array. The byte
	 * array holding the decoded data is trimmed to the exact required size
	 * before being returned.
	 * 
	 * @param encodedData
	 *            The Base64 encoded data to decode.
	 * 
	 * @return A new byte array containing the decoded data bytes.
	 */
	public static byte[] decodeChars(char[] encodedData) {
		return decodeChars(encodedData, 0, encodedData.length);
	}
	
	/**
	 * Decodes the given Base64 encoded char array to a new byte array. The byte
	 * array holding the decoded data is trimmed to the exact required size
	 * before being returned.
	 * 
	 * @param encodedData
	 *            The Base64 encoded data to decode.
	 * @param offset
	 *            The position in the given array at which decoding should
	 *            begin.
	 * @param encodedLength
	 *            Number of chars to decode.
	 * 
	 * @return A new byte array containing the decoded data bytes.
	 */
	public static byte[] decodeChars(char[] encodedData, int offset, int encodedLength) {
		// Only padded input is accepted; whitespace must be removed first, as
		// decodeIgnoringWhitespace does.
		if (encodedLength % 4 != 0) {
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		}
		
		// Trailing '=' is dropped so len counts real bytes; example: 8 chars ending in "==" leave
		// 6 and yield 4 bytes.
		while (encodedLength > 0 && encodedData[offset + encodedLength - 1] == '=') {
			encodedLength--;
		}
		
		int len = (encodedLength * 3) / 4;
		byte[] out = new byte[len];
		
		int outIndex = 0;
		int ip = offset;
		int end = offset + encodedLength;
		while (ip < end) {
			char i0 = encodedData[ip++];
			char i1 = encodedData[ip++];
			// A short last group is filled with 'A' (value 0); the bytes it affects are skipped by
			// the outIndex < len checks.
			char i2 = ip < end ? encodedData[ip++] : 'A';
			char i3 = ip < end ? encodedData[ip++] : 'A';
			
			// Must come before the lookup, because DECODE_TABLE has only 128 entries.
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			
			int b0 = DECODE_TABLE[i0];
			int b1 = DECODE_TABLE[i1];
			int b2 = DECODE_TABLE[i2];
			int b3 = DECODE_TABLE[i3];
			
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			
			int o0 = (b0 << 2) | (b1 >>> 4);
			int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int o2 = ((b2 & 3) << 6) | b3;
			
			out[outIndex++] = (byte) o0;
			if (outIndex < len) {
				out[outIndex++] = (byte) o1;
			}
			if (outIndex < len) {
				out[outIndex++] = (byte) o2;
			}
		}
		
		return out;
	}
}
