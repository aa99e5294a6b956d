package ca.cyletra.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean HIDE_ADS = false;
  public static final boolean QA = false;
  public static final String APPLICATION_ID = "com.syvetro.musique";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "icimusique";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "1.4.3";
}
