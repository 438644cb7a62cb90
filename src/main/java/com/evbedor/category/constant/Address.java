package com.evbedor.category.constant;

/**
 * Base addresses of the media files; a relative path from the server is prefixed with one of them.
 */
public class Address {
    /**
     * Ends with "/", so a relative path from the server is appended as is. MP3_BASE_URL is the
     * same address.
     */
    public static final String mpdBaseUrl = "http://audio.cdn.example/";
    public static final String MP3_BASE_URL = mpdBaseUrl;
    public static final String audioBaseUrl = "http://dict.example/dict/audio/";
    /** The offline dictionary archive; replaced by the address that worddown.json gives. */
    public static String wordDatabaseUrl = "http://api.wordapp.example/app/new/WORD.7z";
}
