// A plain stand-in for MIT App Inventor's runtime (the host that loads extensions), not the real one.
package com.google.appinventor.components.runtime.util;

import java.util.ArrayList;
import java.util.Arrays;

/** A list as the blocks see it. */
public class YailList extends ArrayList<Object> {
  private YailList(Object[] items) {
    // Stores only the items; App Inventor's list also keeps a leading header.
    super(Arrays.asList(items));
  }

  /** A list of the array's items, in order. */
  public static YailList makeList(Object[] items) {
    return new YailList(items);
  }
}
