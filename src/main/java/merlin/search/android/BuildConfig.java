package merlin.search.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "merlin.search.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final String BUILD_TIME = "2021-04-28T07:36Z";
  public static final int VERSION_CODE = 6411;
  public static final String VERSION_NAME = "2.6.03";
  public static final String FULL_VERSION_NAME = "2.6.03";
  public static final String GIT_SHA = "6fe360256";
  public static final boolean THIRD_PARTY_SDKS_ENABLED = true;
  public static final String VERSION_DESCRIPTION = "\nVERSION INFO:\n" +
    "\tFull version name: 2.6.03.6411\n" +
    "\tAndroid version name: 2.6.03\n" +
    "\tAndroid version code: 6411\n" +
    "\tAndroid Git branch: develop\n" +
    "\tAndroid Git describe: v2.6.03-0-g6fe360256\n" +
    "\tGit SHA: 6fe360256\n" +
    "\tBuild Time: 2021-04-28T07:36Z\n";
}
