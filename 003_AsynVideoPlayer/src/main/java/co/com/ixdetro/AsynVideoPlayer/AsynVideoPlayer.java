/*
 * Plays a video inside an arrangement supplied by the app, as a non-visible App Inventor
 * extension. Create fills that arrangement with a VideoView and starts a StreamVideo task. The
 * task's onPostExecute attaches a media controller, loads the stored source and registers the
 * completion and prepared listeners. The prepared listener keeps the MediaPlayer and applies the
 * stored loop and volume; Loop and Volume also set them directly once a player exists. Playback
 * controls act on the VideoView and do nothing until Create has run, and Source reloads the video
 * only after Create.
 */
package co.com.ixdetro.AsynVideoPlayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;

@DesignerComponent(version = AsynVideoPlayer.VERSION,
		description = "",
		category = ComponentCategory.EXTENSION,
		nonVisible = true,
		iconName = "https://files.example/asynvideoplayer-icon.png")
@SimpleObject(external = true)
public class AsynVideoPlayer extends AndroidNonvisibleComponent implements
		Component {

	public static final int VERSION = 1;
	private static final String LOG_TAG = "";
    private ProgressDialog pDialog;
    /**
     * Null until Create runs; every playback method checks it, so calls made earlier are ignored.
     */
    private VideoView videoview;
    private MediaController mediacontroller;
    // video url
    private String VideoURL = "http://www.quirksmode.org/html5/videos/big_buck_bunny.mp4";
    private Activity activity;
    private ComponentContainer container;
    private Context context;
	/**
	 * Set only by the prepared listener and cleared when a new source loads; Loop and Volume test
	 * it to decide whether to apply a value now or leave it for the listener.
	 */
	private MediaPlayer mPlayer;
	private boolean loop;
	/**
	 * A percentage in 0..100, divided by 100 when applied, so 100 means full gain on both
	 * channels.
	 */
	private int volume = 100;

    public AsynVideoPlayer(ComponentContainer container) {
    	super(container.$form());
    	this.container = container;
    	context = container.$context();
    	Log.d(LOG_TAG, "AsynVideoPlayer");
    	// The cast requires the form's context to be an Activity; Full uses it for the display
    	// size and OnPrepared for the UI thread.
    	activity=(Activity) context;
    }
    @SimpleFunction(description = "")
    public void Create(final AndroidViewComponent input) {
        videoview = new VideoView(context);
        ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The component's view must be a ViewGroup; its children are removed so the VideoView is
        // the only child and fills it.
        ViewGroup horizontalarra = (ViewGroup)input.getView();
        horizontalarra.removeAllViews();
        horizontalarra.addView(videoview, fillParams);
        // The loading steps run in onPostExecute, which AsyncTask calls on the UI thread after the
        // background step, so the view is only touched from that thread.
        new StreamVideo().execute();

    }
    @SimpleFunction(description = "")
    public void Full(){
    	DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Sizes the view to the display's pixels, for example 1080 by 1920 on such a screen; the
        // cast needs the view to carry FrameLayout parameters.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoview.getLayoutParams();
        params.width =  metrics.widthPixels;
        params.height = metrics.heightPixels;
        params.leftMargin = 0;
        videoview.setLayoutParams(params);
    }
    @DesignerProperty(editorType = "asset", defaultValue = "")
    @SimpleProperty(description = "", category = PropertyCategory.BEHAVIOR)
    public void Source(String path) {
        VideoURL = path;
        // Before Create there is no view, so the path is only stored and Create's task later loads
        // it.
        if(videoview != null) {
            new StreamVideo().execute();
        }
    }

    /**
     * Async Task to get and send to vidoeview
     * */

    private class StreamVideo extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Nothing is fetched here; all loading is done by the view in onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            try {

            // The view releases its old player when it loads, so none is kept until the new one is
            // prepared.
            mPlayer = null;
            // A new controller anchored to the view gives on-screen play, pause and seek controls
            // for each loaded source.
            MediaController mediacontroller = new MediaController(context);
            mediacontroller.setAnchorView(videoview);

            // Get the URL from String VideoURL
            Uri video = Uri.parse(VideoURL);
            videoview.setMediaController(mediacontroller);
            videoview.setVideoURI(video);


                // Routes the end of playback to the Completed event.
                videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Completed();
                    }
                });

                videoview.requestFocus();

                // The MediaPlayer exists only from here on; the Loop flag and volume stored earlier
                // are applied here.
                videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // Keep the player and report that the video is prepared
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer = mp;
                        mPlayer.setLooping(loop);
                        mPlayer.setVolume(volume/100f, volume/100f);

                        OnPrepared();

                    }
                });

            } catch (Exception e) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                // Any failure while loading is logged and swallowed, so no listeners are set and
                // neither event fires for this source.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

        }

    }
    @SimpleFunction(description = "")
    public void Start() {
        if(videoview != null) {
            videoview.start();
        }
    }

    @SimpleFunction(description = "")
    public void Pause() {
        if(videoview != null) {
            videoview.pause();
        }
    }
    @SimpleFunction(description = "")
    public void Resume() {
        if(videoview != null) {
            videoview.resume();
        }
    }
    @SimpleEvent(description = "")
    public void OnPrepared() {
        // Posted to the UI thread so the event reaches the app's blocks on that thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                EventDispatcher.dispatchEvent(AsynVideoPlayer.this, "OnPrepared");
            }
        });
    }
	
	@DesignerProperty(editorType = "boolean", defaultValue = "False")
	@SimpleProperty
	public void Loop(boolean shouldLoop) {
		// Before the video is prepared, only the loop field is updated; the prepared listener
		// applies it.
		if (mPlayer != null) {
			mPlayer.setLooping(shouldLoop);
		}
		this.loop = shouldLoop;
	}

	@DesignerProperty(editorType = "non_negative_float", defaultValue = "50")
	@SimpleProperty(description = "Sets the volume to a number between 0 and 100. " +
			"Values less than 0 will be treated as 0, and values greater than 100 will " +
			"be treated as 100.")
	public void Volume(int vol) {
		// Clamped to 0..100 and scaled to 0.0..1.0 on both channels. For example, 50 gives 0.5, -3
		// gives 0, and 250 gives 1.0. The value is stored for a player prepared later.
		vol = Math.max(vol, 0);
		vol = Math.min(vol, 100);
		volume = vol;
		if (mPlayer != null) mPlayer.setVolume(vol/100f, vol/100f);
	}
    @SimpleFunction(description = "")
	public void SeekTo(int ms) {
		Log.i("VideoPlayer", "Calling SeekTo");
		// Negative positions are clamped, so -500 seeks to the start.
		if (ms < 0) ms = 0;
		if (videoview != null) videoview.seekTo(ms);

	}
    @SimpleFunction(description = "")
	public int GetDuration() {
		int duration=0;
		// Returns 0 when Create has not run; otherwise the view's own value is passed through
		// unchanged.
		if (videoview != null) duration= videoview.getDuration();
		return duration;
	}
    @SimpleFunction(description = "")
	public int GetCurrentPosition() {
		int cp=0;
		if (videoview != null) {
			// Same rule as GetDuration: 0 until a view exists.
			cp = videoview.getCurrentPosition();
		}
		return cp;
	}
    @SimpleEvent()
	public void Completed() {
		// Raised from the completion listener and dispatched directly, without posting to the UI
		// thread as OnPrepared does.
		EventDispatcher.dispatchEvent(this, "Completed");
	}
}
