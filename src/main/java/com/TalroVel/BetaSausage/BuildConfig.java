package com.TalroVel.BetaSausage;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.TalroVel.BetaSausage";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2544;
  public static final String VERSION_NAME = "25.44";
}
