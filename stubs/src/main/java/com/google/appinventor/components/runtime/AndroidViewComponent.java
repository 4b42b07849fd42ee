// A plain stand-in for MIT App Inventor's runtime (the host that loads extensions), not the real one.
package com.google.appinventor.components.runtime;

import android.view.View;

/** A component that shows a view on the screen. */
public abstract class AndroidViewComponent implements Component {
  /**
   * App Inventor's also has Width, Height and Visible.
   */
  public abstract View getView();
}
