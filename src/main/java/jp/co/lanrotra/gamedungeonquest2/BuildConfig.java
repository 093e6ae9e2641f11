package jp.co.lanrotra.gamedungeonquest2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jp.co.lanrotra.gamedungeonquest2";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.9.49";
  public static final int VERSION_CODE = 141;
}
