package livewallpaper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.hd.KittensLiveWallpaper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comhdKittensLiveWallpaper";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "4.0";
}
