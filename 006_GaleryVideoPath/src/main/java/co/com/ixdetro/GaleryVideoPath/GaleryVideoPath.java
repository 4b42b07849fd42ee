/*
 * Lists the .mp4 files in a folder under the external storage root and shows them as a tappable
 * thumbnail grid inside an App Inventor HorizontalArrangement. The designer properties Folder,
 * NumberColumns and Panding only store values. Create reads those values, scans the folder through
 * createGridItems and VideoFileFilter, wraps the result in CustomGridAdapter, and replaces the
 * arrangement's children with a GridView. Each cell is a CustomAdapterView sized from the screen
 * width captured in the constructor, and Glide loads its image from the Uri built by getUri. A tap
 * raises OnClick with the full path and the file name.
 */
package co.com.ixdetro.GaleryVideoPath;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.HorizontalArrangement;
import com.google.appinventor.components.runtime.ReplForm;
import com.google.appinventor.components.runtime.util.YailList;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

@DesignerComponent(version = GaleryVideoPath.VERSION,
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        description = "",
        iconName = "https://drive.google.com/uc?export=download&id=YOUR_ICON_FILE_ID")

@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.INTERNET," +
        "android.permission.WRITE_EXTERNAL_STORAGE," +
        "android.permission.READ_EXTERNAL_STORAGE")

public class GaleryVideoPath extends AndroidNonvisibleComponent implements Component {
    public static final int VERSION = 1;


    private static final String LOG_TAG = "";
    //Componet is Runing on the Repl or compiled application
    private boolean isRepl = false; //asuma que es aplicacion
    private HorizontalArrangement layout = null; // panel de contendor
    private String textColor = "#FFFFFF";
    private int fontSizeText1 = 16;
    private Typeface fontCustom;
    private GridView gridView;
    private CustomGridAdapter lvAdapter;
    private List<GridViewItem> gridItems;
    /**
     * Padding in dp applied to all four sides of each cell. It is read when a cell view is
     * constructed, so a later change reaches only cells built after it.
     */
    private int pxpan = 2;
    private LinearLayout panelImagen = null;
    private boolean firstrun = true;

    /**
     * Folder scanned by Create, resolved relative to the external storage root. GetListPath takes
     * its own folder argument instead.
     */
    private String pathFolder = "/.ImageCache";
    /**
     * numberColumns holds the designer value, and numeroColumnas is the copy taken by Create. The
     * copy drives both the grid's column count and the cell size, so a new NumberColumns value
     * only shows after Create runs again.
     */
    private int numeroColumnas = 2;
    private int numberColumns = 2;


    public String FolderPath = "/";


    private ComponentContainer container;
    private Context context;
    private Activity activity;
    private DisplayMetrics display;

    /**
     * Screen width and height in pixels and the density, captured once in the constructor. Cells
     * are sized from width, and getPixels scales by density.
     */
    private int width;
    private int height;
    private float density;


    public GaleryVideoPath(ComponentContainer container){
        super(container.$form());

        if (form instanceof ReplForm) {
            //Application running on the compainon
            isRepl = true;
        }

        this.container= container;
        this.context = container.$context();

        Log.d(LOG_TAG, "GaleryVideoPath");

        // The cast needs the container's context to be an Activity; any other context throws
        // ClassCastException here.
        activity = (Activity)context ;

        display = context.getResources().getDisplayMetrics();
        width = display.widthPixels;
        height = display.heightPixels;
        density = display.density;
    }


    @DesignerProperty(
            defaultValue = "/.ImageCache",
            editorType = "string")
    @SimpleProperty()
    public void Folder(String PathLocal ){
        // Only stored; the next Create call picks it up.
        this.pathFolder = PathLocal;
    }

    @SimpleFunction(description = "")
    public void NullGridView() {
        // After this GetCount returns 0, but the views already added to the arrangement stay on
        // screen and layout is kept, so IsEmptyLayout still returns false.
        gridView = null;
        lvAdapter=null;
    }

    @SimpleFunction(description = "")
    public boolean IsEmptyLayout(){
        boolean statelayout = false;

        // layout is set only by Create, so this stays true until Create has run once.
        if(layout==null)
            statelayout = true;

        return statelayout;
    }

    @DesignerProperty(
            defaultValue = "4",
            editorType = "non_negative_float")
    @SimpleProperty()
    public void Panding(int PandingIn){
        this.pxpan = PandingIn;
    }

    @SimpleProperty(
            category = PropertyCategory.BEHAVIOR,
            description = "")
    public String FolderPath() {
        // Reads the external storage root on each call; the Folder value is appended to this
        // directory when scanning.
        return Environment.getExternalStorageDirectory().toString();
    }

