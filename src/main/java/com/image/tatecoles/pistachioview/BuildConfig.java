package com.image.tatecoles.pistachioview;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.image.tatecoles.pistachioview";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "production";
    public static final int VERSION_CODE = 17;
    public static final String VERSION_NAME = "1.7.2";
    public static final String A_K_HEX = "YOUR_ACCESS_KEY_HEX";
    public static final String C_S_HEX = "YOUR_CLIENT_SECRET_HEX";
    public static final String Bucket = "pistachioview";
}
