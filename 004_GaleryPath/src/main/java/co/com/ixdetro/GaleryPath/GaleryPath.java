/*
 * Builds a grid of picture thumbnails from a folder on external storage and puts it inside an App
 * Inventor HorizontalArrangement, raising OnClick with the path and file name of a tapped cell.
 * The Folder, NumberColumns and Panding setters only store values, and Create reads them when it
 * builds the grid, so they must be set before Create to take effect. createGridItems lists the
 * folder through ImageFileFilter and makes a GridViewItem for each jpg, png or jpeg file and each
 * empty or unreadable subfolder. CustomGridAdapter builds a CustomAdapterView cell per entry and
 * loads the picture with Glide through getUri. GetListPath and GetCount report a folder listing
 * and the size of the shown grid.
 */
package co.com.ixdetro.GaleryPath;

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

/**
 * Registers the class as a non-visible extension that asks for network access and for reading and
 * writing external storage.
 */
@DesignerComponent(
        version = GaleryPath.VERSION,
        description = "",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "https://icons.example/galerypath.png")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.INTERNET,android.permission.WRITE_EXTERNAL_STORAGE,android.permission.READ_EXTERNAL_STORAGE")
public class GaleryPath extends AndroidNonvisibleComponent implements Component {
    /**
     * Also feeds the version value of the DesignerComponent annotation above.
     */
    public static final int VERSION = 1;
    private final ComponentContainer container;
    private static final String LOG_TAG = "";
    private final Context context;
    private Activity activity;
    private GridView gridView;
    private boolean isRepl = false;
    private List<GridViewItem> gridItems;
    private CustomGridAdapter lvAdapter;
    /**
     * Set only by Create; IsEmptyLayout reads it, and nothing sets it back to null.
     */
    private HorizontalArrangement layout = null;
    private Typeface fontCustom;
    private String textColor = "#FFFFFF";
    private int fontSizeText1 = 16;
    /**
     * Padding in dp applied to each side of every cell, turned into pixels by getPixels when the
     * cell is built.
     */
    private int pxpan = 2;
    private DisplayMetrics display;
    /**
     * Screen width in pixels, read once in the constructor; each cell is a square of width /
     * numeroColumnas pixels.
     */
    private int width;
    private int height;
    private float density;
    private LinearLayout panelImagen = null;
    private boolean firstrun = true;
    /**
     * Folder relative to the external storage root; createGridItems puts the root and a slash in
     * front of it.
     */
    private String pathFolder = "/.ImageCache";
    /**
     * Copy of numberColumns taken by Create; cells read this copy, so changing NumberColumns after
     * Create does not resize them until Create runs again.
     */
    private int numeroColumnas = 2;
    private int numberColumns = 2;
    /**
     * The FolderPath property getter below does not read this field; it returns the external
     * storage root.
     */
    public String FolderPath ="/";

    public GaleryPath(ComponentContainer container) {
        super(container.$form());

        // Remember whether the component runs inside the companion (REPL) form
        if (form instanceof ReplForm) {
            this.isRepl = true;
        }
        this.container = container;
        this.context = container.$context();
        Log.d(LOG_TAG, "CustomTable");
        // The cast needs the container's context to be an Activity; any other context throws
        // ClassCastException here.
        activity = (Activity) context;

        // Display metrics are read once, so width and density keep the values they had when the
        // component was made.
        display = context.getResources().getDisplayMetrics();

        width = display.widthPixels;
        height = display.heightPixels;
        density = display.density;
    }


    @DesignerProperty(
            editorType = "string",
            defaultValue = "/.ImageCache")
    @SimpleProperty
    public void Folder(String name) {
        // Stored only; the next Create lists this folder, while GetListPath lists the folder
        // passed to it.
        pathFolder = name;
    }

    @SimpleFunction(description = "")
    public void NullGridView() {

        // Drops only the references: the panel already added to the arrangement stays on screen,
        // and GetCount returns 0 until the next Create.
        gridView = null;
        lvAdapter = null;
    }

    @SimpleFunction(description = "")
    public boolean IsEmptyLayout() {
        // Stays false after the first Create, since neither NullGridView nor any other method
        // clears layout.
        boolean statelayout = true;
        if (layout == null) {
            statelayout = true;
        } else {
            statelayout = false;
        }
        return statelayout;
    }

    @DesignerProperty(editorType = "non_negative_float", defaultValue = "4")
    @SimpleProperty
    public void Panding(int size) {
        // Example: a value of 4 on a screen with density 2.0 gives 8 px of padding on each side of
        // every cell.
        pxpan = size;
    }

    @SimpleProperty(
            description = "",
            category = PropertyCategory.BEHAVIOR)
    public String FolderPath() {
        // Root of external storage, the same root that the Folder value is appended to when the
        // grid is built.
        return Environment.getExternalStorageDirectory().toString();
    }


