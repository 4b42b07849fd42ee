// A plain stand-in for MIT App Inventor's runtime (the host that loads extensions), not the real one.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** What components are created in: the screen, its Form, and its Activity. */
public interface ComponentContainer {
  /**
   * App Inventor's also declares $add and child sizing.
   */
  Form $form();

  Activity $context();
}
