/*
 * Wires two galleries and a player the way a generated App Inventor screen would. $define creates
 * them and sets their properties, then runs Initialize, which calls Create on each so those
 * settings are applied, and prints what the galleries report. dispatchEvent tells events apart by
 * the component that raised them. A video tap loads the tapped file into the player and starts it,
 * and the player's own events print its duration and position.
 */
package co.com.ixdetro.example;

import co.com.ixdetro.AsynVideoPlayer.AsynVideoPlayer;
import co.com.ixdetro.GaleryPath.GaleryPath;
import co.com.ixdetro.GaleryVideoPath.GaleryVideoPath;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HorizontalArrangement;

/**
 * An app's screen, built as App Inventor builds it from the designer and the blocks: three
 * arrangements, one above the other, for a grid of pictures, a grid of videos and a player.
 */
public class Screen1 extends Form {
  HorizontalArrangement HorizontalArrangement1;
  HorizontalArrangement HorizontalArrangement2;
  HorizontalArrangement HorizontalArrangement3;
  GaleryPath GaleryPath1;
  GaleryVideoPath GaleryVideoPath1;
  AsynVideoPlayer AsynVideoPlayer1;

  @Override
  protected void $define() {
    HorizontalArrangement1 = new HorizontalArrangement(this);
    HorizontalArrangement2 = new HorizontalArrangement(this);
    HorizontalArrangement3 = new HorizontalArrangement(this);
    GaleryPath1 = new GaleryPath(this);
    // Folder, columns and padding must be set before Create, which reads them only when it runs.
    GaleryPath1.Folder("Pictures");
    GaleryPath1.NumberColumns(3);
    GaleryPath1.Panding(2);
    GaleryVideoPath1 = new GaleryVideoPath(this);
    GaleryVideoPath1.Folder("Movies");
    GaleryVideoPath1.NumberColumns(3);
    GaleryVideoPath1.Panding(2);
    AsynVideoPlayer1 = new AsynVideoPlayer(this);
    // Loop and volume are kept by the player and applied once a video is prepared.
    AsynVideoPlayer1.Loop(true);
    AsynVideoPlayer1.Volume(50);
    // Must come last: Create reads the properties set above and needs all the fields assigned.
    Initialize();
  }

  /** The blocks of "when Screen1.Initialize". */
  private void Initialize() {
    GaleryPath1.Create(HorizontalArrangement1);
    GaleryVideoPath1.Create(HorizontalArrangement2);
    AsynVideoPlayer1.Create(HorizontalArrangement3);
    System.out.println("FolderPath: " + GaleryPath1.FolderPath());
    System.out.println("GaleryPath1 Pictures: " + GaleryPath1.GetListPath("Pictures"));
    // Counts the grid Create just built, not the listing printed on the line before.
    System.out.println("GaleryPath1 GetCount: " + GaleryPath1.GetCount());
    System.out.println("GaleryPath1 IsEmptyLayout: " + GaleryPath1.IsEmptyLayout());
    System.out.println("GaleryVideoPath1 Movies: " + GaleryVideoPath1.GetListPath("Movies"));
    System.out.println("GaleryVideoPath1 GetCount: " + GaleryVideoPath1.GetCount());
    System.out.println("GaleryVideoPath1 IsEmptyLayout: " + GaleryVideoPath1.IsEmptyLayout());
  }

  /** The event blocks. */
  @Override
  public void dispatchEvent(Component component, String eventName, Object... args) {
    // Components are compared by identity, so each field's events go to its own branch.
    if (component == GaleryPath1 && eventName.equals("OnClick")) {
      System.out.println("GaleryPath1.OnClick: " + args[0] + " " + args[1]);
    } else if (component == GaleryVideoPath1 && eventName.equals("OnClick")) {
      System.out.println("GaleryVideoPath1.OnClick: " + args[0] + " " + args[1]);
      // args[0] is the tapped file's absolute path and args[1] its bare name; Source after Create
      // reloads the view.
      AsynVideoPlayer1.Source((String) args[0]);
      AsynVideoPlayer1.Start();
    } else if (component == AsynVideoPlayer1) {
      System.out.println("AsynVideoPlayer1." + eventName + ": duration "
          + AsynVideoPlayer1.GetDuration() + " position " + AsynVideoPlayer1.GetCurrentPosition());
    }
  }
}
