/*
 * Exposes a fixed build version string through a static getter.
 */
package com.wellarel;

public class FastDrawBuildVersion {
  private static String myVersion = "0bd48326574b";
  public static String getVersion(){
    return myVersion;
  }
}
