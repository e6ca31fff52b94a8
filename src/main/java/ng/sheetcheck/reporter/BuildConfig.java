package ng.sheetcheck.reporter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ng.sheetcheck.reporter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "reporter";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.20-reporter";
  public static final String LIVE_URL = "https://intake.example/live.json";
  public static final String UPLOAD_ENDPOINT = "https://intake.example/upload";
}
