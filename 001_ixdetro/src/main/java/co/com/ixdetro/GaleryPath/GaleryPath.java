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
import com.google.appinventor.components.common.PropertyTypeConstants;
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
 * Non-visible extension that lists image files from a folder under external storage and shows them
 * as a grid of square cells inside the HorizontalArrangement passed to Create. INTERNET lets Glide
 * fetch sources given as web URLs; the storage permissions cover listing and reading the folder.
 */
@DesignerComponent(
        version = GaleryPath.VERSION,
        description = "",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "https://icons.example/galery-icon.png"
)
@SimpleObject(external = true)
@UsesPermissions(
        permissionNames = "android.permission.INTERNET,"+
    "android.permission.WRITE_EXTERNAL_STORAGE,"+
    "android.permission.READ_EXTERNAL_STORAGE"

)
public class GaleryPath extends AndroidNonvisibleComponent implements Component{
    public static final int VERSION = 1;
    private static final String LOG_TAG = "";
    /* Variables */
    private boolean isRepl = false;
    private HorizontalArrangement layout = null;
    private GridView gridView;
    private String textColor = "#FFFFFF";
    private Typeface fontCustom;
    private int fontSizeText1=16;
    private int pxpan = 2;
    private CustomGridAdapter lvAdapter;
    private List<GridViewItem> gridItems;
    private LinearLayout panelImagen= null;
    private boolean firstrun = true;
    private String pathFolder = "/.ImageCache";
    /**
     * numeroColumnas is the count the layout actually uses. It is copied from numberColumns only
     * when Create runs, so the GridView and every cell view agree on it.
     */
    private int numeroColumnas = 2;
    private int numberColumns = 2;
    public String FolderPath = "/";
    private ComponentContainer container;
    private Context context;
    private Activity activity;
    /* Control de dimensiones */
    private DisplayMetrics display;
    /**
     * Read once in the constructor, so cell size does not follow rotation or later screen size
     * changes.
     */
    private int width;
    private int height;
    private float density;

    public GaleryPath(ComponentContainer container) {
        super(container.$form());
        if(form instanceof ReplForm)
        {
            isRepl = true;
        }
        this.container = container;
        this.context = container.$context();
        Log.d(LOG_TAG, "CustomTable");
        // The container's context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;

        display = context.getResources().getDisplayMetrics();
        width = display.widthPixels;
        height = display.heightPixels;
        density = display.density;
    }

    /**
     * The name is appended to the external storage root with a "/" between them. The folder is
     * only scanned in Create, so a new value shows nothing until Create runs again.
     */
    @DesignerProperty(defaultValue = "/.ImageCache", editorType = PropertyTypeConstants.PROPERTY_TYPE_STRING)
    @SimpleProperty()
    public void Folder(String name) {

        pathFolder = name;

    }

    @SimpleFunction(description = "")
    public void NullGridView(){
        // Only the references are dropped; a grid already added stays inside the arrangement.
        // GetCount gives 0 until another Create.
        gridView = null;
        lvAdapter = null;
    }

    @SimpleFunction(description="")
    public boolean IsEmptyLayout() {
        boolean statelayout = false;
        if (layout == null){
            statelayout = true;
        }
        return(statelayout);
    }

    @DesignerProperty(defaultValue = "4", editorType = PropertyTypeConstants.PROPERTY_TYPE_NON_NEGATIVE_FLOAT)
    @SimpleProperty()
    public void Panding(int size) {
        pxpan = size;
    }

    /**
     * Returns the external storage root that Folder names are resolved against. This is neither
     * the public FolderPath field nor the Folder value.
     */
    @SimpleProperty(category = PropertyCategory.BEHAVIOR,
            description = "")
    public String FolderPath() {
        return Environment.getExternalStorageDirectory().toString();
    }

