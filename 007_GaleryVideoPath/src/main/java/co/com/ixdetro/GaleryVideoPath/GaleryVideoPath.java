/*
 * Turns a folder on external storage into a clickable grid of video thumbnails, shown inside an
 * App Inventor HorizontalArrangement, and reports taps back to the blocks. Create scans the folder
 * with createGridItems, wraps the result in CustomGridAdapter, and swaps a new GridView into the
 * arrangement. Each cell is a CustomAdapterView whose image Glide fills from the Uri that getUri
 * builds. The Folder, NumberColumns and Panding properties only take effect on the next Create or
 * on newly built cells. GetListPath rescans any folder without touching the grid.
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
    description = "",
    category = ComponentCategory.EXTENSION,
    nonVisible = true,
    iconName = "https://drive.google.com/uc?export=download&id=YOUR_ICON_FILE_ID")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.INTERNET,android.permission.WRITE_EXTERNAL_STORAGE,android.permission.READ_EXTERNAL_STORAGE")
public class GaleryVideoPath extends AndroidNonvisibleComponent implements Component {
    public static final int VERSION = 1;


  /**
   * Screen size and density are read once in the constructor and not refreshed, so a later
   * rotation leaves cells sized for the old width.
   */
  private ComponentContainer container;
  private Context context;
  private static final String LOG_TAG = "";

  private Activity activity;
  private GridView gridView;
  private boolean isRepl = false;
  private List<GridViewItem> gridItems;
  private CustomGridAdapter lvAdapter;

  private HorizontalArrangement layout = null;
  private Typeface fontCustom;
  private String textColor = "#FFFFFF";
  private int fontSizeText1 = 16;
  /**
   * Cell padding in dp, turned into pixels by getPixels each time a cell is built.
   */
  private int pxpan = 2;
  private DisplayMetrics display;
  private int width;
  private int height;
  private float density;
  private LinearLayout panelImagen = null;
  private boolean firstrun = true;
  /**
   * Relative to the external storage root; createGridItems joins the two with "/".
   */
  private String pathFolder = "/.ImageCache";
  /**
   * The column count in use. It is copied from numberColumns only inside Create, and every cell
   * reads it for its size.
   */
  private int numeroColumnas = 2;
  /**
   * Setter-side column count; changing it does nothing until the next Create.
   */
  private int numberColumns = 2;
  public String FolderPath = "/";

  /**
   * Caches display metrics here because every CustomAdapterView divides the cached pixel width by
   * the column count.
   */
  public GaleryVideoPath(ComponentContainer container) {
    super(container.$form());
    if (form instanceof ReplForm){
      isRepl = true;
    }
    this.container = container;
    this.context = container.$context();

    Log.d(LOG_TAG, "GaleryVideoPath");

    // The cast needs the component's context to be an Activity and throws ClassCastException
    // otherwise.
    activity = (Activity) context;
    display = context.getResources().getDisplayMetrics();
    width = display.widthPixels;
    height = display.heightPixels;
    density = display.density;

  }

  /**
   * Takes effect at the next Create; an already shown grid keeps its old item list.
   */
  @DesignerProperty(editorType = "string", defaultValue = "/.ImageCache")
  @SimpleProperty
  public void Folder(String name){
    this.pathFolder = name;
  }

  /**
   * Drops only the references. The panel added to the arrangement stays on screen and layout stays
   * set, so IsEmptyLayout keeps returning false while GetCount falls to 0.
   */
  @SimpleFunction(description = "")
  public void NullGridView() {
    this.gridView = null;
    this.lvAdapter = null;
  }

  /**
   * True until the first Create; nothing in this class sets layout back to null.
   */
  @SimpleFunction(description = "")
  public boolean IsEmptyLayout() {
    boolean statelayout = true;
    if (this.layout == null) {
      statelayout = true;
    } else {
      statelayout = false;
    }
    return statelayout;
  }

  /**
   * The value is in dp and is read when a cell is constructed, so cells that already exist keep
   * their padding.
   */
  @DesignerProperty(editorType = "non_negative_float", defaultValue = "4")
  @SimpleProperty
  public void Panding(final int size) {
    this.pxpan = size;
  }


  /**
   * Always reports the external storage root, not the folder chosen with Folder.
   */
  @SimpleProperty(category = PropertyCategory.BEHAVIOR,
      description = "")
  public String FolderPath() {
    return Environment.getExternalStorageDirectory().toString();
  }

  /**
   * Create the GridView
   */
  @SimpleFunction(description = "")
  public void Create(final HorizontalArrangement input) {
    this.layout = input;

    this.numeroColumnas = this.numberColumns;

    this.gridView = new GridView(context);
    gridView.setNumColumns(this.numeroColumnas);

    this.gridItems = createGridItems(this.pathFolder);
    this.lvAdapter = new CustomGridAdapter(this.context, this.gridItems);
    this.gridView.setAdapter(this.lvAdapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        GridViewItem salida = (GridViewItem)parent.getItemAtPosition(position);
        String path = salida.getPath();
        // Everything after the last slash, e.g. "/storage/emulated/0/Movies/a.mp4" gives "a.mp4";
        // with no slash, lastIndexOf gives -1, so the whole path is returned.
        String filename = path.substring(path.lastIndexOf("/")+1);
        OnClick(path,filename);
      }
    });

    ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT);

    ViewGroup horizontalarra = (ViewGroup) input.getView();

    this.panelImagen = new LinearLayout(context);
    this.panelImagen.setOrientation(LinearLayout.VERTICAL);
    this.panelImagen.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    panelImagen.addView(gridView);
    panelImagen.requestLayout();
    // Clearing first means a repeated Create replaces the previous grid instead of stacking a
    // second one beside it.
    horizontalarra.removeAllViews();
    horizontalarra.addView(panelImagen, fillParams);
  }

  @DesignerProperty(editorType = "non_negative_float", defaultValue = "2")
  @SimpleProperty
  public void NumberColumns(final int value) {
    this.numberColumns = value;
  }

  /**
   * The parameter hides the pathFolder field, so this scans the given folder and leaves the Folder
   * setting unchanged.
   */
  @SimpleFunction(description = "")
  public YailList GetListPath(String pathFolder) {
      // This replaces gridItems with a new list. The adapter built in Create keeps the list it was
      // given, so the shown grid does not change.
      this.gridItems = createGridItems(pathFolder);
      final String[] mStrings = new String[this.gridItems.size()];
      for (int i = 0; i < this.gridItems.size(); i++) {
          mStrings[i] = this.gridItems.get(i).getPath();
      }
      return YailList.makeList(mStrings);
  }

  @SimpleFunction(description = "")
  public int GetCount() {
    // Before Create, or after NullGridView, lvAdapter is null and the count is 0.
    return (this.lvAdapter != null) ? this.lvAdapter.getCount() : 0;
  }

  @SimpleEvent(description = "")
  public void OnClick(String pathImage, String filename) {
    EventDispatcher.dispatchEvent(this, "OnClick", pathImage, filename);
  }



  /**
   * Serves the list passed in at construction, uses each position as the item id, and builds or
   * reuses one cell view per position.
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
      return this.itemList.size();
    }
    @Override
    public Object getItem(int position) {
      return this.itemList.get(position);
    }
    @Override
    public long getItemId(int position) {
      return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // get the selected entry
      final GridViewItem item = itemList.get(position);

      // if convertView is null then build a new cell view
      if (convertView == null) {
        // createGridItems builds every item with isDirectory false, so every cell, kept empty
        // subfolders included, goes through the Glide load.
        final CustomAdapterView v = new CustomAdapterView(this.context);
        if (!item.isDirectory()) {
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
   * Truncates toward zero, e.g. 2 dp at density 2.75 is 5.5 and becomes 5 px.
   */
  private int getPixels(final int dipUnits) {
    return (int)(dipUnits * density);
  }

  /* class CustomAdapterView
   *
   * a custom layout for gridview
   *
   */

  class CustomAdapterView extends LinearLayout {
    /**
     * Square cell: an outer vertical layout holds panelImagen, which holds ivLogo.
     */
    public ImageView ivLogo;
    public LinearLayout panelImagen;
    public LinearLayout.LayoutParams paramsPanelImagen;

    /* public CustomAdapterView(Context context)
     *
     * @parameters
     * Context context     application context
     *
     * builds a square image cell sized by the number of columns
     *
     */
    public CustomAdapterView(final Context context) {

      super(context);
      this.ivLogo = null;
      this.panelImagen = null;

      setGravity(Gravity.CENTER);
      setOrientation(LinearLayout.VERTICAL);
      this.ivLogo = new ImageView(context);
      this.panelImagen = new LinearLayout(context);
      this.panelImagen.setOrientation(LinearLayout.HORIZONTAL);
      this.panelImagen.setGravity(Gravity.CENTER);
      // Side length is screen width over columns, e.g. 1080 px across 2 columns gives a 540 x 540
      // panel.
      this.paramsPanelImagen = new LinearLayout.LayoutParams(
              GaleryVideoPath.this.width/GaleryVideoPath.this.numeroColumnas,
              GaleryVideoPath.this.width/GaleryVideoPath.this.numeroColumnas);
      this.panelImagen.setPadding(
              getPixels(GaleryVideoPath.this.pxpan), getPixels(GaleryVideoPath.this.pxpan),
              getPixels(GaleryVideoPath.this.pxpan), getPixels(GaleryVideoPath.this.pxpan)
      );
      this.panelImagen.setLayoutParams(this.paramsPanelImagen);
      LinearLayout.LayoutParams panelTotalParams = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.MATCH_PARENT);
      setLayoutParams(panelTotalParams);
      this.addView(this.panelImagen);
      // The image view gets the same square params as its panel, so it fills the panel inside the
      // padding.
      this.panelImagen.addView(this.ivLogo, this.paramsPanelImagen);
      this.panelImagen.setBackgroundColor(Color.TRANSPARENT);
    }
  }

  /**
   * Collects the items for the grid. A missing or unreadable folder gives an empty list, never
   * null.
   */
  private List<GridViewItem> createGridItems(String pathFolder) {
    final List<GridViewItem> mItemList = new ArrayList<GridViewItem>();
    String root_sd = Environment.getExternalStorageDirectory().toString();
    // With the default "/.ImageCache" this yields a doubled slash after the root, which
    // java.io.File collapses when it normalizes the path.
    File directoryPath = new File(root_sd + "/" + pathFolder);
    File filesDir = new File(directoryPath.toString());

    // Each entry is either a subfolder or a name ending in ".mp4"; order is whatever listFiles
    // returns, with no sorting.
    final File[] fileArray = filesDir.listFiles(new VideoFileFilter());

    // listFiles returns null when the folder is missing or unreadable
    if (fileArray == null) {
      return mItemList;
    }

    for (final File file : fileArray) {
      // Plain files are always kept. A subfolder is kept only when it holds no .mp4 file and no
      // further subfolder, or can't be read. Subfolders with content are left out.
      final File[] inside = file.isDirectory() ? file.listFiles(new VideoFileFilter()) : null;
      if ((inside == null) || (inside.length <= 0)) {
        final GridViewItem item = new GridViewItem(file.getAbsolutePath(), false);
        mItemList.add(item);
      }
    }
    return mItemList;
  }


  /**
   * Tests only the suffix of the full absolute path.
   */
  private boolean isVideoFile(final String filePath) {
    if (filePath.endsWith(".mp4")) // OR other valid extension
    {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Holds one grid entry's absolute path and flag; both are fixed at construction.
   */
  public class GridViewItem {

    private String path;
    private boolean isDirectory;

    public GridViewItem(final String path, final boolean isDirectory) {
      this.path = path;
      this.isDirectory = isDirectory;
    }

    public String getPath() {
      return this.path;
    }

    public boolean isDirectory() {
      return this.isDirectory;
    }
  }

  /**
   * Decodes a downscaled bitmap in two passes: first reading only the bounds, then decoding with a
   * sample size picked from them.
   */
  public abstract static class BitmapHelper {

    public static Bitmap decodeBitmapFromFile(final String imagePath, final int reqWidth, final int reqHeight) {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      // The bounds-only pass fills outWidth and outHeight without allocating pixel memory.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(imagePath, options);
      options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
      options.inJustDecodeBounds = false;
	  return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Doubles the sample size while both halved sides, divided by it, stay above the request. For
     * a 4000 x 3000 image and a 500 x 500 request, the halves are 2000 x 1500; the loop goes 1 to
     * 2 to 4 and stops because 2000/4 is not above 500, so 4 is returned and the decode is 1000 x
     * 750.
     */
    private static int calculateSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
      final int height = options.outHeight;
      final int width = options.outWidth;
      int inSampleSize = 1;
      if (height > reqHeight || width > reqWidth) {
        final int halfHeight = height / 2;
        final int halfWidth = width / 2;
        while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
          inSampleSize *= 2;
        }
      }
      return inSampleSize;
    }
  }

  private class VideoFileFilter implements FileFilter {

    /**
     * Directories pass so that createGridItems can see and test subfolders. Files pass only
     * through isVideoFile, which is case-sensitive, so "clip.MP4" is rejected.
     */
    public boolean accept(File file) {
      if (file.isDirectory()) {
        return true;
      } else if (isVideoFile(file.getAbsolutePath())) {
        return true;
      }
      return false;
    }
  }

  /**
   * An absolute path such as "/storage/emulated/0/a.mp4" has no scheme and fails isValidUrl, so it
   * is turned into a file Uri instead of being parsed.
   */
  public Uri getUri(final String source) {
    Uri uri = null;

    if (URLUtil.isValidUrl(source)) {
      uri = Uri.parse(source);
    }else {
      uri = getBitmapInventor(source);
    }

    return uri;
  }

  /**
   * Wraps a local path as a file Uri; if that throws, the caught exception leaves the result null.
   */
  public Uri getBitmapInventor(final String nameFile) {
    Uri imageUri = null;
    try {
      final File imgFile = new File(nameFile);
      imageUri = Uri.fromFile(imgFile);
    } catch (Exception ex){
    }

    return imageUri;
  }
}
