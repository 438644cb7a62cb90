package com.evbedor.category.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the evaluator's raw recording (PCM, 16 kHz, 16 bit, mono: the evaluator's default) into a
 * WAV file that a media player can play.
 */
public class PcmUtils {
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;

    /** Writes wavPath (replacing it, making its folders): a WAV header and then pcmPath's bytes. */
    public static void pcmToWav(String pcmPath, String wavPath) throws IOException {
        File pcm = new File(pcmPath);
        File wav = new File(wavPath);
        if (wav.getParentFile() != null) {
            wav.getParentFile().mkdirs();
        }
        InputStream in = new FileInputStream(pcm);
        // false replaces any old content instead of appending.
        OutputStream out = new FileOutputStream(wav, false);
        try {
            // The length is taken before copying, so the PCM file must not grow while it is
            // copied.
            out.write(wavHeader(pcm.length()));
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** The 44-byte RIFF header of a PCM WAV file whose samples take dataLength bytes. */
    private static byte[] wavHeader(long dataLength) {
        // 16,000 × 1 × 16 / 8 = 32,000 bytes per second, so 32,000 data bytes are one second of
        // sound.
        int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
        byte[] header = new byte[44];
        putAscii(header, 0, "RIFF");
        // Counts everything after these first 8 bytes: the other 36 header bytes plus the data,
        // e.g. 32,000 data bytes give 32,036.
        putLittleEndian(header, 4, dataLength + 36, 4);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        putLittleEndian(header, 16, 16, 4); // size of the fmt chunk
        putLittleEndian(header, 20, 1, 2); // PCM
        putLittleEndian(header, 22, CHANNELS, 2);
        putLittleEndian(header, 24, SAMPLE_RATE, 4);
        putLittleEndian(header, 28, byteRate, 4);
        putLittleEndian(header, 32, CHANNELS * BITS_PER_SAMPLE / 8, 2); // block align
        putLittleEndian(header, 34, BITS_PER_SAMPLE, 2);
        putAscii(header, 36, "data");
        // Four bytes, so only the low 32 bits of a longer length are kept.
        putLittleEndian(header, 40, dataLength, 4);
        return header;
    }

    private static void putAscii(byte[] target, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            // The cast keeps the low 8 bits of each char, so text must be ASCII.
            target[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void putLittleEndian(byte[] target, int offset, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // Least significant byte first, e.g. 16,000 (0x3E80) becomes 80 3E 00 00.
            target[offset + i] = (byte) ((value >> (8 * i)) & 0xff);
        }
    }
}