    /**
     * Every call builds a new grid, rescans the folder and replaces all children of the
     * arrangement, so calling it again refreshes the listing and applies column and padding
     * changes.
     */
    @SimpleFunction(description="")
    public void Create(final HorizontalArrangement input){
        layout = input;
        // Must be copied before any cell is built, because CustomAdapterView divides the screen
        // width by numeroColumnas. A column count of 0 throws ArithmeticException when the first
        // cell is created.
        numeroColumnas = numberColumns;
        gridView = new GridView(context);
        gridView.setNumColumns(numeroColumnas);
        gridItems = createGridItems(pathFolder);
        lvAdapter = new CustomGridAdapter(context, gridItems);
        gridView.setAdapter(lvAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
                GridViewItem salida = (GridViewItem)adapterview.getItemAtPosition(i);
                String path = salida.getPath();
                // "/a/b/photo.jpg" gives "photo.jpg". With no "/", lastIndexOf returns -1, so the
                // whole path is used.
                String filename = path.substring(path.lastIndexOf("/") + 1);
                OnClick(path,filename);
            }
        });
        ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        ViewGroup horizontalarra = (ViewGroup) input.getView();
        panelImagen = new LinearLayout(context);
        panelImagen.setOrientation(LinearLayout.VERTICAL);
        panelImagen.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        panelImagen.addView(gridView);
        panelImagen.requestLayout();
        // Clearing first keeps repeated Create calls from stacking grids in the same arrangement.
        horizontalarra.removeAllViews();
        horizontalarra.addView(panelImagen,fillParams);
    }

    /**
     * Only stored here; it takes effect on the next Create.
     */
    @DesignerProperty(defaultValue = "2", editorType = PropertyTypeConstants.PROPERTY_TYPE_NON_NEGATIVE_FLOAT)
    @SimpleProperty()
    public void NumberColumns(int value) {
        numberColumns = value;
    }




    /**
     * Scans the folder given as the argument, not the Folder property, using the same rules as the
     * grid. It replaces gridItems, but the adapter keeps the list it received in Create, so the
     * grid and GetCount are unaffected.
     */
    @SimpleFunction(description = "")
    public YailList GetListPath(String pathFolder){
        gridItems = createGridItems(pathFolder);
        int i = 0;
        String[] mStrings = new String[gridItems.size()];
        while(i < gridItems.size()){
            mStrings[i] = gridItems.get(i).getPath();
            i++;
        }
        return YailList.makeList(mStrings);
    }


    /**
     * lvAdapter is null before Create and after NullGridView, and this call then gives 0.
     */
    @SimpleFunction(description = "")
    public int GetCount(){
        return (lvAdapter != null) ? lvAdapter.getCount() : 0;
    }

    @SimpleEvent(description = "")
    public void OnClick(final String pathImage,final String filename) {
        EventDispatcher.dispatchEvent(this, "OnClick", pathImage, filename);
    }




    /**
     * Truncates toward zero: 2 dp at density 2.75 gives 5 px.
     */
    private int getPixels(int dp) {
        return (int) (dp * density);
    }

    /**
     * One grid cell: a square panel of width/numeroColumnas pixels per side, e.g. 1080 px / 3 =
     * 360 px, padded by pxpan dp on every side. The ImageView gets the same params, so it fills
     * the panel inside the padding.
     */
    class CustomAdapterView extends LinearLayout {
        public ImageView ivLogo = null;
        public LinearLayout panelImagen = null;
        public LinearLayout.LayoutParams paramsPanelImagen = null;

        public CustomAdapterView(Context context) {
            super(context);
            this.setGravity(Gravity.CENTER);
            this.setOrientation(VERTICAL);
            ivLogo = new ImageView(context);
            panelImagen = new LinearLayout(context);
            panelImagen.setOrientation(LinearLayout.HORIZONTAL);
            panelImagen.setGravity(Gravity.CENTER);
            paramsPanelImagen = new LinearLayout.LayoutParams(width/numeroColumnas,width/numeroColumnas);
            // Padding is read when the cell is built. A Panding change affects only cells created
            // after it; reused cells keep their old padding.
            panelImagen.setPadding(getPixels(pxpan),getPixels(pxpan),getPixels(pxpan),getPixels(pxpan));
            panelImagen.setLayoutParams(paramsPanelImagen);
            LinearLayout.LayoutParams panelTotalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
            this.setLayoutParams(panelTotalParams);
            this.addView(panelImagen);
            panelImagen.addView(ivLogo, paramsPanelImagen);
            panelImagen.setBackgroundColor(Color.TRANSPARENT);
        }
    }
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
        public Object getItem(int i) {
            return itemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * A reused cell keeps its layout and only gets a new image. Glide's into() on a reused
         * ImageView replaces the request still pending for it, so an image for a scrolled-away row
         * does not land in this cell. The gray placeholder shows until the load finishes.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            GridViewItem item = itemList.get(i);
            if (convertView == null) {
                final CustomAdapterView v = new CustomAdapterView(context);
                if (!item.isDirectory()) {
                    Glide.with(context).load(getUri(item.getPath()))
                            .placeholder(new ColorDrawable(Color.parseColor("#E8E8E8")))
                            .centerCrop()
                            .into(v.ivLogo);
                }
                convertView = v;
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
    /**
     * One grid entry; path is the absolute file path.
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
     * Represents a class for filter an image file by a file object.
     */
    private class ImageFileFilter implements FileFilter
    {
        /**
         * Tests whether or not a specified abstract pathname should be included in a pathname list.
         * @param file Is the abstract pathname to be tested.
         * @return
         * - true | if and only if pathname should be included.
         * - false | otherwise.
         */
        @Override
        public boolean accept(File file)
        {
            // Directories pass so createGridItems can inspect subfolders. Files are matched on
            // extension alone, without reading their content.
            return file.isDirectory() || isImageFile(file.getAbsolutePath());
        }
    }
    /**
     * Lists entries of root + "/" + pathFolder in the order File.listFiles returns them, which is
     * not sorted. A missing folder yields an empty list. The doubled slash from the default
     * "/.ImageCache" is collapsed by File.
     */
    private List<GridViewItem> createGridItems(String pathFolder) {
        List<GridViewItem> items = new ArrayList<GridViewItem>();
        String root = Environment.getExternalStorageDirectory().toString();
        File directoryPath = new File(root+"/"+pathFolder);
        File[] files = new File(directoryPath.toString()).listFiles(new ImageFileFilter());
        // listFiles returns null when the folder is missing or unreadable
        if (files == null) {
            return items;
        }
        for (File file : files) {
            // Folders that contain images are skipped; files, empty folders and folders that can't
            // be read are listed
            File[] inside = file.isDirectory() ? file.listFiles(new ImageFileFilter()) : null;
            if (inside == null || inside.length <= 0) {
                items.add(new GridViewItem(file.getAbsolutePath(), false));
            }
        }
        return items;
    }
    /**
     * Represents a helper to load a bitmap at an adjust size.
     */
    public static abstract class BitmapHelper
    {
        /**
         * Returns a adjust image.
         * @param imagePath Is the path of the image.
         * @param reqWidth Is the max width of the image.
         * @param reqHeight Is the max height of the image.
         * @return A new instance of the image.
         */
        public static Bitmap decodeBitmapFromFile(String imagePath, int reqWidth, int reqHeight)
        {
            // Create and configure Options to first decode bitmap
            // from file with inJustDecodeBounds set to true.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight. It returns null and allocates no pixel
            // memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            // Calculate inSampleSize parameter of the options object.
            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            // Decode bitmap with inSampleSize set.
            options.inJustDecodeBounds = false;
            // Decodes at 1/inSampleSize of each side. Returns null if the file cannot be decoded.
            return BitmapFactory.decodeFile(imagePath, options);
        }
        /**
         * Returns a numeric value thad represents a scale rate like 1 to 1,
         * 1 to half its size, 1 to quarter its size, etc.
         * @param options Is an options object with the outHeight and
         * outWidth properties filled with the original encoded bitmap.
         * @param reqWidth Is the max width of the image.
         * @param reqHeight Is the max height of the image.
         * @return The rate of the image.
         */
        private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
        {
            // Variable which defines the result scale rate.
            int resultSampleSize = 1;
            // Source sizes.
            final int height = options.outHeight;
            final int width = options.outWidth;
            // Check if the source size is larger than the required size and
            // Calculate the value which will contain the required result scale rate.
            if (height > reqHeight || width > reqWidth)
            {
                // With a 4000x4000 source and a 500x500 request, the halves are 2000. 2000 > 500
                // gives 2, 1000 > 500 gives 4, and 500 > 500 stops the loop, so the result is 4,
                // decoding to 1000x1000. The result is always a power of 2, and 1 when the image
                // already fits.
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                // Calculate the largest inSampleSize value that is a power of 2 and keeps
                // the sizes larger than the requested height and width.
                while ((halfHeight / resultSampleSize) > reqHeight && (halfWidth / resultSampleSize) > reqWidth)
                {
                    resultSampleSize *= 2;
                }
            }
            return resultSampleSize;
        }
    }
    /**
     * Return if a file path is an image file.
     * @param filePath Is the path of the file.
     * @return
     * - true | if and only if a file path is an image file.
     * - false | otherwise.
     */
    private boolean isImageFile(String filePath)
    {
        // The match is case-sensitive, so ".JPG" or ".PNG" files are not listed.
        return filePath.endsWith(".jpg") || filePath.endsWith(".png") || filePath.endsWith(".jpeg");
    }
    /**
     * Obtiene el Path de una imagen o una Uri
     * @param source Path
     * @return El uri de la imagen
     */
    public Uri getUri(String source){
        Uri uri = null;
        if(URLUtil.isValidUrl(source)){
            uri = Uri.parse(source);
        }else{
            uri = getBitmapInventor(source);
        }
        return uri;
    }

    public Uri getBitmapInventor(final String nameFile) {
        Uri imageUri = null;
        try {

            final File imgFile = new File(nameFile);
            imageUri = Uri.fromFile(imgFile);
        } catch (final Exception e) {
        }
        return imageUri;
    }
}
