package kr.co.elberex.whiteday.g;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "kr.co.elberex.whiteday.g";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10114;
  public static final String VERSION_NAME = "21.1.114";
}
