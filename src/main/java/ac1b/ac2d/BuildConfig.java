package ac1b.ac2d;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ac1b.ac2d";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 16000;
    public static final String VERSION_NAME = "16.000";
}
