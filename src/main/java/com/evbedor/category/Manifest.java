/*
 * Declares the custom permission name string used for push messages.
 */
package com.evbedor.category;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.evbedor.music.permission.JPUSH_MESSAGE";
    }
}
