package co.com.ixdetro;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;

/** A screen whose event blocks write down each event that reaches them. */
public class Screen extends Form {
  public final List<String> events = new ArrayList<>();

  public static Screen start() {
    return Robolectric.buildActivity(Screen.class).setup().get();
  }

  @Override
  public void dispatchEvent(Component component, String eventName, Object... args) {
    events.add(eventName + Arrays.toString(args));
  }
}
