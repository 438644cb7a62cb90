package com.evbedor.category.constant;

/**
 * Broadcast actions of the player.
 */
public class SociallyConfig {
    /** The play state changed: extras PLAY_STATE_NAME, id, PLAY_MUSIC_INDEX, music_num. */
    public static final String broadcastAction = "com.evbedor.category.PLAY_STATE";
    /** The play position moved: progress extras. */
    public static final String progressBroadcastAction = "com.evbedor.category.PLAY_PROGRESS";
}