    @SimpleFunction(description = "")
    public void Create(final HorizontalArrangement hlAr){
        layout = hlAr;

        // Snapshot of the column count so the grid and every cell built later agree on the same
        // value.
        numeroColumnas = numberColumns;

        // A new GridView and adapter are built on each call, so rerunning Create after changing
        // Folder rescans and rebuilds the grid.
        gridView = new GridView(context);
        gridView.setNumColumns(numeroColumnas);

        gridItems = createGridItems( pathFolder );
        lvAdapter = new CustomGridAdapter( context, gridItems );
        gridView.setAdapter( lvAdapter );
        gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent
                            , View v
                            , int position
                            , long id
                    ) {

                        GridViewItem salida =   (GridViewItem)parent.getItemAtPosition(position);

                        String path =   salida.getPath();
                        // Takes the text after the last slash, e.g.
                        // "/storage/emulated/0/clips/a.mp4" gives "a.mp4"; a path with no slash
                        // gives the whole string, since lastIndexOf returns -1.
                        String filename =  path.substring(path.lastIndexOf("/") + 1);

                        OnClick(path, filename);

                    }//endfun
                }//endinteface
        );


        ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        ViewGroup horizontalarra = (ViewGroup) hlAr.getView();

        panelImagen = new LinearLayout(context);
        panelImagen.setOrientation(LinearLayout.VERTICAL);
        panelImagen.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        panelImagen.addView(gridView);

        panelImagen.requestLayout();

        // Clearing first makes a repeated Create replace the previous grid instead of stacking a
        // second one beside it.
        horizontalarra.removeAllViews();
        horizontalarra.addView(panelImagen, fillParams);

    }

    @DesignerProperty(
            defaultValue = "2",
            editorType = "non_negative_float")
    @SimpleProperty()
    public void NumberColumns(int NumberColumnsIn){
        this.numberColumns = NumberColumnsIn;
    }


    @SimpleFunction(description = "")
    public YailList GetListPath(String pathFolder) {

        // This replaces gridItems but leaves the adapter on the list built by Create, so the grid
        // on screen does not change.
        gridItems = createGridItems( pathFolder );

        // Copies only the paths, in the order listFiles returned them, which the platform does not
        // sort.
        String[] mStrings = new String[gridItems.size()];
        for (int i = 0; i < gridItems.size(); i++) {
            mStrings[i] = gridItems.get(i).getPath();
        }

        return YailList.makeList(mStrings);

    }



    @SimpleFunction(description = "")
    public int GetCount(){
        // Before Create, or after NullGridView, lvAdapter is null and the count is 0.
        return (lvAdapter != null) ? lvAdapter.getCount() : 0;
    }



    @SimpleEvent(description = "")
    public void OnClick(String PathImage, String fileName) {
        // call the event
        EventDispatcher.dispatchEvent(this
                , "OnClick"
                ,   PathImage , fileName
        );
    }


    /**
     * Converts dp to whole pixels by truncation, e.g. 2 dp at density 2.75 gives 5 px.
     */
    private int getPixels(int dipValue) {
        return ((int)(dipValue * density));
    }


    private List<GridViewItem> createGridItems(String pathFolder) {

        List<GridViewItem> items = new ArrayList<GridViewItem>();

        String root = Environment.getExternalStorageDirectory().toString();
        // The folder is joined to the storage root with a slash. java.io.File collapses the
        // doubled separator that the default "/.ImageCache" produces.
        File directoryPath        = new File(root +"/"+ pathFolder );
        File filesDir = new File(directoryPath.toString());
        // The filter keeps subdirectories and .mp4 files, so the result can mix both.
        File[] files = filesDir.listFiles(new VideoFileFilter());

        // Missing or unreadable folder: no items
        if (files == null) {
            // listFiles returns null when the path is not a directory or cannot be read.
            return items;
        }

        // A subfolder holding at least one .mp4 file or a nested folder is skipped. A subfolder
        // with no such entries is added like a file, and each .mp4 file is added with isDirectory
        // set to false.
        for (File f : files) {
            // A folder that can't be read lists as null and is kept like an empty one.
            File[] inside = f.isDirectory() ? f.listFiles(new VideoFileFilter()) : null;
            if (inside != null && inside.length > 0) {
                //Do Nothing
            } else {
                items.add(new GridViewItem(f.getAbsolutePath(), false));
            }
        }

        return items;

    }

    private class VideoFileFilter implements FileFilter {

        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }
            return isVideoFile(file.getAbsolutePath());
        }
    }

    private boolean isVideoFile(String filePath) {
        // The comparison is case-sensitive, so ".MP4" or ".Mp4" names are not listed.
        return (filePath.endsWith(".mp4"));
    }


    /**
     * One grid entry: an absolute path plus a flag that, when true, makes the adapter skip loading
     * an image.
     */
    public class GridViewItem {

        private String path;
        private boolean isDirectory;

        public GridViewItem(String path, boolean isDirectory) {
            this.path = path;
            this.isDirectory = isDirectory;
        }

        public String getPath() {
            return path;
        }

        public boolean isDirectory() {
            return isDirectory;
        }
    }

    /**
     * Keeps a reference to the list it is given, not a copy, so the count and items follow that
     * list object.
     */
    public class CustomGridAdapter extends BaseAdapter {

        private Context context;
        private List<GridViewItem> itemList;

        public CustomGridAdapter(Context context, List<GridViewItem> itemList) {
            this.context = context;
            this.itemList = itemList;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewItem item = itemList.get(position);

            CustomAdapterView v = null;




            // A null convertView means the grid has no recycled cell to offer, so a new one is
            // built. Otherwise the recycled cell is reused, and Glide loading into its ImageView
            // replaces the image from its earlier position.
            if (convertView == null) {
                v = new CustomAdapterView(context);
                convertView = v;
                if (!item.isDirectory()) {
                    //Glide
                    Glide.with(context).load(getUri(item.getPath()))
                                .placeholder(new ColorDrawable(Color.parseColor("#E8E8E8")))
                                 .centerCrop()
                                .into(v.ivLogo);

                }
            } else {
                v = (CustomAdapterView) convertView;
                if (!item.isDirectory()) {
                    //Glide
                    Glide.with(context).load(getUri(item.getPath()))
                               .placeholder(new ColorDrawable(Color.parseColor("#E8E8E8")))
                                .centerCrop()
                               .into(v.ivLogo);
                }
            }


            return convertView;
        }

    }

    class CustomAdapterView extends LinearLayout {

        public ImageView ivLogo =null; // imagen
        public LinearLayout panelImagen = null;
        public LinearLayout.LayoutParams paramsPanelImagen = null;

        public CustomAdapterView(Context context) {

            super(context);

            setGravity(Gravity.CENTER);
            setOrientation( LinearLayout.VERTICAL);

            ivLogo   = new ImageView(context);

            panelImagen = new LinearLayout(context);
            panelImagen.setOrientation(LinearLayout.HORIZONTAL);
            panelImagen.setGravity(Gravity.CENTER);

            // Square cells of screen width divided by the column count, e.g. 1080 px wide with 2
            // columns gives 540 × 540 px cells.
            paramsPanelImagen = new LinearLayout.LayoutParams(width / numeroColumnas, width /numeroColumnas );
            panelImagen.setPadding( getPixels(pxpan), getPixels(pxpan) ,getPixels(pxpan) ,getPixels(pxpan) );

            panelImagen.setLayoutParams(paramsPanelImagen);

            LinearLayout.LayoutParams  PanelTotal = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);

            setLayoutParams(PanelTotal);

            addView(panelImagen);
            // The ImageView gets the same width/column size as its panel, so it fills the cell
            // inside the padding.
            panelImagen.addView(ivLogo,paramsPanelImagen);
            panelImagen.setBackgroundColor(Color.TRANSPARENT);

        }
    }

    public Uri getUri(String source) {
        Uri uri = null;

        // Absolute file paths are not valid URLs, so grid paths always take the file branch; http
        // or https strings are parsed directly.
        if (URLUtil.isValidUrl(source)) {
            uri = Uri.parse(source);
        }else {
            uri =getBitmapInventor(source);
        }

        return uri;

    }

    public Uri getBitmapInventor(String nameFile) {
        Uri imageUri = null;

        try {
            File imgFile = new File(nameFile);
            imageUri = Uri.fromFile(imgFile);

        } catch (Exception e) {//Catch exception
        }

        return imageUri;
    }


    public static abstract class BitmapHelper {

        /**
         * Two passes: the first reads only the image bounds, then the image is decoded with a
         * power-of-two sample size so the bitmap in memory stays close to the requested size.
         */
        public static Bitmap decodeBitmapFromFile(String imagePath, int reqWidth, int reqHeight) {

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(imagePath, options);
        }

        private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            // Example: a 4000 × 3000 image with a 500 × 500 request gives halves of 2000 and 1500.
            // The loop doubles to 2 (1000 and 750 still above 500), then to 4 (500 and 375), where
            // 375 is not above 500, so it stops at 4 and decodes at 1000 × 750.
            if (height > reqHeight || width > reqWidth) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }
    }

}
