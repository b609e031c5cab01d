package com.sellator.aispeech;

/**
 * Both values are compile-time constants, so callers must recompile after changes.
 */
public class KtvVersion {
    // the minimum version of aispeech sdk which matches this app
    public static final int MIN_AI_SDK = 14154;
    // the version of this app
    public static final int VERSION = 144;
}
