/*
 * Lists the image files (.jpg, .png, .jpeg) in a folder under external storage and shows them as a
 * square thumbnail grid inside an App Inventor HorizontalArrangement. Folder, NumberColumns and
 * Panding only store settings; Create reads them, builds a GridView backed by CustomGridAdapter
 * and puts it in place of the arrangement's children. Each cell is a CustomAdapterView into which
 * Glide loads the file through a URI from getUri, and tapping a cell raises OnClick with the full
 * path and the file name. GetListPath runs the same folder scan and returns the paths as a list
 * without changing the grid. BitmapHelper holds a separate two-pass, downsampling bitmap decoder.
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

@DesignerComponent(version = GaleryPath.VERSION,
        description = "",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "https://drive.google.com/uc?export=download&id=16NoPY0S-eFv76lzLyaDkVgnr1QY7x0wC")
@SimpleObject(external = true)
@UsesPermissions(permissionNames =
        "android.permission.INTERNET,"+
                "android.permission.WRITE_EXTERNAL_STORAGE,"+
                "android.permission.READ_EXTERNAL_STORAGE")
public class GaleryPath extends AndroidNonvisibleComponent implements Component {
    private final static String LOG_TAG = "";
    public static final int VERSION = 1;

    private boolean isRepl = false;
    private Typeface fontCustom;

    private GridView gridView;
    private CustomGridAdapter lvAdapter;
    private List<GridViewItem> gridItems;

    private HorizontalArrangement layout = null;

    private String textColor = "#FFFFFF";
    private int fontSizeText1 = 16;
    /**
     * Cell padding in dp, applied on all four sides and converted to pixels by getPixels each time
     * a cell is built.
     */
    private int pxpan = 2;
    private LinearLayout panelImagen = null;

    private boolean firstrun = true;

    /**
     * Folder relative to the external storage root that Create scans; set through the Folder
     * property.
     */
    private String pathFolder = "/.ImageCache";

    /**
     * numberColumns holds the property value, while numeroColumnas is the copy taken by Create
     * that cells read when sizing themselves, so a new column count shows only after the next
     * Create.
     */
    private int numeroColumnas = 2;
    private int numberColumns = 2;


    public String FolderPath = "/";
    private ComponentContainer container;
    private Context context;
    private Activity activity;

    /**
     * Screen metrics are read once at construction: width sets the cell size and density converts
     * padding from dp to pixels.
     */
    private DisplayMetrics display;
    private int width,height;
    private float density;


    public GaleryPath(ComponentContainer container) {
        super(container.$form());
        if (form instanceof ReplForm) {
            isRepl = true;
        }
        this.container = container;
        context = container.$context();
       Log.d(LOG_TAG,"CustomTable");
        // The cast needs the container's context to be an Activity, or it throws
        // ClassCastException.
        activity = (Activity)context;
//TAMAÑO PANTALLA

        display = context.getResources().getDisplayMetrics();
        width = display.widthPixels;
        height = display.heightPixels;
        density = display.density;
    }

    /*------------------------   DISENADOR PROPERTIES------------------------*/
    @DesignerProperty(editorType = DesignerProperty.PROPERTY_TYPE_STRING,
            defaultValue = "/.ImageCache")
    @SimpleProperty()
    public void Folder(String name) {
        // Takes effect only on the next Create.
        this.pathFolder = name;
    }

    @SimpleFunction(description = "")
    public void NullGridView(){
        // Only the references are dropped; views already added to the arrangement stay on screen,
        // and GetCount returns 0 afterwards.
        this.gridView = null;
        this.lvAdapter = null;
    }

    @SimpleFunction(description = "")
    public boolean IsEmptyLayout() {
        // True until the first Create stores an arrangement; NullGridView does not reset it.
        return (this.layout == null)?true:false;
    }

    @DesignerProperty(editorType = DesignerProperty.PROPERTY_TYPE_NON_NEGATIVE_FLOAT,
            defaultValue = "4")
    @SimpleProperty()
    public void Panding(int size) {
        // Only cells built after this call use the new padding.
        this.pxpan = size;
    }

    @SimpleProperty(
            category = PropertyCategory.BEHAVIOR,
            description = "")
    public String FolderPath() {
        // Returns the external storage root itself, not the folder set through Folder.
        return Environment.getExternalStorageDirectory().toString();
    }



    @SimpleFunction(description = "")
    public void Create(HorizontalArrangement input) {
        this.layout = input;
        this.numeroColumnas = this.numberColumns;
        gridView = new GridView(this.context);
        gridView.setNumColumns(this.numeroColumnas);
        // The folder is read at this moment, so files added or removed later appear only after
        // another Create.
        gridItems = createGridItems(pathFolder);

        lvAdapter = new CustomGridAdapter(this.context, gridItems);
        gridView.setAdapter(lvAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                GridViewItem salida = (GridViewItem) parent.getItemAtPosition(position);
                String path = salida.getPath();
                // Gives the part after the last slash; for "/storage/emulated/0/.ImageCache/a.png"
                // the filename is "a.png".
                String filename = path.substring(path.lastIndexOf("/") + 1);
                OnClick(path, filename);
            }
        });

        // Both MATCH_PARENT, so the panel fills the whole arrangement.
        ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ViewGroup horizontalarra = (ViewGroup) input.getView();

        this.panelImagen = new LinearLayout(this.context);
        this.panelImagen.setOrientation(LinearLayout.VERTICAL);
        this.panelImagen.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        this.panelImagen.addView(gridView);
        this.panelImagen.requestLayout();

        // Clearing first makes a repeated Create replace the earlier grid instead of stacking a
        // second one beside it.
        horizontalarra.removeAllViews();
        horizontalarra.addView(this.panelImagen, fillParams);
    }


    @DesignerProperty(editorType = DesignerProperty.PROPERTY_TYPE_NON_NEGATIVE_FLOAT,
            defaultValue = "2")
    @SimpleProperty()
    public void NumberColumns(int value) {
        // Cells divide the screen width by this value, so it has to be at least 1 by the time
        // Create runs.
        this.numberColumns = value;
    }



    @SimpleFunction(description = "")
    public YailList GetListPath(String pathFolder) {
       // Replaces the gridItems field, but the adapter keeps its own list reference, so the
       // displayed grid is unchanged; order follows File.listFiles, which guarantees none.
       this.gridItems = createGridItems(pathFolder);
       String[] mStrings = new String[gridItems.size()];
       for (int i = 0; i < gridItems.size(); i++) {
           mStrings[i] = gridItems.get(i).getPath();
      }
       return YailList.makeList(mStrings);
    }


    @SimpleFunction(description = "")
    public int GetCount() {
        // Counts the list shown by the grid. Before Create, or after NullGridView, there is none and
        // the count is 0.
        return (lvAdapter != null) ? lvAdapter.getCount() : 0;
    }

    @SimpleEvent(description = "")
    public void OnClick(String pathImage,String filename) {
            // Raised from the grid's click listener and handed to the app's event blocks by the
            // dispatcher.
            EventDispatcher.dispatchEvent(this, "OnClick", pathImage, filename);
    }



    private int getPixels(int dp) {
        // Truncates toward zero: 3 dp at density 1.5 gives 4.5, stored as 4 pixels.
        return (int) (dp * density);
    }

    private List<GridViewItem> createGridItems(String pathFolder) {
        List<GridViewItem> items = new ArrayList<GridViewItem>();
        String root = Environment.getExternalStorageDirectory().toString();
        // The name is joined with an extra "/", so the default "/.ImageCache" yields root +
        // "//.ImageCache".
        File directoryPath = new File(root + "/" +pathFolder);
        File[] files = new File(directoryPath.toString()).listFiles(new ImageFileFilter());
        // Missing or unreadable folder: no items
        if (files == null) {
            return items;
        }
        for (File file : files) {
            // Keeps every file and only those directories whose filtered listing is empty or can't
            // be read. Directories holding images or subfolders are dropped, and every item is
            // stored with isDirectory false.
            File[] inside = file.isDirectory() ? file.listFiles(new ImageFileFilter()) : null;
            if (inside == null || inside.length <= 0) {
                items.add(new GridViewItem(file.getAbsolutePath(), false));
            }
        }
        return items;
    }

    /**
     * Directories pass the filter too, so createGridItems can look inside them; plain files must
     * pass isImageFile.
     */
    private class ImageFileFilter implements FileFilter {
        public boolean accept(File file) {
            return file.isDirectory() || isImageFile(file.getAbsolutePath());
        }
    }

    private boolean isImageFile(String filePath) {
        // The suffix test is case-sensitive, so "photo.JPG" is not accepted.
        return filePath.endsWith(".jpg") || filePath.endsWith(".png") || filePath.endsWith(".jpeg");
    }

    /**
     * One grid cell: a vertical outer layout holding a padded horizontal panel that holds the
     * ImageView.
     */
    class CustomAdapterView extends LinearLayout {

        public ImageView ivLogo = null;
        public LinearLayout panelImagen = null;
        public LayoutParams paramsPanelImagen = null;

        public CustomAdapterView(Context context) {
            super(context);
            this.setGravity(Gravity.CENTER);
            this.setOrientation(LinearLayout.VERTICAL);

            ivLogo = new ImageView(context);
            panelImagen = new LinearLayout(context);
            panelImagen.setOrientation(LinearLayout.HORIZONTAL);
            panelImagen.setGravity(Gravity.CENTER);

            // Square side is width / numeroColumnas pixels; a 1080-pixel-wide screen with 2
            // columns gives 540 × 540.
            paramsPanelImagen = new LayoutParams(width / numeroColumnas, width / numeroColumnas);
            panelImagen.setPadding(getPixels(pxpan), getPixels(pxpan), getPixels(pxpan), getPixels(pxpan));
            panelImagen.setLayoutParams(paramsPanelImagen);


            LinearLayout.LayoutParams panelTotalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            this.setLayoutParams(panelTotalParams);
            this.addView(panelImagen);
            // The ImageView gets the same params object as the panel, so it is sized to the whole
            // cell inside the panel's padding.
            panelImagen.addView(ivLogo, paramsPanelImagen);

            panelImagen.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Path plus a directory flag; createGridItems passes false for every item, so getView loads an
     * image for each one.
     */
    public class GridViewItem {
        private String path;
        private boolean isDirectory;

        public GridViewItem(String newPath, boolean isDirectory) {
            this.path = newPath;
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
     * Feeds GridViewItem entries to the GridView; an item's id is simply its position.
     */
    public class CustomGridAdapter extends BaseAdapter {

        private Context context;
        private List<GridViewItem> itemList;

        public CustomGridAdapter(Context context, List<GridViewItem> itemList) {
            this.context = context;
            this.itemList = itemList;
        }

        public int getCount() {
            return itemList.size();
        }

        public Object getItem(int position) {
            return itemList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new cell when none is recycled, otherwise reuses convertView; either way Glide
         * loads the current item into the ImageView, replacing what a reused cell showed, with a
         * light grey placeholder while loading and centre cropping to fill the square.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewItem item = itemList.get(position);

            if (convertView == null) {
                final CustomAdapterView v = new CustomAdapterView(context);
                convertView = v;

                if (!item.isDirectory()) {
                    Glide.with(context).load(getUri(item.getPath()))
                            .placeholder(new ColorDrawable(Color.parseColor("#E8E8E8")))
                            .centerCrop()
                            .into(v.ivLogo);
                }
            } else {
                if (!item.isDirectory()) {
                    Glide.with(context).load(getUri(item.getPath()))
                            .placeholder(new ColorDrawable(Color.parseColor("#E8E8E8")))
                            .centerCrop()
                            .into(((CustomAdapterView) convertView).ivLogo);
                }

            }
            return convertView;
        }

    }

    public Uri getUri(String source) {
        Uri uri;
        if (URLUtil.isValidUrl(source)) {
            uri = Uri.parse(source);
        } else {
            uri = getBitmapInventor(source);
        }
        return uri;
    }

    public Uri getBitmapInventor(String nameFile){
            Uri imageUri = null;
            try {
                File imgFile = new File(nameFile);
                imageUri = Uri.fromFile(imgFile);
            } catch (Exception ex) {}
            return imageUri;
    }

    /**
     * Decodes an image at reduced size to limit memory: the first pass reads only the dimensions,
     * the second decodes with the computed sample size.
     */
    public static abstract class BitmapHelper {
        /**
         * Resize and scale bitmap based on reqWidth and reqHeight
         */
        public static Bitmap decodeBitmapFromFile(String imagePath, int reqWidth, int reqHeight) {

            // Read dimension of Bitmap first, then resize it
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            // inSampleSize need to be power of 2 value (it can be 2, 4, 8, etc)
            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

            // Must be cleared, or the second decode would again return only the bounds.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(imagePath, options);
        }

        /**
         * Calculate sample size of the real image compare to requested width and height
         */
        private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            // Doubles the sample size while both halved sides, divided by it, still exceed the
            // request; for 4000 × 3000 with 500 × 500 requested, halves are 2000 × 1500, the size
            // goes 1 → 2 → 4 and stops at 375 ≤ 500, so the result 4 decodes 1000 × 750, both
            // sides still at least as large as requested; an image already within the request
            // keeps 1.
            int sampleSize = 1;
            final int height = options.outHeight;
            final int width = options.outWidth;

            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                while ((halfHeight / sampleSize) > reqHeight && (halfWidth / sampleSize) > reqWidth) {
                    sampleSize *= 2;
                }
            }
            return sampleSize;
        }
    }

}
