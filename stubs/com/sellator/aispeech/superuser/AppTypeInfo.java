// Stand-in for the voice assistant SDK's app type constants, which the assistant provides at run time.
package com.sellator.aispeech.superuser;

public class AppTypeInfo {
    // no default app until the user picks one
    public static final String DEFAULT_PACKAGE_VIDEO = "";
    public static final String DEFAULT_PACKAGE_KTV = "";
}
