package com.evbedor.category.utils;

import java.util.Random;

/**
 * Random orders of array indexes.
 */
public class RandomUtil {
    private static final Random random = new Random();

    /**
     * All indexes 0..length-1, each once; the first min(count, length) are drawn at random from
     * all of them (a partial Fisher-Yates shuffle), the rest are the ones left over.
     */
    public static int[] randomIndexes(int length, int count) {
        int[] indexes = new int[length];
        for (int i = 0; i < length; i++) {
            indexes[i] = i;
        }
        // A count above length is capped; a count of 0 or less leaves the order as it is.
        for (int i = 0; i < Math.min(count, length); i++) {
            // j lies in i..length-1, so an index already placed is never drawn again.
            int j = i + random.nextInt(length - i);
            int t = indexes[i];
            indexes[i] = indexes[j];
            indexes[j] = t;
        }
        return indexes;
    }
}
