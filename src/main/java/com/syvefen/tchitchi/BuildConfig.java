package com.syvefen.tchitchi;

/** Автогенерируемый файл с параметрами сборки. Не редактировать. */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syvefen.tchitchi.phone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "phone";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "1.8.0";
}
