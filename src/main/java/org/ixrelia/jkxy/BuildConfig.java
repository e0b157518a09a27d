package org.ixrelia.jkxy;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
