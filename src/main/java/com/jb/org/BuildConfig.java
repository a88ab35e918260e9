package com.jb.org;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jb.org";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.9.61";
  public static final int VERSION_CODE = 185;
}
