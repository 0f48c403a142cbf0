package com.zalbetia.plutus;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalbetia.plutus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "banana";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "0.3.2.2";
  public static final String jsbridgeVersion = "1.1";
  public static final boolean experienceSug = false;
}
