package com.quavibex.kubermantra;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
