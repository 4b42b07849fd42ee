// A plain stand-in for MIT App Inventor's runtime (the host that loads extensions), not the real one.
package com.google.appinventor.components.runtime;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * A screen. An app's screen extends it: $define creates its components as the designer says and
 * runs its start-up blocks, and dispatchEvent is its event blocks.
 */
public class Form extends Activity implements ComponentContainer {
  private LinearLayout layout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Far less setup than App Inventor's onCreate.
    super.onCreate(savedInstanceState);
    layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    setContentView(layout);
    $define();
  }

  /** Creates the screen's components; the app's screen overrides it. */
  protected void $define() {
  }

  /** Puts a visible component on the screen, below the ones before it, sharing the height. */
  void $add(AndroidViewComponent component) {
    // Splits the height equally; App Inventor's sizes each by its Width and Height.
    layout.addView(component.getView(),
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
  }

  /** Hands an event to the screen's blocks; the app's screen overrides it to handle events. */
  public void dispatchEvent(Component component, String eventName, Object... args) {
  }

  @Override
  public Form $form() {
    return this;
  }

  @Override
  public Activity $context() {
    return this;
  }
}
