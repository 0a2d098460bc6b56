package com.talrirel;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("false");
}
