// A plain stand-in for MIT App Inventor's runtime (the host that loads extensions), not the real one.
package com.google.appinventor.components.runtime;

import android.view.View;
import android.widget.FrameLayout;

/** An arrangement on the screen that holds other views; its view is a frame. */
public class HorizontalArrangement extends AndroidViewComponent {
  private final FrameLayout view;

  public HorizontalArrangement(ComponentContainer container) {
    view = new FrameLayout(container.$context());
    // Adds itself to the form; App Inventor adds arrangements to the given container.
    container.$form().$add(this);
  }

  @Override
  public View getView() {
    return view;
  }
}
