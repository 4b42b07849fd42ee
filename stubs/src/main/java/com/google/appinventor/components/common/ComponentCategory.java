// A plain stand-in for MIT App Inventor's runtime (the host that loads extensions), not the real one.
package com.google.appinventor.components.common;

public enum ComponentCategory {
  /**
   * App Inventor's has many more categories.
   */
  EXTENSION
}
