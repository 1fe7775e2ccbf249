package timo.ecocloud;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "timo.ecocloud";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 48;
    public static final String VERSION_NAME = "2.4.12";
}
