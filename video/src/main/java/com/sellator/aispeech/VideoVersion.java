/*
 * Publishes two fixed integer constants for other code to read.
 */
package com.sellator.aispeech;

public class VideoVersion {
    /**
     * Compile-time constants are inlined into the classes that use them when those classes
     * compile.
     */
    public static final int VERSION = 198;
    public static final int MIN_AI_SDK = 14021;
}
