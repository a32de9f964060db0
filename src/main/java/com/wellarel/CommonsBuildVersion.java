/*
 * Exposes a fixed build version string through a static getter.
 */
package com.wellarel;

public class CommonsBuildVersion {
  private static String myVersion = "8122d1f99683";
  public static String getVersion(){
    return myVersion;
  }
}
