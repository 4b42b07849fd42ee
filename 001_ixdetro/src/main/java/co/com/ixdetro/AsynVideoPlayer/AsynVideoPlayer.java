/*
 * Plays a video inside a layout component the app passes in, as an App Inventor non-visible
 * extension. Create replaces that container's children with a VideoView that fills it, then runs a
 * task whose background step is empty; its onPostExecute, on the UI thread, attaches the
 * controller, the source and the listeners. The prepared MediaPlayer is kept in a field so Loop
 * and Volume can reach it. Both values are also stored, so they apply to any player prepared
 * later. Playback calls do nothing, and the getters return 0, until Create has made a view.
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

@DesignerComponent(
        category = ComponentCategory.EXTENSION,
        description = "",
        iconName = "https://icons.example/asynvideoplayer.png",
        version = AsynVideoPlayer.VERSION,
        nonVisible = true)

@SimpleObject(external = true)


public class AsynVideoPlayer extends AndroidNonvisibleComponent implements Component {


    private static final String LOG_TAG = "";
    public static final int VERSION = 1;

    private Context context;
    private Activity activity;
    /**
     * Used when Create runs before Source has been set; Source overwrites it.
     */
    private String VideoURL = "http://media.example/html5/videos/big_buck_bunny.mp4";
    private ProgressDialog pDialog;
    private ComponentContainer container;
    private VideoView videoview;
    private MediaController mediacontroller;

    /**
     * loop and volume hold the last values set; mPlayer stays null until a video is prepared and
     * is cleared each time a new source is loaded.
     */
    private boolean loop;
    private int volume = 100;
    private MediaPlayer mPlayer;

    public AsynVideoPlayer(ComponentContainer container){
        super(container.$form());

        this.container = container;

        context = container.$context();
        Log.d(LOG_TAG, "AsynVideoPlayer");
        // The cast requires the container's context to be an Activity, which Full and OnPrepared
        // then use for display metrics and UI-thread posting.
        activity = (Activity)context;

    }
    @SimpleFunction(
        description = ""
    )
    public void Create(AndroidViewComponent input){
        // Each call makes a new VideoView, and the field then points at it; removeAllViews below
        // drops the earlier one from the container.
        videoview = new VideoView(context);
        ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The component's view must be a ViewGroup or the cast throws; emptying it first lets the
        // video fill the container alone.
        ViewGroup horizontalarra = (ViewGroup) input.getView();
        horizontalarra.removeAllViews();
        horizontalarra.addView(videoview, fillParams);

        // Loading happens in onPostExecute, so the view is wired after the empty background step,
        // back on the UI thread.
        new StreamVideo().execute();
    }
    private class StreamVideo extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute (){
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void...params){

            return null;
        }
        @Override
        protected void onPostExecute(Void args){
            // Any exception while wiring the view is logged here rather than passed to the caller.
            try{
                // The view releases its old player when it loads, so none is kept until the new
                // one is prepared.
                mPlayer = null;
                MediaController mediacontroller = new MediaController(context);
                mediacontroller.setAnchorView(videoview);

                Uri video = Uri.parse(VideoURL);
                videoview.setMediaController(mediacontroller);
                videoview.setVideoURI(video);

                // Playback reaching its end fires the Completed event through this listener.
                videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

                    @Override
                    public void onCompletion(MediaPlayer mp){
                        Completed();
                    }
                });
                videoview.requestFocus();
                videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

                    @Override
                    public void onPrepared(MediaPlayer mp){

                        mPlayer = mp;
                        // The player only exists after preparation, so the Loop flag and Volume
                        // saved earlier are applied here.
                        mPlayer.setLooping(loop);
                        mPlayer.setVolume((float) volume / 100, (float) volume / 100);
                        OnPrepared();

                    }
                });
            } catch (Exception e){

                if (pDialog != null) {
                    pDialog.dismiss();
                }
                Log.e("Error", e.getMessage());
                e.printStackTrace();

            }
        }
    }
    @SimpleFunction(
        description = ""
    )
    public void Full(){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The cast needs the container passed to Create to give FrameLayout params, and videoview
        // must exist; otherwise this line throws. On a 1080×1920 display the view becomes 1080
        // wide and 1920 high.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)videoview.getLayoutParams();

        params.width  = metrics.widthPixels;
        params.height = metrics.heightPixels;
        params.leftMargin = 0;
        videoview.setLayoutParams(params);
    }

    @DesignerProperty(
        defaultValue = "",
        editorType = "asset"
    )
    @SimpleProperty(
        category = PropertyCategory.BEHAVIOR,
        description = "")
    public void Source(String path){

        // Before Create, only the URL is stored; afterwards a new task reloads the view, which
        // replaces mPlayer once the new video is prepared.
        VideoURL = path;

        if (videoview != null) {
            new StreamVideo().execute();
        }
    }

    @SimpleFunction(
            description = ""
    )
    public void Start(){
        // Start, Pause and Resume are skipped while no view exists, so calling them before Create
        // has no effect.
        if (videoview != null){
            videoview.start();
        }
    }

    @DesignerProperty(
            defaultValue = "False",
            editorType = "boolean"
    )

    @SimpleProperty
    public void Loop(boolean shouldLoop) {
        // Applied at once if a player exists; stored either way so the next onPrepared applies it
        // too.
        if (mPlayer != null) {
            mPlayer.setLooping(shouldLoop);
        }
        loop = shouldLoop;
    }

    @SimpleFunction(
            description = ""
    )
    public void Pause(){
        if (videoview != null){
            videoview.pause();
        }
    }

    @SimpleEvent(
        description = ""
    )
    public void OnPrepared(){
        // The dispatch is posted to the UI thread, so the app's event block runs there whichever
        // thread called this.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                EventDispatcher.dispatchEvent(AsynVideoPlayer.this, "OnPrepared");
            }
        });
    }

    @DesignerProperty(defaultValue = "50",
            editorType = "non_negative_float")
    @SimpleProperty(description = "Sets the volume to a number between 0 and 100. " +
            "Values less than 0 will be treated as 0, and values greater than 100 will be" +
            " treated as 100.")
    public void Volume(int vol) {
        // Clamped to 0–100, then scaled to the 0.0–1.0 range setVolume expects: 150 becomes 1.0,
        // 50 becomes 0.5, -5 becomes 0.0. The value is kept even without a player, so a player
        // prepared later still picks it up.
        volume = Math.min(Math.max(vol, 0), 100);
        if (mPlayer != null) {
            mPlayer.setVolume((float) volume / 100, (float) volume / 100);
        }
    }

    @SimpleFunction(
            description = ""
    )
    public void SeekTo(int ms){
        Log.i ("VideoPlayer", "Calling SeekTo");

        // Negative positions clamp to 0, so -500 seeks to the start; there is no upper clamp here.
        if (ms < 0){
        ms = 0;
    }
        if (videoview != null){
            videoview.seekTo(ms);
        }
    }

    @SimpleFunction(
        description = ""
    )
    public int GetDuration(){
         // Returns 0 before Create; after that, whatever VideoView reports, in milliseconds.
         return (videoview != null) ? videoview.getDuration() : 0;
    }

    @SimpleFunction(
            description = ""
    )
    public int GetCurrentPosition(){
        // The same null rule applies, with the position given in milliseconds.
        return (videoview != null) ? videoview.getCurrentPosition() : 0;
    }

    @SimpleFunction(
            description = ""
    )
    public void Resume(){
        if (videoview != null){
            videoview.resume();
        }
    }

    @SimpleEvent
    public void Completed() {
        // Raised by the completion listener with no arguments, on the thread that delivers that
        // callback.
        EventDispatcher.dispatchEvent(this, "Completed");
    }

}
