// A plain stand-in for MIT App Inventor's runtime (the host that loads extensions), not the real one.
package com.google.appinventor.components.runtime;

/** The screen as the companion app runs it while a project is being built. */
public class ReplForm extends Form {
}
