/*
 * Checks GaleryPath against a real folder tree under Robolectric's external storage root. setUp
 * writes small PNGs under Pictures with extensions in several cases, a text file, folders holding
 * pictures, and nested and empty folders. The tests expect only lowercase .jpg, .jpeg and .png
 * files and empty subfolders to be listed. Create is expected to fill an arrangement with a
 * wrapper holding a GridView of square cells. Folder, column and padding settings take effect only
 * when Create runs, and taps are read back from Screen.events.
 */
package co.com.ixdetro.GaleryPath;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import co.com.ixdetro.Screen;
import com.google.appinventor.components.runtime.HorizontalArrangement;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GaleryPathTest {
  private final File root = Environment.getExternalStorageDirectory();
  private Screen screen;
  private HorizontalArrangement arrangement;
  private GaleryPath galery;

  @Before
  public void setUp() throws Exception {
    screen = Screen.start();
    arrangement = new HorizontalArrangement(screen);
    galery = new GaleryPath(screen);
    galery.Folder("Pictures");
    // Names ending in a slash become folders; every other name becomes a 40 by 40 PNG, whatever
    // its extension says.
    for (String name : new String[] {"a.jpg", "b.png", "c.jpeg", "d.JPG", "e.txt", "full/f.png", "nest/deep/", "empty/", "one/g.png"}) {
      File file = new File(root, "Pictures/" + name);
      file.getParentFile().mkdirs();
      if (name.endsWith("/")) {
        file.mkdirs();
      } else {
        image(file, 40, 40);
      }
    }
  }

  private static void image(File file, int width, int height) throws Exception {
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  private ViewGroup box() {
    return (ViewGroup) arrangement.getView();
  }

  private GridView grid() {
    shadowOf(getMainLooper()).idle();
    // Idles the main looper first so views posted after Create exist; the arrangement holds a
    // wrapper whose first child is the grid.
    return (GridView) ((ViewGroup) box().getChildAt(0)).getChildAt(0);
  }

  private String path(String name) {
    return new File(root, "Pictures/" + name).getAbsolutePath();
  }

  @Test
  public void createShowsTheFolderAsAGridOfSquareCellsWithThumbnails() throws Exception {
    galery.NumberColumns(3);
    galery.Panding(2);
    galery.Create(arrangement);
    // A second Create must replace the grid rather than add another, so the box keeps one child.
    galery.Create(arrangement);
    assertEquals(1, box().getChildCount());
    GridView grid = grid();
    assertEquals(3, grid.getNumColumns());
    // Four items: a.jpg, b.png, c.jpeg and the empty folder; d.JPG, e.txt and the folders with
    // contents are left out.
    assertEquals(4, grid.getAdapter().getCount());
    int at = 0;
    // The listing order is not relied on, so the test searches for the item whose path is a.jpg.
    while (!((GaleryPath.GridViewItem) grid.getAdapter().getItem(at)).getPath().equals(path("a.jpg"))) {
      at++;
    }
    ViewGroup cell = (ViewGroup) ((ViewGroup) grid.getChildAt(at)).getChildAt(0);
    // Cells are square with side display width divided by columns: a 320-pixel-wide display with 3
    // columns gives 106.
    int side = screen.getResources().getDisplayMetrics().widthPixels / 3;
    assertEquals(side, cell.getLayoutParams().width);
    assertEquals(side, cell.getLayoutParams().height);
    // Panding is in dp and truncated to pixels: 2 at density 1.5 gives 3.
    assertEquals((int) (2 * screen.getResources().getDisplayMetrics().density), cell.getPaddingTop());
    ImageView thumbnail = (ImageView) cell.getChildAt(0);
    // The thumbnail is decoded off the main thread, so this waits up to 5 seconds (500 times 10
    // ms) for it to be set.
    for (int i = 0; i < 500 && !(thumbnail.getDrawable() instanceof TransitionDrawable); i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idle();
    }
    TransitionDrawable shown = (TransitionDrawable) thumbnail.getDrawable();
    // Layer 0 is the grey placeholder the picture fades in from; layer 1 must be the decoded
    // picture.
    assertEquals(0xFFE8E8E8, ((ColorDrawable) shown.getDrawable(0)).getColor());
    assertFalse(shown.getDrawable(1) instanceof ColorDrawable);
  }

  @Test
  public void folderColumnsAndPaddingTakeEffectAtTheNextCreate() {
    galery.Create(arrangement);
    GridView grid = grid();
    galery.Folder("Pictures/one");
    galery.NumberColumns(4);
    galery.Panding(0);
    // Settings changed after Create leave the shown grid alone: it keeps the 2 columns Create used
    // with none set, and the Pictures listing.
    assertSame(grid, grid());
    assertEquals(2, grid.getNumColumns());
    assertEquals(4, grid.getAdapter().getCount());
    galery.Create(arrangement);
    grid = grid();
    assertEquals(4, grid.getNumColumns());
    assertEquals(1, grid.getAdapter().getCount());
    // Panding(0) reached the new grid's cells, which now have no padding.
    assertEquals(0, ((ViewGroup) grid.getChildAt(0)).getChildAt(0).getPaddingLeft());
  }

  @Test
  public void folderPathIsTheExternalStorageRoot() {
    // FolderPath gives the storage root itself, not the folder set with Folder.
    assertEquals(root.toString(), galery.FolderPath());
  }

  @Test
  public void getListPathListsImagesAndSubfoldersWithNothingInThem() {
    assertEquals(new HashSet<>(Arrays.asList(path("a.jpg"), path("b.png"), path("c.jpeg"), path("empty"))),
        new HashSet<>(galery.GetListPath("Pictures")));
    // A folder that does not exist gives an empty list, not an error.
    assertTrue(galery.GetListPath("Missing").isEmpty());
  }

  @Test
  public void getCountCountsTheGridEvenAfterAnotherListing() {
    galery.Create(arrangement);
    // GetCount must count the grid's 4 items, not the single file of this later listing.
    galery.GetListPath("Pictures/one");
    assertEquals(4, galery.GetCount());
  }

  @Test
  public void tappingACellSendsItsPathAndFileName() {
    galery.Folder("Pictures/one");
    galery.Create(arrangement);
    // Taps position 0; one holds only g.png, so the event carries its absolute path and then its
    // bare file name.
    grid().performItemClick(null, 0, 0);
    assertEquals(Arrays.asList("OnClick[" + path("one/g.png") + ", g.png]"), screen.events);
  }

  @Test
  public void nullGridViewDropsTheGridUntilTheNextCreateWhileItsCellsStillTap() {
    galery.Create(arrangement);
    GridView grid = grid();
    // NullGridView drops the component's hold on the grid, so GetCount gives 0, yet the grid
    // already on screen still sends OnClick until Create builds a new one.
    galery.NullGridView();
    grid.performItemClick(null, 0, 0);
    assertEquals(1, screen.events.size());
    assertTrue(screen.events.get(0).startsWith("OnClick["));
    assertEquals(0, galery.GetCount());
    galery.Create(arrangement);
    assertEquals(4, galery.GetCount());
  }

  @Test
  public void isEmptyLayoutUntilCreate() {
    assertTrue(galery.IsEmptyLayout());
    galery.Create(arrangement);
    assertFalse(galery.IsEmptyLayout());
  }

  @Test
  public void decodeBitmapFromFileKeepsBothSidesAtOrAboveTheRequest() throws Exception {
    File file = new File(root, "wide.png");
    image(file, 400, 100);
    // Request 10 by 100: halving 400 by 100 to 200 by 50 would put the height below 100, so the
    // picture decodes at full size.
    Bitmap bitmap = GaleryPath.BitmapHelper.decodeBitmapFromFile(file.getPath(), 10, 100);
    assertEquals(400, bitmap.getWidth());
    assertEquals(100, bitmap.getHeight());
    // Request 50 by 10: the test expects a quarter-size decode, 100 by 25.
    bitmap = GaleryPath.BitmapHelper.decodeBitmapFromFile(file.getPath(), 50, 10);
    assertEquals(100, bitmap.getWidth());
    assertEquals(25, bitmap.getHeight());
  }
}
