package com.evbedor.category.constant;

/**
 * Marker of the classes that share the player's constants.
 */
public interface Constant {
}
