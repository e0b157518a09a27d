/*
 * Exposes the app's custom message permission name as a constant string.
 */
package org.ixrelia.jkxy;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="org.ixrelia.jkxy.permission.JPUSH_MESSAGE";
  }
}
