package com.albeno.yixun;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.albeno.yixun";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 4002001;
  public static final String VERSION_NAME = "4.2.1";
  public static final int ENV_TYPE = 2;
}
