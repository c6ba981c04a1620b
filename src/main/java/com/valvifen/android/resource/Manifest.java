/*
 * Holds the name of the app's custom SENDMESSAGE permission as a constant.
 */
package com.valvifen.android.resource;

public final class Manifest {
  public static final class permission {
    public static final String SENDMESSAGE = "com.valvifen.android.resource.permission.SENDMESSAGE";
  }
}