    @SimpleFunction(description = "")
    public void Create(HorizontalArrangement input) {
        layout = input;
        // Snapshot of the column count, used both for the GridView and for the cell size in
        // CustomAdapterView.
        numeroColumnas = numberColumns;

        gridView = new GridView(context);
        gridView.setNumColumns(numeroColumnas);
        // The folder is read once here; files added later appear only after another Create.
        gridItems = createGridItems(pathFolder);

        lvAdapter = new CustomGridAdapter(this.context, gridItems);

        gridView.setAdapter(lvAdapter);

        gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View v, int position, long id) {

                        // The adapter's getItem returns GridViewItem objects, so the cast holds.
                        GridViewItem salida = (GridViewItem) parent.getItemAtPosition(position);
                        String path = salida.getPath();
                        // Example: "/sd/.ImageCache/cat.png" gives "cat.png"; a path with no slash
                        // gives the whole string, because lastIndexOf returns -1 and the substring
                        // starts at 0.
                        String filename = path.substring(path.lastIndexOf("/") + 1);
                        OnClick(path,filename);
                    }
                });

        ViewGroup.LayoutParams fillParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

        ViewGroup horizontalarra = (ViewGroup) input.getView();

        // Vertical wrapper that keeps the grid at the top and centred across the arrangement.
        panelImagen = new LinearLayout(context);
        panelImagen.setOrientation(LinearLayout.VERTICAL);
        panelImagen.setGravity(
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        panelImagen.addView(gridView);
        panelImagen.requestLayout();
        // Clearing the arrangement first means repeated Create calls replace the earlier grid
        // instead of stacking another one beside it.
        horizontalarra.removeAllViews();

        horizontalarra.addView(panelImagen, fillParams);
    }

    @DesignerProperty(editorType = "non_negative_float", defaultValue = "2")
    @SimpleProperty
    public void NumberColumns(int value) {
        // Stored only; Create copies it into numeroColumnas.
        numberColumns = value;
    }

    @SimpleFunction(description = "")
    public YailList GetListPath(String pathFolder)
    {
        // The parameter hides the field of the same name, so this lists the given folder and
        // leaves the Folder setting untouched.
        // The adapter keeps its own reference to the earlier list, so replacing gridItems here
        // does not change what the grid shows.
        gridItems = createGridItems(pathFolder);
        // Paths come out in the order listFiles gave, which java.io.File does not promise to be
        // sorted.
        String[] mStrings = new String[gridItems.size()];
        for (int i = 0; i < gridItems.size(); i++)
        {
            mStrings[i] = gridItems.get(i).getPath();
        }

        return YailList.makeList(mStrings);
    }

    @SimpleFunction(description = "")
    public int GetCount()
    {
        // Before Create and after NullGridView lvAdapter is null, and the count is 0.
        return (lvAdapter != null) ? lvAdapter.getCount() : 0;
    }

    @SimpleEvent(description = "")
    public void OnClick(String pathImage, String filename) {
        // Fires the blocks handler with the full path and the file name taken from it.
        EventDispatcher.dispatchEvent(this, "OnClick", pathImage,filename);
    }

    // Adapter that shows the image files as grid thumbnails
    public class CustomGridAdapter extends BaseAdapter {
        private Context context;
        private List<GridViewItem> itemList;

        /**
         * Keeps the list reference it is given, so the grid shows that list even after gridItems
         * points elsewhere.
         */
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
            // The id is just the position; entries have no other key.
            return position;
        }

        @Override
        public View getView(
                final int position, View convertView, ViewGroup parent) {


            GridViewItem item = itemList.get(position);
            // A new cell is built only when the GridView offers no recycled view; recycled views
            // are cast back to CustomAdapterView, which holds because this adapter returns nothing
            // else.
            if (convertView == null) {
                CustomAdapterView v = new CustomAdapterView(context);
                if (!item.isDirectory()) {
                    // Glide shows a light grey placeholder while loading and crops the picture to
                    // fill the cell; loading into a recycled ImageView replaces that view's
                    // earlier request.
                    Glide.with(context)
                            .load(getUri(item.getPath()))
                            .placeholder(new ColorDrawable(Color.parseColor("#E8E8E8")))
                            .centerCrop()
                            .into(v.ivLogo);
                }
                convertView = v;
            } else {
                if (!item.isDirectory()) {
                    Glide.with(context)
                            .load(getUri(item.getPath()))
                            .placeholder(new ColorDrawable(Color.parseColor("#E8E8E8")))
                            .centerCrop()
                            .into(((CustomAdapterView) convertView).ivLogo);
                }
            }

            return convertView;
        }
    }

    /**
     * The cast truncates: 3 dp at density 1.5 gives 4.5, stored as 4 px.
     */
    private int getPixels(int dp) {
        return (int) (dp * density);
    }

    /**
     * Cell view: an outer vertical LinearLayout holding a square panel of side width /
     * numeroColumnas that holds the ImageView. Example: a 1080 px wide screen with 2 columns gives
     * 540 px squares; with 7 columns integer division gives 154 px.
     */
    class CustomAdapterView extends LinearLayout {
        public ImageView ivLogo = null;
        public LinearLayout panelImagen = null;
        public LinearLayout.LayoutParams paramsPanelImagen = null;

        public CustomAdapterView(Context context) {

        super(context);

            setGravity(Gravity.CENTER);
            setOrientation(LinearLayout.VERTICAL);
            ivLogo = new ImageView(context);

            panelImagen = new LinearLayout(context);
            panelImagen.setOrientation(LinearLayout.HORIZONTAL);

            panelImagen.setGravity(Gravity.CENTER);
            paramsPanelImagen =
                    new LinearLayout.LayoutParams(
                            width / numeroColumnas,
                            width / numeroColumnas);

           // Padding sits inside the square, so the picture area shrinks by twice the padding in
           // each direction.
           panelImagen.setPadding(
                    getPixels(pxpan), getPixels(pxpan), getPixels(pxpan), getPixels(pxpan));

            panelImagen.setLayoutParams(paramsPanelImagen);
            LinearLayout.LayoutParams panelTotalParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            setLayoutParams(panelTotalParams);
            addView(panelImagen);
            // The ImageView gets the same LayoutParams object as the panel, so it asks for the
            // full square size.
            panelImagen.addView(ivLogo, paramsPanelImagen);
            panelImagen.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    /**
     * Lists root + "/" + pathFolder; with the default "/.ImageCache" the doubled slash is
     * collapsed by java.io.File.
     */
    private List<GridViewItem> createGridItems(String pathFolder) {
        List<GridViewItem> items = new ArrayList<>();


        String root_sd = Environment.getExternalStorageDirectory().toString();
        File directoryPath = new File( root_sd + "/"+pathFolder);
        // listFiles returns null when the path is not a folder or cannot be read.
        File[] files = new File(directoryPath.toString()).listFiles(new ImageFileFilter());
        // Missing or unreadable folder
        if (files == null) {
            return items;
        }
        for (File file : files) {
            GridViewItem item;
            // The filter also accepts folders, so a subfolder holding only other folders counts as
            // non-empty and is skipped like one holding pictures.
            if (file.isDirectory()) {
                File[] children_files = file.listFiles(new ImageFileFilter());
                // A folder that can't be read lists as null and is kept like an empty one.
                if (children_files != null && children_files.length > 0) {

                } else {
                    item = new GridViewItem(file.getAbsolutePath(), false);
                    items.add(item);
                }
            } else {
                item = new GridViewItem(file.getAbsolutePath(), false);
                items.add(item);
            }
        }

        return items;
    }

    /**
     * The match is case-sensitive: "photo.JPG" is rejected, as are other formats such as gif.
     */
    private boolean isImageFile(String filePath) {
        if (filePath.endsWith(".jpg")
                || filePath.endsWith(".png")
                || filePath.endsWith(".jpeg")) {
            return true;
        } else {
            return false;
        }
    }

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
     * Decodes a picture file at reduced size, so a large image is not loaded into memory at full
     * resolution.
     */
    public static abstract class BitmapHelper {
        public static Bitmap decodeBitmapFromFile(String imagePath, int reqWidth, int reqHeight) {

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();

            // This first pass only fills outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(imagePath, options);
        }

        /**
         * Example: a 4000 x 3000 image with a 500 x 500 request has halves 2000 x 1500; the loop
         * gives 2, then 4, and stops since 1500 / 4 = 375 is not above 500, so the decoded size is
         * 1000 x 750. A file that cannot be decoded reports -1 sizes and gets 1.
         */
        private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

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

        /**
         * An inner class, so it calls isImageFile on the enclosing component; it accepts every
         * folder and every jpg, png or jpeg file.
         */
        private class ImageFileFilter implements FileFilter {

            @Override
            public boolean accept(File file) {
                if (file.isDirectory())
                    return true;
                else if (isImageFile(file.getAbsolutePath()))
                    return true;
                else
                    return false;
            }
        }

    public Uri getUri(String s) {
        Uri salida = null;
        // revisar si la url tiene estructura de url valida
        if (URLUtil.isValidUrl(s)) {
            salida = Uri.parse(s);
        } else {
            salida = getBitmapInventor(s);
        }
        return salida;
    }

    /**
     * Returns null when building the file URI throws, and the caller passes that null on
     * unchanged.
     */
    public Uri getBitmapInventor(String value) {
        Uri imageUri = null;
        try {
            File imgFile = new File(value);
            imageUri = Uri.fromFile(imgFile);
        } catch (Exception e) {

        }
        return imageUri;
    }
    }
