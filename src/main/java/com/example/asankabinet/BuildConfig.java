package com.example.asankabinet;

public final class BuildConfig {
  public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID";
  public static final String API_BASE_URL = "https://www.backend.example/apiasankabinet/";
  public static final String FIREBASE_PROJECT_ID = "";
  public static final String FIREBASE_SENDER_ID = "YOUR_FIREBASE_SENDER_ID";
  public static final String FIREBASE_API_KEY = "";
  public static final String FIREBASE_APP_ID = "";
  public static final String APPLICATION_ID = "com.example.asankabinet";
  public static final int VERSION_CODE = 29;
  public static final String VERSION_NAME = "5.0-bazaar";
  public static final String BUILD_TYPE = "release";
  public static final String DISTRIBUTION_CHANNEL = "bazaar";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "bazaar";
}
