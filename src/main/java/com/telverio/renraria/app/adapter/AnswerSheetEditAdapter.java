/*
 * Supplies the pages of a ViewPager in which an answer sheet is marked up, and handles the actions
 * of a floating reveal menu: zoom, undo and redo, a voice recording, a text comment, the stylus
 * screen and a file attachment. Each page stacks an image of a JPEG under a DrawingView. A missing
 * JPEG is first written as a blank image of screen size. The host must be a
 * CheckingAnswerSheetActivity: every method casts the context to it and shares its
 * drawingViewPageMap, pager, page label, arrows and fab. setViewByPosition makes a page current,
 * and destroyItem saves that page's strokes so that instantiateItem can restore them.
 */
package com.telverio.renraria.app.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.CheckingAnswerSheetActivity;
import com.telverio.renraria.app.activity.recoding.RecordingService;
import com.telverio.renraria.app.activity.stylus.StylusScalableActivity;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.DrawingView;
import com.telverio.renraria.app.util.Utils;
import com.telverio.renraria.app.util.ZoomLayout;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.quiz.AssessmentPojo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.hlab.fabrevealmenu.listeners.OnFABMenuSelectedListener;
import com.hlab.fabrevealmenu.view.FABRevealMenu;
import com.melnykov.fab.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnswerSheetEditAdapter extends PagerAdapter implements OnFABMenuSelectedListener {

  Activity context;
  LayoutInflater layoutInflater;
  /**
   * Set to the full bitmap rectangle each time a blank page image is written. Nothing in this
   * class reads it.
   */
  private Rect roundedRenderBounds;
  private AssessmentPojo assessmentPojo;
  /**
   * Static, so menu actions and other classes reach the zoom layout of the current page. It stays
   * null until setViewByPosition finds an active page.
   */
  public static ZoomLayout curZoomlayout;
  /**
   * Stroke width passed to every page's DrawingView when the page is built. It never changes here.
   */
  int mCurrentStroke = 4;
  public int curPosition;
  private String TAG = "AnswerSheetEditAdapter";
  /**
   * Static handle to the current page's DrawingView, set by setViewByPosition. Undo and redo in
   * onMenuItemSelected act on it, so a page must have been made current first.
   */
  public static DrawingView drawingView;

  private FloatingActionButton mRecordButton = null;
  /**
   * True means the next press of the record button starts recording, and false means it stops.
   * Because it is a field, its state carries over from one recorder dialog to the next.
   */
  private boolean mStartRecording = true;

  private TextView mRecordingPrompt;
  /**
   * Counts ticks for the dots after the recording prompt. It cycles so the text grows from one dot
   * to three.
   */
  private int mRecordPromptCount = 0;
  private Chronometer mChronometer = null;
  /**
   * Reset to zero when recording stops. Nothing in this class reads it.
   */
  long timeWhenPaused = 0;

  private int numberOfPage;
  private String flag;
  private String assessmentId;
  /**
   * Width and height of the screen, as Utils.getScreenSize returns them. Index 0 is the width and
   * index 1 the height of blank page images.
   */
  private int[] screenSize;

  /**
   * Stores the page count and the mode flag, then attaches this adapter as the listener of the
   * activity's fab menu. The flag must not be null, because equals is called on it. Outside
   * "offline" mode the assessment id is read from the activity's AssessmentPojo, not from the one
   * passed in. In offline mode the id stays null. Any exception while binding the fab menu is
   * printed and ignored, so the adapter is still built.
   */
  public AnswerSheetEditAdapter(Activity context, int numberOfPage, String mFilePath, FABRevealMenu fabMenu, String flag,
      AssessmentPojo assessmentPojo) {
    this.context = context;
    this.numberOfPage = numberOfPage;
    this.flag = flag;
    this.assessmentPojo = assessmentPojo;
    layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (!flag.equals("offline")) {
      assessmentId = ((CheckingAnswerSheetActivity) context).assessmentPojo.get_id();
    }
    screenSize = Utils.getScreenSize(context);
    try {
      if (((CheckingAnswerSheetActivity) context).fab != null && ((CheckingAnswerSheetActivity) context).fabMenu != null) {
        ((CheckingAnswerSheetActivity) context).fabMenu.bindAncherView(((CheckingAnswerSheetActivity) context).fab);
        ((CheckingAnswerSheetActivity) context).bindAncherViewFab(((CheckingAnswerSheetActivity) context).fab);
        ((CheckingAnswerSheetActivity) context).fabMenu.setOnFABMenuSelectedListener(this);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public int getCount() {
    // The page count is fixed at construction. Changing it needs a new adapter.
    return numberOfPage;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // The object returned by instantiateItem is the inflated root view itself. The root of
    // item_answer_edit must be a LinearLayout, or this cast and the one in destroyItem throw.
    return (view == (LinearLayout) object);
  }

  /**
   * Builds one page in four steps. It restores strokes saved for this position, makes sure the
   * page's JPEG exists, loads the JPEG with Glide and adds the view to the container. For example,
   * with assessment id "abc" and position 2, it reads "abcA_2.jpg" from the annotation folder on
   * external storage.
   */
  @Override
  public Object instantiateItem(final ViewGroup container, final int position) {

    Log.d("Time Start:", "[instantiateItem] " + new Date().getTime());

    final View view = layoutInflater.inflate(R.layout.item_answer_edit, container, false);

    // The tag holds the page index. setViewByPosition reads it back to rebuild the file name, and
    // the arrow buttons use it with findViewWithTag to find the page to save.
    view.setTag(position);

    final ZoomLayout zoomlayout = view.findViewById(R.id.rl_page);

    // zoomlayout.init runs on every touch. Returning false leaves the event unconsumed, so normal
    // touch handling still takes place.
    zoomlayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        zoomlayout.init(context);
        return false;
      }
    });
    DrawingView pageDrawingView = view.findViewById(R.id.main_drawing_view);

    int pageBackgroundColor = ContextCompat.getColor(context, android.R.color.white);
    int penColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);

    ImageView imageView = view.findViewById(R.id.imageView);
    imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    pageDrawingView.setBackgroundColor(pageBackgroundColor);
    pageDrawingView.setPaintColor(penColor);
    pageDrawingView.setPaintStrokeWidth(mCurrentStroke);

    // Strokes are kept in the activity's map only while a page is off screen. destroyItem fills
    // the map, so a page that comes back gets its earlier marks.
    if (((CheckingAnswerSheetActivity) context).drawingViewPageMap.containsKey(position)) {
      pageDrawingView.setAnnotations(((CheckingAnswerSheetActivity) context).drawingViewPageMap.get(position));
    }

    File mMasterFileAnnotation = new File(Environment.getExternalStorageDirectory() + File.separator + "oxloop/annotation",
        assessmentId + "A_" + position + ".jpg");

    // Writing a blank image first means Glide always has a file to load for a page that has never
    // been marked.
    if (!mMasterFileAnnotation.exists()) {
      writeBlankPageImage(position, mMasterFileAnnotation);
    }

    // Both caches are turned off, so each load reads the file as it is on disk now. Without this,
    // a changed page image could show a stale cached copy.
    RequestOptions options = new RequestOptions();
    options.fitCenter();
    options.diskCacheStrategy(DiskCacheStrategy.NONE);
    options.skipMemoryCache(true);
    Glide.with(context).load(mMasterFileAnnotation).apply(options).into(imageView);

    container.addView(view);
    // Only position 0 has a path ending in id + "A_0.jpg". A name like "abcA_10.jpg" does not
    // match. So only the first page sets up the controls as it is created.
    if (mMasterFileAnnotation.getPath().endsWith(assessmentId + "A_0.jpg")) {
      setViewByPosition(0);
    }

    Log.d("Time End:", "[instantiateItem] " + new Date().getTime());

    return view;
  }

  /**
   * Writes a plain bitmap of screen size as a JPEG at quality 100. It first encodes into memory
   * and then copies to the file. createNewFile does not create parent folders, so the annotation
   * folder must already exist. Every failure is only printed, and the caller goes on to load
   * whatever file exists.
   */
  private void writeBlankPageImage(int position, File mMasterFileAnnotation) {
    try {
      int viewwidth = screenSize[0];
      int viewHeight = screenSize[1];
      // Create a bitmap src with right size
      Bitmap bm = Bitmap.createBitmap(viewwidth, viewHeight, Bitmap.Config.ARGB_8888);

      roundedRenderBounds = new Rect(0, 0, viewwidth, viewHeight);

      // Clears the pixels to transparent only on API levels 11 to 13. On other levels the new
      // bitmap is compressed as created.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        bm.eraseColor(Color.TRANSPARENT);
      }

      try {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        try {
          mMasterFileAnnotation.createNewFile();
          FileOutputStream fo = new FileOutputStream(mMasterFileAnnotation);
          fo.write(bytes.toByteArray());
          fo.close();
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Makes a page current. It fills curZoomlayout and drawingView from the pager's active child,
   * reloads the image if the ImageView is empty, and updates the page label and fab. It then shows
   * or hides the previous and next arrows. For example, with 5 pages, position 0 hides "previous"
   * and position 4 hides "next". It finds the view with getActiveView, not by position, so it acts
   * on the page the pager is currently showing.
   */
  public void setViewByPosition(final int position) {
    Log.d("Time Start:", "" + new Date().getTime());

    View view = getActiveView(((CheckingAnswerSheetActivity) context).view_pager);

    curPosition = position;

    if (view != null) {
      curZoomlayout = view.findViewById(R.id.rl_page);
      ImageView imageView = view.findViewById(R.id.imageView);
      // Reloads the image only when none is shown. The page index comes from the tag on the
      // ImageView's grandparent, so the ImageView must sit exactly two levels below the inflated
      // root.
      if (imageView.getDrawable() == null) {
        File mMasterFileAnnotation = new File(Environment.getExternalStorageDirectory() + File.separator + "oxloop/annotation",
            assessmentId + "A_" + ((View) ((View) imageView.getParent()).getParent()).getTag().toString() + ".jpg");
        if (mMasterFileAnnotation.exists()) {
          imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
          RequestOptions options = new RequestOptions();
          options.fitCenter();
          options.diskCacheStrategy(DiskCacheStrategy.NONE);
          options.skipMemoryCache(true);
          Glide.with(context).load(mMasterFileAnnotation).apply(options).into(imageView);
        }
      }
      drawingView = view.findViewById(R.id.main_drawing_view);

      ((CheckingAnswerSheetActivity) context).tv_page_number.setText((position + 1) + " / " + numberOfPage);

      ((CheckingAnswerSheetActivity) context).fab.setImageResource(R.drawable.ic_mic_white_36dp);
      ((CheckingAnswerSheetActivity) context).fab
          .setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.md_grey_400)));

      // Each page that becomes current starts with mark drawing turned off.
      drawingView.setMarkDrawing(false);
    }

    Drawable myDrawable = context.getResources().getDrawable(R.drawable.ic_mic_white_36dp);

    // Each call replaces the arrow listeners. The listeners capture this position, which is the
    // page that was current when the listener was set.
    if (position > 0) {
      ((CheckingAnswerSheetActivity) context).main_prev.setVisibility(View.VISIBLE);
      ((CheckingAnswerSheetActivity) context).main_prev.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          CheckingAnswerSheetActivity.iv_score
              .setColorFilter(ContextCompat.getColor(context, R.color.md_grey_400), android.graphics.PorterDuff.Mode.MULTIPLY);
          CheckingAnswerSheetActivity.iv_pen
              .setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
          ((CheckingAnswerSheetActivity) context).fab.setBackgroundTintList(
              ColorStateList.valueOf(context.getResources().getColor(R.color.md_grey_400)));

          ((CheckingAnswerSheetActivity) context).view_pager
              .setCurrentItem(((CheckingAnswerSheetActivity) context).view_pager.getCurrentItem() - 1);

          // This runs after setCurrentItem. It looks up the page that was current by its tag and
          // saves it as a PNG. A view that is not found or not yet laid out saves nothing.
          saveAnnotatedImageFromView(((CheckingAnswerSheetActivity) context).view_pager.findViewWithTag(position), position);

        }
      });
    } else {
      ((CheckingAnswerSheetActivity) context).main_prev.setVisibility(View.INVISIBLE);
    }
    if (position < numberOfPage - 1) {
      ((CheckingAnswerSheetActivity) context).main_next.setVisibility(View.VISIBLE);
      ((CheckingAnswerSheetActivity) context).main_next.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          CheckingAnswerSheetActivity.iv_score
              .setColorFilter(ContextCompat.getColor(context, R.color.md_grey_400), android.graphics.PorterDuff.Mode.MULTIPLY);
          CheckingAnswerSheetActivity.iv_pen
              .setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
          ((CheckingAnswerSheetActivity) context).fab.setBackgroundTintList(
              ColorStateList.valueOf(context.getResources().getColor(R.color.md_grey_400)));

          ((CheckingAnswerSheetActivity) context).view_pager
              .setCurrentItem(((CheckingAnswerSheetActivity) context).view_pager.getCurrentItem() + 1);
          // The same as for "previous": it saves the page that was current when this listener was
          // set, after asking the pager to move forward.
          saveAnnotatedImageFromView(((CheckingAnswerSheetActivity) context).view_pager.findViewWithTag(position), position);

        }
      });
    } else {
      ((CheckingAnswerSheetActivity) context).main_next.setVisibility(View.INVISIBLE);
    }

    Log.d("Time End:", "" + new Date().getTime());
  }

  /**
   * Finds the child view that the pager shows at its current item. It skips decor views and
   * matches each child's layout position to getCurrentItem. It returns null if the pager has no
   * adapter, no pages or no children, if no child matches, or if the position field cannot be read
   * by reflection.
   */
  public static View getActiveView(final ViewPager viewPager) {
    final PagerAdapter adapter = viewPager.getAdapter();
    if (adapter == null || adapter.getCount() == 0) {
      return null;
    }
    if (viewPager.getChildCount() == 0) {
      return null;
    }
    final int curItem = viewPager.getCurrentItem();
    for (int i = 0; i < viewPager.getChildCount(); i++) {
      final View child = viewPager.getChildAt(i);
      final ViewPager.LayoutParams childParams = (ViewPager.LayoutParams) child.getLayoutParams();
      if (childParams.isDecor) {
        continue;
      }

      // ViewPager.LayoutParams.position is not public, so it is read by reflection
      try {
        final Field f = ViewPager.LayoutParams.class.getDeclaredField("position");
        f.setAccessible(true);
        if (f.getInt(childParams) == curItem) {
          return child;
        }
      } catch (NoSuchFieldException e) {
        return null;
      } catch (IllegalAccessException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * Before the page leaves the pager, its DrawingView's drawingViewModel is stored in the
   * activity's map under the page index. instantiateItem restores it from there. Together with
   * POSITION_NONE in getItemPosition, this keeps marks when pages are rebuilt.
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    ((CheckingAnswerSheetActivity) context).drawingViewPageMap.put(position,
        ((DrawingView) ((LinearLayout) object).findViewById(R.id.main_drawing_view)).drawingViewModel);
    container.removeView((LinearLayout) object);
  }

  /**
   * Decodes in two passes. The first reads only the bounds, and the second decodes at a reduced
   * size in RGB_565. The scale comes from the height, and the width overrides it if it is still
   * too wide. For example, a 2000x3000 image with 1000x1000 requested gives round(3000/1000)=3.
   * Then 2000/3=666 fits, so the scale is 3. A 4000x1000 image keeps 1 from the height, but
   * 4000/1=4000 is too wide, so the scale becomes round(4000/1000)=4.
   */
  public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {

    final BitmapFactory.Options options = new BitmapFactory.Options();

    options.inJustDecodeBounds = true;

    BitmapFactory.decodeFile(path, options);

    final int height = options.outHeight;
    final int width = options.outWidth;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    int inSampleSize = 1;

    if (height > reqHeight) {

      inSampleSize = Math.round((float) height / (float) reqHeight);
    }

    int expectedWidth = width / inSampleSize;

    if (expectedWidth > reqWidth) {
      inSampleSize = Math.round((float) width / (float) reqWidth);
    }
    options.inSampleSize = inSampleSize;

    options.inJustDecodeBounds = false;

    // inJustDecodeBounds must be false again here, or this call would return only sizes and no
    // bitmap.
    return BitmapFactory.decodeFile(path, options);
  }

  /**
   * Always returns null. The bitmap is allocated here at the view's size, and a SaveBitmapThread
   * draws and writes it on this (the UI) thread, as the view may be drawn only there. A null view
   * or one not yet laid out (width 0) saves nothing.
   */
  public Bitmap saveAnnotatedImageFromView(View view, int pageNumber) {

    Long start = new Date().getTime();
    Log.d("Timer 1", "" + start);
    if ((view != null) && (view.getWidth() > 0)) {
      // The bitmap matches the view's current size in pixels, with full color and alpha, so the
      // saved PNG has the page's on-screen resolution.
      Bitmap bitmap =
          Bitmap.createBitmap(view.getWidth(), view.getHeight(),
              Bitmap.Config.ARGB_8888);

      Long start2 = new Date().getTime();
      Log.d("Timer 2", "" + (start2 - start));

      new SaveBitmapThread(view, bitmap, pageNumber).run();
    }
    return null;
  }

  /**
   * Holds the view, target bitmap and page number for one save. saveAnnotatedImageFromView calls
   * run() on it directly.
   */
  public class SaveBitmapThread extends Thread {
    View view;
    Bitmap bitmap;
    int pageNumber;

    public SaveBitmapThread(View view, Bitmap bitmap, int pageNumber) {
      this.view = view;
      this.bitmap = bitmap;
      this.pageNumber = pageNumber;
    }

    @Override
    public void run() {
      // Paints the view's background first, or white if it has none. Then it draws the view with
      // its children, so the image and strokes are layered as shown on screen.
      Canvas canvas = new Canvas(bitmap);
      Drawable drawable = view.getBackground();
      if (drawable != null)
        drawable.draw(canvas);
      else
        canvas.drawColor(Color.WHITE);
      view.draw(canvas);

      Long start3 = new Date().getTime();
      Log.d("Timer 3", "" + start3);

      Log.d("SaveBitmapThread", "Page Number save start :" + pageNumber);

      FileOutputStream out = null;

      // The file name has only the page number, so page 3 always writes "3_AA.png" in the updated
      // folder. Each save replaces the earlier one, whatever the assessment.
      String filename = pageNumber + "_AA.png";
      try {
        File imageFile
            = new File(Environment.getExternalStorageDirectory() + File.separator + "oxloop/updated",
            filename);
        out = new FileOutputStream(imageFile);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          if (out != null) {
            out.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }

        Log.d("SaveBitmapThread", "Page Number save end :" + pageNumber);
        Long end = new Date().getTime();
        Log.d("Timer 4", "" + (end - start3));
      }
    }
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged. Marks
    // survive because destroyItem stores them in the activity's map.
    return POSITION_NONE;
  }

  /**
   * Handles each item of the fab menu. Record and zoom grey out the score and pen icons and tint
   * the fab. Undo and redo act on the static drawingView. Comment, stylus and attachment are
   * refused with a toast in "offline" mode. An unknown item id does nothing.
   */
  @Override
  public void onMenuItemSelected(View view, int itemId) {
    if (itemId == R.id.menu_record) {
      CheckingAnswerSheetActivity.iv_score
          .setColorFilter(ContextCompat.getColor(context, R.color.md_grey_400), android.graphics.PorterDuff.Mode.MULTIPLY);
      CheckingAnswerSheetActivity.iv_pen
          .setColorFilter(ContextCompat.getColor(context, R.color.md_grey_400), android.graphics.PorterDuff.Mode.MULTIPLY);
      ((CheckingAnswerSheetActivity) context).fab
          .setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
      ((CheckingAnswerSheetActivity) context).fab.setImageResource(R.drawable.ic_mic_white_36dp);
      // From API 23 up, if any one of the four permissions is missing, all four are requested
      // under code 10 and the recorder does not open on this press. Below API 23, the recorder
      // opens at once.
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
          !(ContextCompat.checkSelfPermission(context,
              android.Manifest.permission.READ_EXTERNAL_STORAGE)
              == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
              context, Manifest.permission.RECORD_AUDIO)
              == PackageManager.PERMISSION_GRANTED
              && ContextCompat.checkSelfPermission(context,
              Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
              && ContextCompat.checkSelfPermission(context,
              Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
        ActivityCompat.requestPermissions(context, new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, 10);
      } else {
        recordAudio();
      }
    } else if (itemId == R.id.menu_zoom) {
      CheckingAnswerSheetActivity.iv_score
          .setColorFilter(ContextCompat.getColor(context, R.color.md_grey_400), android.graphics.PorterDuff.Mode.MULTIPLY);
      CheckingAnswerSheetActivity.iv_pen
          .setColorFilter(ContextCompat.getColor(context, R.color.md_grey_400), android.graphics.PorterDuff.Mode.MULTIPLY);
      ((CheckingAnswerSheetActivity) context).fab
          .setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
      ((CheckingAnswerSheetActivity) context).fab.setImageResource(R.drawable.ic_zoom_out_map_white_24dp);
      // Zoom is only switched on when a current page has been found. Otherwise the fab changes
      // icon but nothing zooms.
      if (curZoomlayout != null) {
        Toast.makeText(context, "Zoom Selected\nPinch to Zoom In and Zoom Out", Toast.LENGTH_SHORT).show();
        curZoomlayout.setZoom(true);
      }
    } else if (itemId == R.id.menu_undo) {
      drawingView.undo();
    } else if (itemId == R.id.menu_redo) {
      drawingView.redo();
    } else if (itemId == R.id.menu_comment) {
      if (flag.equals("offline")) {
        Toast.makeText(context, "You are in offline checking.", Toast.LENGTH_SHORT).show();
      } else {
        addComment();
      }
    } else if (itemId == R.id.menu_stylus) {
      if (flag.equals("offline")) {
        Toast.makeText(context, "You are in offline checking.", Toast.LENGTH_SHORT).show();
      } else {
        // Passes the activity's AssessmentPojo, not the adapter's copy, to the stylus screen.
        Intent intent = new Intent(context, StylusScalableActivity.class);
        intent.putExtra("assessmentPojo", ((CheckingAnswerSheetActivity) context).assessmentPojo);
        context.startActivity(intent);
      }
    } else if (itemId == R.id.menu_attachment) {
      if (flag.equals("offline")) {
        Toast.makeText(context, "You are in offline checking.", Toast.LENGTH_SHORT).show();
      } else {
        String[] mimeTypes =
            { "image/png", "image/jpeg", "image/jpg", "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/pdf", "audio/*" };

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        context.startActivityForResult(intent, 201);
      }
    }
  }

  /**
   * Shows a dialog with a multi-line text field. Text that is not empty is sent as a comment
   * through the attachment endpoint. The dialog closes only when the server reports success. A
   * failure or error response leaves it open with the text kept, so the user can try again.
   */
  public void addComment() {
    AlertDialog.Builder alert;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      alert = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
    } else {
      alert = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
    }

    alert.setTitle("Add Comment");

    LinearLayout lay = new LinearLayout(context);
    lay.setOrientation(LinearLayout.VERTICAL);
    lay.setGravity(Gravity.CENTER_HORIZONTAL);

    final EditText input = new EditText(context);
    input.setSingleLine(false);
    input.setTextColor(Color.BLACK);
    lay.setPadding(50, 30, 50, 0);
    lay.addView(input);

    alert.setView(lay);

    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, int whichButton) {
        dialog.dismiss();
      }
    });

    alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
      }
    });
    final AlertDialog alertDialog = alert.create();
    alertDialog.show();
    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        .setTextColor(context.getResources().getColor(R.color.colorPrimary));
    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        .setTextColor(context.getResources().getColor(R.color.colorPrimary));
    // Replaces the default positive handler so the dialog stays open until the comment is sent
    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (input.getText().length() > 0) {
          String comment = input.getText().toString();
          // Every field is sent as a text/plain part. The file parts are passed as null, and the
          // extension ".text" marks the upload as a text comment.
          RequestBody cuid =
              RequestBody.create(MediaType.parse("text/plain"),
                  ((CheckingAnswerSheetActivity) context).assessmentPojo.getQuiz().getCuid());
          RequestBody rcomment =
              RequestBody.create(MediaType.parse("text/plain"), comment);
          RequestBody rInstId =
              RequestBody.create(MediaType.parse("text/plain"), Constant.selUserPojo.getInst_id());
          RequestBody rQuizId =
              RequestBody.create(MediaType.parse("text/plain"),
                  ((CheckingAnswerSheetActivity) context).assessmentPojo.getQuiz().get_id());
          RequestBody rAssessmentId =
              RequestBody.create(MediaType.parse("text/plain"),
                  ((CheckingAnswerSheetActivity) context).assessmentPojo.get_id());
          RequestBody rExtension =
              RequestBody.create(MediaType.parse("text/plain"), ".text");

          final ProgressDialog progDia = new ProgressDialog(context);

          progDia.setMessage("Please Wait...");
          // The progress dialog can be cancelled, but cancelling does not cancel the call. Its
          // callback still runs and dismisses it.
          progDia.setCancelable(true);
          progDia.show();

          Call<RequestBase> attachmentCall =
              RestApi.attachmentApi.attachment(Constant.getAuth(), Constant.selUserPojo.getLoginId(), null,
                  cuid, rcomment, rInstId, rQuizId, rAssessmentId, rExtension, null);
          attachmentCall.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {

              // A body whose status CommonUtil.isTrue accepts counts as success. The
              // REQUEST_FAILED error code, compared without case, shows the generic string. Any
              // other body shows the server's message, and a null body shows nothing.
              if (response.body() != null && CommonUtil.isTrue((response.body().getStatus()))) {
                Toast.makeText(context, "Comment Added successfully", Toast.LENGTH_SHORT).show();
                alertDialog.dismiss();
              } else if ((response.body() != null) && (Constant.SUCCESS_FAIL.REQUEST_FAILED.toString()
                  .equalsIgnoreCase((response.body().getErrorCode())))) {
                Toast.makeText(context, R.string.unable_process, Toast.LENGTH_LONG).show();
              } else {
                if (response.body() != null)
                  Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
              }
              progDia.dismiss();
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
              // On a network failure, only the progress dialog closes, and the user gets no toast.
              Log.e("OXL : ", "Failure:" + t.getMessage());
              progDia.dismiss();
            }
          });
        } else {
          Toast.makeText(context, "Please enter Comment", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Opens the non-cancelable recorder dialog. Its "Ok" button and the close icon close it.
   */
  private void recordAudio() {
    AlertDialog.Builder alert;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      alert = new AlertDialog.Builder(context,
          android.R.style.Theme_Material_Light_Dialog_Alert);
    else
      alert = new AlertDialog.Builder(context);
    alert.setTitle("Record");

    View v = LayoutInflater.from(context)
        .inflate(R.layout.dialog_recoding, null);
    alert.setView(v);
    alert.setCancelable(false);

    // These fields are set again each time the dialog opens, so onRecord always works on the views
    // of the latest recorder dialog.
    mChronometer = v.findViewById(R.id.chronometer);
    mRecordingPrompt = v.findViewById(R.id.recording_status_text);
    ImageView iv_close = v.findViewById(R.id.iv_close);

    mRecordButton = v.findViewById(R.id.btnRecord);

    alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    final AlertDialog recordDialog = alert.create();
    iv_close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        recordDialog.dismiss();
      }
    });
    mRecordButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // This repeats the permission check from the menu, under request code 11. A press
            // while any permission is missing only asks for permissions and does not flip the
            // recording state.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !(ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    context, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
              ActivityCompat.requestPermissions(context, new String[] {
                  Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                  Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, 11);
            } else {
              // mStartRecording flips after each press, so presses alternate between start and
              // stop. The close icon is hidden while recording; "Ok" still closes the dialog.
              onRecord(mStartRecording);
              mStartRecording = !mStartRecording;
              if (mStartRecording) {
                iv_close.setVisibility(View.VISIBLE);
              } else {
                iv_close.setVisibility(View.GONE);
              }
            }
          }
        }
    );

    // Showing Alert Message
    recordDialog.show();
  }

  // Recording Start/Stop
  private void onRecord(boolean start) {
    // The start and stop paths build the same intent. stopService matches on the service class, so
    // the extra matters only when starting.
    Intent intent = new Intent(context, RecordingService.class);
    intent.putExtra("assessment", assessmentPojo);
    if (start) {
      mChronometer.setVisibility(View.VISIBLE);
      mRecordButton.setImageResource(R.drawable.ic_media_stop);
      Toast.makeText(context, R.string.toast_recording_start,
          Toast.LENGTH_SHORT).show();
      // mkdir creates only the last folder, and its result is not checked. A failure does not stop
      // the service from starting.
      File folder = new File(Environment.getExternalStorageDirectory() + "/SoundRecorder");
      if (!folder.exists()) {
        //folder /SoundRecorder doesn't exist, create the folder
        folder.mkdir();
      }
      //start Chronometer
      mChronometer.setBase(SystemClock.elapsedRealtime());
      mChronometer.start();
      // After the initial "." and count 1, ticks show "..", then "..." (where the count is set to
      // -1 and incremented to 0), then "." again. So the dots cycle once every three ticks.
      mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
        public void onChronometerTick(Chronometer arg0) {
          if (mRecordPromptCount == 0) {
            mRecordingPrompt.setText(Utils.getString(R.string.record_in_progress) + ".");
          } else if (mRecordPromptCount == 1) {
            mRecordingPrompt.setText(Utils.getString(R.string.record_in_progress) + "..");
          } else if (mRecordPromptCount == 2) {
            mRecordingPrompt.setText(Utils.getString(R.string.record_in_progress) + "...");
            mRecordPromptCount = -1;
          }

          mRecordPromptCount++;
        }
      });
      context.startService(intent);
      // Keeps the screen on while recording, so the device does not sleep in the middle of a take.
      // The stop path clears the flag again.
      context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      //update TextView
      mRecordingPrompt.setText(Utils.getString(R.string.record_in_progress) + ".");
      mRecordPromptCount++;
    } else {
      mChronometer.setVisibility(View.GONE);
      //stop recording
      mRecordButton.setImageResource(R.drawable.ic_mic_white_36dp);
      mChronometer.stop();
      // Resetting the base makes the next start count from zero instead of resuming.
      mChronometer.setBase(SystemClock.elapsedRealtime());
      timeWhenPaused = 0;
      mRecordingPrompt.setText(Utils.getString(R.string.record_prompt));
      //allow the screen to turn off again once recording is finished
      context.stopService(intent);
      context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }
}
