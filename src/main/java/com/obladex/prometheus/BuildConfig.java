package com.obladex.prometheus;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.evlaria.swarovski";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "Default";
  public final static int VERSION_CODE = 3;
  public final static String VERSION_NAME = "1.0.0";
}
