/*
 * Drives the example app end to end without a device. main passes its two arguments on as system
 * properties, runs this class's single test through JUnit and exits with 0 or 1. The test starts
 * Screen1 and taps the first picture and the first video. It waits until the player has been
 * pointed at the tapped file, fakes the player's prepared and completed callbacks, then renders
 * the window. settle stands in for passing time: it sleeps briefly for worker threads and then
 * advances the main looper.
 */
package co.com.ixdetro.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.VideoView;
import com.google.appinventor.components.runtime.HorizontalArrangement;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Runs Screen1 under Robolectric, playing the device's part and the user's fingers: the folder
 * named on the command line is the external storage root, the first cell of each grid is tapped,
 * the video is reported prepared and completed, and the screen is drawn to a PNG file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
  /** Arguments: the folder that stands for the external storage root, and the PNG file to write. */
  public static void main(String[] args) {
    // JUnit builds the test class itself and passes it no arguments, so the test reads these
    // properties instead.
    System.setProperty("example.storage", args[0]);
    System.setProperty("example.png", args[1]);
    Result result = JUnitCore.runClasses(Launcher.class);
    result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    // Set before Screen1 is built, so the galleries' Create lists folders under this root.
    ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("example.storage")).toAbsolutePath());
    Screen1 screen = Robolectric.buildActivity(Screen1.class).setup().get();
    settle();
    tapFirstCell(screen.HorizontalArrangement1);
    ShadowVideoView video = shadowOf((VideoView) box(screen.HorizontalArrangement3).getChildAt(0));
    // The player loads its default Source at Create; that URI is recorded so the tapped video's
    // reload can be told apart from it.
    waitFor(() -> video.getVideoURIString() != null);
    String loaded = video.getVideoURIString();
    tapFirstCell(screen.HorizontalArrangement2);
    // The video tap makes Screen1 call Source with the tapped path; the URI changes once that
    // reload has run.
    waitFor(() -> !loaded.equals(video.getVideoURIString()));
    MediaPlayer player = new MediaPlayer();
    // A fresh MediaPlayer stands in for the one the VideoView would have prepared; it goes to both
    // listeners.
    video.getOnPreparedListener().onPrepared(player);
    settle();
    video.getOnCompletionListener().onCompletion(player);
    // Fifty settles give about half a second of sleep and one second of looper time for thumbnails
    // and event handlers to finish.
    for (int i = 0; i < 50; i++) {
      settle();
    }
    View window = screen.getWindow().getDecorView();
    Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    // The first frame starts the thumbnails' fade-in; a later frame shows them.
    window.draw(new Canvas(picture));
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    window.draw(new Canvas(picture));
    File png = new File(System.getProperty("example.png"));
    try (FileOutputStream out = new FileOutputStream(png)) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen1 drawn to " + png);
  }

  private static ViewGroup box(HorizontalArrangement arrangement) {
    return (ViewGroup) arrangement.getView();
  }

  private static void tapFirstCell(HorizontalArrangement arrangement) {
    GridView grid = (GridView) ((ViewGroup) box(arrangement).getChildAt(0)).getChildAt(0);
    // Passes the cell's view and id, as a real tap on the first cell would.
    grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
    settle();
  }

  /** Lets time pass, five seconds at most, until the condition holds. */
  private static void waitFor(BooleanSupplier condition) {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      settle();
    }
  }

  /** Lets background work finish and the main looper run, as time passes on a device. */
  private static void settle() {
    try {
      // The real sleep lets worker threads, such as thumbnail decoding, make progress; the looper
      // then moves 20 ms.
      Thread.sleep(10);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
  }
}
