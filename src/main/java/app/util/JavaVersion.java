package app.util;

/**
 * Class that provides utilities to ease checking the current Java version at run-time.
 */
public class JavaVersion {

  private static final int majorVersion;

  static {
    // Determine a lenient major version from the property java.version, accepting the legacy (1.x.y)
    // as well as the newer (x.y.z) version scheme.
    String[] versionElements = System.getProperty("java.version").split("[._]");
    // Examples: "1.8.0_292" splits into [1, 8, 0, 292] and gives 8, while "17.0.2" gives 17.
    int possibleMajorVersion = Integer.parseInt(versionElements[0]);
    // A bare "1" with no further element falls through and yields 1.
    if (possibleMajorVersion == 1 && versionElements.length > 1) {
      // Legacy 1.x release scheme
      majorVersion = Integer.parseInt(versionElements[1]);
    } else {
      // Shorter or current release scheme
      majorVersion = possibleMajorVersion;
    }
  }

  /**
   * @return the major Java version
   */
  public static int getMajorVersion() {
    return majorVersion;
  }

  /**
   * @return true if {@link #getMajorVersion()} is 9 or newer, false otherwise.
   */
  public static boolean isJava9OrNewer() {
    return majorVersion >= 9;
  }
}
