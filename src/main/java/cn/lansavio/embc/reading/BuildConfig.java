package cn.lansavio.embc.reading;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "cn.lansavio.embc.reading";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavor_dev";
  public static final int VERSION_CODE = 1839;
  public static final String VERSION_NAME = "V1.8.39";
  public static final String DEFAULT_GAS_COM = "default.meter-service.example";

  public static final String NEW_GAS_COM = "new.meter-service.example";
  public static final String BIND_BASE_URL = "https://bind.meter-service.example/qrcode/";
  /**
   * 默认设置
   */
  public static final String HTTP = "http://";
  public static final String HTTPS = "https://";
  public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";
}
