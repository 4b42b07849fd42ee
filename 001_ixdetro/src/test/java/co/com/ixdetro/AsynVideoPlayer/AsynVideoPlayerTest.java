/*
 * Checks AsynVideoPlayer under Robolectric by driving a real VideoView through its shadow. Each
 * test builds a Screen and an arrangement and lets Create place the video. It then plays the
 * platform's part by calling the view's prepared and completion listeners with its own
 * MediaPlayer. Settings given before Create, or before a player is prepared, are expected to be
 * kept and applied later. Events are read back from Screen.events.
 */
package co.com.ixdetro.AsynVideoPlayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;
import co.com.ixdetro.Screen;
import com.google.appinventor.components.runtime.HorizontalArrangement;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class AsynVideoPlayerTest {
  private Screen screen;
  private HorizontalArrangement arrangement;
  private ViewGroup box;
  private AsynVideoPlayer player;
  /**
   * The player handed to the prepared listener; the loop and volume checks read it back through
   * its shadow.
   */
  private final MediaPlayer mp = new MediaPlayer();

  @Before
  public void setUp() {
    // Makes any AsyncTask run inline on the calling thread, so background work the player starts
    // is done by the time the main looper is idled.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    screen = Screen.start();
    arrangement = new HorizontalArrangement(screen);
    box = (ViewGroup) arrangement.getView();
    // A placeholder child, so the first test can show that Create leaves the VideoView as the
    // arrangement's only child.
    box.addView(new View(screen));
    player = new AsynVideoPlayer(screen);
  }

  private ShadowVideoView create() {
    player.Create(arrangement);
    // Runs the work posted to the main thread; the VideoView is looked up only after that.
    shadowOf(getMainLooper()).idle();
    return shadowOf((VideoView) box.getChildAt(0));
  }

  private ShadowVideoView prepared() {
    ShadowVideoView video = create();
    // Stands in for the platform reporting the video ready, passing mp as its MediaPlayer.
    video.getOnPreparedListener().onPrepared(mp);
    return video;
  }

  @Test
  public void createPutsTheVideoAloneInTheArrangementAndLoadsTheSource() {
    ShadowVideoView video = create();
    assertEquals(1, box.getChildCount());
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, box.getChildAt(0).getLayoutParams().width);
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, box.getChildAt(0).getLayoutParams().height);
    // 003's default Source differs; its pom names it.
    assertEquals(System.getProperty("player.source", "http://media.example/html5/videos/big_buck_bunny.mp4"),
        video.getVideoURIString());
    assertNotNull(video.getOnPreparedListener());
    assertNotNull(video.getOnCompletionListener());
  }

  @Test
  public void sourceIsStoredBeforeCreateAndReloadsAfterIt() {
    player.Source("file:///sdcard/a.mp4");
    // Source before Create leaves the box untouched: the placeholder is still its only child.
    assertEquals(1, box.getChildCount());
    ShadowVideoView video = create();
    assertEquals("file:///sdcard/a.mp4", video.getVideoURIString());
    player.Source("file:///sdcard/b.mp4");
    // The reload that Source starts after Create is seen only once the main looper has run.
    shadowOf(getMainLooper()).idle();
    assertEquals("file:///sdcard/b.mp4", video.getVideoURIString());
  }

  @Test
  public void startPauseAndResumeActOnTheViewAndNothingBeforeCreate() {
    // With no view yet, these three calls must return without throwing and change nothing.
    player.Start();
    player.Pause();
    player.Resume();
    ShadowVideoView video = create();
    player.Start();
    assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    player.Pause();
    assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
    player.Resume();
    assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
  }

  @Test
  public void seekToMovesTheViewAndNegativeGoesAsZero() {
    create();
    player.SeekTo(1500);
    assertEquals(1500, player.GetCurrentPosition());
    // A negative position is expected to be taken as 0, not passed on.
    player.SeekTo(-20);
    assertEquals(0, player.GetCurrentPosition());
  }

  @Test
  public void durationAndPositionAreZeroBeforeCreateAndTheViewsAfter() {
    // Before Create the seek is dropped and both getters give 0, since there is no view to ask.
    player.SeekTo(700);
    assertEquals(0, player.GetDuration());
    assertEquals(0, player.GetCurrentPosition());
    // The shadow's duration stands in for the loaded video's length; the getters must read the
    // view.
    create().setDuration(9000);
    player.SeekTo(700);
    assertEquals(9000, player.GetDuration());
    assertEquals(700, player.GetCurrentPosition());
  }

  @Test
  public void loopSetBeforePreparedReachesThePlayerAndAfterAtOnce() {
    // Loop set before any player exists must be kept and applied when onPrepared hands one over.
    player.Loop(true);
    prepared();
    assertTrue(mp.isLooping());
    player.Loop(false);
    assertFalse(mp.isLooping());
  }

  @Test
  public void volumeIsClampedScaledAndKeptForAPlayerPreparedLater() {
    // Volume is on a 0 to 100 scale and is divided by 100: 30 gives 0.3 on both channels.
    player.Volume(30);
    prepared();
    assertEquals(0.3f, shadowOf(mp).getLeftVolume(), 0f);
    player.Volume(50);
    assertEquals(0.5f, shadowOf(mp).getLeftVolume(), 0f);
    assertEquals(0.5f, shadowOf(mp).getRightVolume(), 0f);
    // Out-of-range values are clamped first: 150 gives 1 and -5 gives 0.
    player.Volume(150);
    assertEquals(1f, shadowOf(mp).getLeftVolume(), 0f);
    player.Volume(-5);
    assertEquals(0f, shadowOf(mp).getRightVolume(), 0f);
  }

  @Test
  public void loopAndVolumeAfterAReloadWaitForTheNewPlayer() {
    ShadowVideoView video = prepared();
    player.Source("file:///sdcard/b.mp4");
    shadowOf(getMainLooper()).idle();
    // EMULATE makes calls on the released mp throw, so this test fails if Loop or Volume still
    // reach the old player after the reload.
    shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    mp.release();
    player.Loop(true);
    player.Volume(20);
    MediaPlayer next = new MediaPlayer();
    // The reloaded video's new player must receive both values that were kept meanwhile.
    video.getOnPreparedListener().onPrepared(next);
    assertTrue(next.isLooping());
    assertEquals(0.2f, shadowOf(next).getLeftVolume(), 0f);
  }

  @Test
  public void fullSizesTheViewToTheDisplay() {
    create();
    player.Full();
    // Full must size the view to the display's full pixel size, not to the arrangement.
    DisplayMetrics metrics = new DisplayMetrics();
    screen.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    ViewGroup.LayoutParams params = box.getChildAt(0).getLayoutParams();
    assertEquals(metrics.widthPixels, params.width);
    assertEquals(metrics.heightPixels, params.height);
  }

  @Test
  public void preparedAndCompletedReachTheScreen() {
    ShadowVideoView video = prepared();
    // Idles between the two callbacks so anything the prepared handler posts has run before
    // completion is reported; both events carry no arguments.
    shadowOf(getMainLooper()).idle();
    video.getOnCompletionListener().onCompletion(mp);
    assertEquals(Arrays.asList("OnPrepared[]", "Completed[]"), screen.events);
  }
}
