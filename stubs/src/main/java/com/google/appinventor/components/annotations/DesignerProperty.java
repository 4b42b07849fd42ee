// A plain stand-in for MIT App Inventor's runtime (the host that loads extensions), not the real one.
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.common.PropertyTypeConstants;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DesignerProperty {
  String PROPERTY_TYPE_STRING = PropertyTypeConstants.PROPERTY_TYPE_STRING;
  String PROPERTY_TYPE_NON_NEGATIVE_FLOAT = PropertyTypeConstants.PROPERTY_TYPE_NON_NEGATIVE_FLOAT;

  /**
   * Both required here; App Inventor's gives each a default.
   */
  String editorType();
  String defaultValue();
}
