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

/**
 * A component that provides a more advanced streaming video player
 * compared to the simple player. This player can react to a range
 * of events like pause, resume and completion.
 */
@DesignerComponent(
    version = AsynVideoPlayer.VERSION,
    nonVisible = true,
    category = ComponentCategory.EXTENSION,
    description = "",
    iconName = "https://icons.example/asynvideoplayer.png")
@SimpleObject(external = true)
public class AsynVideoPlayer extends AndroidNonvisibleComponent 
    implements Component
{

  /**
   * Component's version.
   */
	public static final int VERSION = 1;

	private VideoView videoview;
	private ProgressDialog pDialog;
	private MediaController mediacontroller;
	private Context context;
	private Activity activity;

  /**
   * Constant tag for log messages.
   */
	private static final String LOG_TAG = "";
	private ComponentContainer container;
	
	/**
   * Path or URL to the video being streamed.
   */
	private String VideoURL = "http://media.example/html5/videos/big_buck_bunny.mp4";
	private MediaPlayer mPlayer;
	private boolean loop;
	private int normalizedVolume = 100;
	

  /**
   * Create a new `AsyncVideoPlayer` component.
   */
	public AsynVideoPlayer(ComponentContainer container) {
		super(container.$form());
		this.container = container;
		this.context = container.$context();
		Log.d(LOG_TAG, "AsynVideoPlayer");
		// Requires the form's context to be an Activity; it is needed for runOnUiThread and for
		// reading the display size in Full.
		activity = (Activity) context;
	}
	
  /**
   * Creates the videoview and the ui to be show at the screen
   *
   * @param input
   *          the arrangement whose view will hold the video view
   */
	@SimpleFunction(description = "")
	public void Create(AndroidViewComponent input) {
      this.videoview = new VideoView(context);
      ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			// The arrangement's view must be a ViewGroup. All its children are removed, so each
			// Create replaces any earlier player view.
			ViewGroup horizontalarra = (ViewGroup) input.getView();
			horizontalarra.removeAllViews();            
			horizontalarra.addView(this.videoview, fillParams);
			// Starts the load only after the view is attached. doInBackground does nothing, so the
			// only work happens in onPostExecute, which AsyncTask runs on the UI thread where the
			// VideoView may be touched.
			new StreamVideo().execute();
	}
	
	 /**
   * Sets the component to full screen mode.
   *
   * @internaldoc
   * Resizes the video view to the size of the display.
   */
	@SimpleFunction(description = "")
	public void Full() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		FrameLayout.LayoutParams parms;
		// Requires Create to have run first. The cast holds only when the holder gives the view
		// FrameLayout params.
		parms = (FrameLayout.LayoutParams) this.videoview.getLayoutParams();
		parms.width = dm.widthPixels;
		parms.height = dm.heightPixels;
		parms.leftMargin = 0;
		this.videoview.setLayoutParams(parms);
	}
	
	/**
   * Sets the source url.
   *
   * @internaldoc 
   * Reloads the new VideoURI if the video view has been created. 
   */
	@DesignerProperty(defaultValue = "", editorType = "asset")
	@SimpleProperty(category = PropertyCategory.BEHAVIOR, description = "")		
	public void Source(String videoURL) {		  
		// Before Create this only stores the URL, and Create later loads it. Afterwards it reloads
		// the view with the new source.
		VideoURL = videoURL;
		if (videoview != null) 
		{
		  new StreamVideo().execute();
		}
	}
	
	 /**
   * Starts the video player. 
   *
   * @internaldoc 
   * Starts the player only if it has already been initialized.
   */
	@SimpleFunction(description = "")
	public void Start() {
		if (videoview != null) {
		  videoview.start();
		}
	}
	
	/**
   * Sets the loop mode whether to loop or not to loop.
   *
   * @param shouldLoop
   *          pass true if you want to loop, false otherwise
   *
   * @internaldoc 
   * Sets the looping mode if the player has been initialized.
   */
	@DesignerProperty(defaultValue = "False", editorType = "boolean")
	@SimpleProperty
	public void Loop(boolean shouldLoop) {
		// Takes effect at once only when a prepared player exists. The flag is stored either way.
		if(this.mPlayer!=null){
			this.mPlayer.setLooping(shouldLoop);
		}
		this.loop = shouldLoop;
	}
	
	 /**
   * Pauses the player if playing.
   *
   * @internaldoc 
   * Calls the VideoView pause method.
   */
	@SimpleFunction(description = "")
	public void Pause() {
		if (videoview != null) 
		{
		  videoview.pause();
		}
	}
	
	 /**
   * Method called when the player has been prepared and is ready to 
   * start playing.
   *
   * @internaldoc 
   * Executed from the video view's OnPreparedListener.
   */
	@SimpleEvent(description = "")
	public void OnPrepared(){
	  // Posts the dispatch to the UI thread so event handlers run there.
	  activity.runOnUiThread(new Runnable() {
	     public void run() 
	    { EventDispatcher.dispatchEvent(AsynVideoPlayer.this, "OnPrepared"); } });
	}
	
	
	/**
   * Sets the volume level, a value between 0 and 100.
   *
   * @param vol
   *          the volume to set
   *
   * @internaldoc
   * If the player has been initialized sets a volume between 0 and 100.
   */
	@SimpleProperty(description = "Sets the volume to a number between 0 and 100. "
        + "Values less than 0 will be treated as 0, and values "
        + "greater than 100 will be treated as 100.")
	@DesignerProperty(defaultValue = "50", editorType = "non_negative_float")
	public void Volume(int vol) {
		// Clamps to 0..100 and scales to the player's 0.0..1.0 range: 50 gives 0.5f, 150 gives
		// 1.0f, and -5 gives 0.0f. The float divisor keeps 50/100 from truncating to 0. Before
		// preparation the value is only stored, and the prepared listener applies it.
		normalizedVolume = Math.min(Math.max(vol, 0), 100);
		if(this.mPlayer != null)
		{
			this.mPlayer.setVolume(normalizedVolume/100f, normalizedVolume/100f);
		}
	  }
	
	
	/**
   * Moves the playback of the video to the given position.
   *
   * @param ms
   *          position in milliseconds
   *
   * @internaldoc 
   * Calls the VideoView seekTo method.
   */
	@SimpleFunction(description = "")
	public void SeekTo(int ms) {
		Log.i("VideoPlayer", "Calling SeekTo");
		// Negative positions are clamped to the start of the video.
		if (ms < 0) {
			ms = 0;
		}
		if (videoview != null) 
		{
		  videoview.seekTo(ms);
		}
	}
	
	 /**
   * Returns the total lenght of the loaded video in milliseconds.
   *
   * @internaldoc 
   * Calls the VideoView native getDuration method.
   */
	@SimpleFunction(description = "")
	public int GetDuration() {
		if (videoview != null) 
		{
		  return videoview.getDuration();
		}
		// Returns 0 when no view has been created.
		return 0;
	}
	
	 /**
   * Returns the total lenght of the video played in milliseconds.
   *
   * @internaldoc 
   * Calls the VideoView native method getCurrentPosition.
   */
	@SimpleFunction(description = "")
	public int GetCurrentPosition() {
		if (videoview != null) 
		{
		  return videoview.getCurrentPosition();
		}
		// Returns 0 when no view has been created.
		return 0;
	}
	
	
  @SimpleFunction(description = "")
	public void Resume() {
		if (videoview != null) 
		{
		  videoview.resume();
		}
	}
	
	/**
   * Loads the video source into the video view and registers its listeners.
   */
	private class StreamVideo extends AsyncTask<Void, Void, Void> {
		
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		protected void onPostExecute(Void args) {
			try {

        this.loadVideoPlayer();				

			} catch (Exception e) {

      	// Closes the dialog if one is showing, so a failed load does not leave it on screen.
      	if (pDialog != null) {
      		pDialog.dismiss();
      	}
        Log.e("Error", e.getMessage());
        e.printStackTrace();

			}
		}
		
		private void loadVideoPlayer() {
			// The view releases its old player when it loads, so none is kept until the new one is
			// prepared.
			mPlayer = null;
			// Each load builds a fresh controller anchored to the current view.
			MediaController mediacontroller = new MediaController(context);
			mediacontroller.setAnchorView(videoview);
			// Get the URL for the video 
			Uri video = Uri.parse(VideoURL);
			
			// Set the video player and request focus
			videoview.setMediaController(mediacontroller);
			videoview.setVideoURI(video);
			videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Runs when the video playback has been completed
					Completed();
				}
			});
			
			videoview.requestFocus();
						
			// Keep the prepared player and fire the OnPrepared event
			videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Keeps the prepared player so that Volume and Loop can reach it, and applies
					// the Loop flag and volume stored before it was prepared.
					mPlayer = mp;
					mPlayer.setLooping(loop);
					mPlayer.setVolume(normalizedVolume/100f, normalizedVolume/100f);
					
					OnPrepared();
					
				}
			});
		
		}
}

	/**
   * Fired when the video has finished playing.
   */
	@SimpleEvent
	public void Completed() {
	  EventDispatcher.dispatchEvent(this, "Completed");
	}	
	
}
