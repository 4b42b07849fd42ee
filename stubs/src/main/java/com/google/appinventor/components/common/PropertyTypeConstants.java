// A plain stand-in for MIT App Inventor's runtime (the host that loads extensions), not the real one.
package com.google.appinventor.components.common;

public final class PropertyTypeConstants {
  /**
   * Only two of App Inventor's many type constants.
   */
  public static final String PROPERTY_TYPE_STRING = "string";
  public static final String PROPERTY_TYPE_NON_NEGATIVE_FLOAT = "non_negative_float";

  private PropertyTypeConstants() {
  }
}
