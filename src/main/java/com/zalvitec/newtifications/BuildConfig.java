package com.zalvitec.newtifications;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvitec.newtifications";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "producaoFlavor";
  public static final int VERSION_CODE = 52;
  public static final String VERSION_NAME = "2.5.3";
}
