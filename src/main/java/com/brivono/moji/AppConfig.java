/*
 * Build constants naming the app id, build type, channel, debug flag and version.
 */
package com.brivono.moji;

public final class AppConfig {
  public static final String APPLICATION_ID = "com.brivono.moji";
  public static final String BUILD_TYPE = "release";
  public static final String CHANNEL = "gdt01";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
}
