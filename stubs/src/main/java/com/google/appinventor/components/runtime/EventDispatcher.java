// A plain stand-in for MIT App Inventor's runtime (the host that loads extensions), not the real one.
package com.google.appinventor.components.runtime;

/** Hands the events that components raise to the screen that holds them. */
public final class EventDispatcher {
  private EventDispatcher() {
  }

  /**
   * Only nonvisible components; App Inventor's accepts any and returns a boolean.
   */
  public static void dispatchEvent(Component component, String eventName, Object... args) {
    ((AndroidNonvisibleComponent) component).form.dispatchEvent(component, eventName, args);
  }
}
