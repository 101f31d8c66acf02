package pl.norvoria;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "pl.norvoria";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 21830;
  public static final String VERSION_NAME = "8.3.0";
}
