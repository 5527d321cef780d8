/*
 * Places the photo held in Utils.imageHolder into an editor frame, lets the user layer stickers
 * chosen on a grid screen over it, then snapshots the frame and passes the result on through the
 * same Utils.imageHolder field. onCreate takes a mutable ARGB_8888 copy of the incoming bitmap and
 * records its size. Once the frame is laid out, bitmapResize fits that copy inside it and the
 * frame is shrunk to the fitted size. Each sticker picked in StickerGridActivity returns through
 * onActivityResult and is added as a numbered ClipSticker child of the frame. DisableAll runs over
 * those children on photo touches, sticker clicks, each new sticker and before the snapshot.
 */
package com.galrilor.manshirtphotoeditor.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilor.manshirtphotoeditor.R;
import com.galrilor.manshirtphotoeditor.bitmapUtils.Utils;
import com.galrilor.manshirtphotoeditor.stickers.StickerGridActivity;
import com.newsticker.ClipSticker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.IOException;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ManPhotoEditActivity extends AppCompatActivity implements View.OnClickListener {

    String Tag = ManPhotoEditActivity.class.getSimpleName();

    ImageView ivPhotoImages, ivEditTurban, ivEditGoggles, ivEditMustache, ivEditBeard, ivEditHair;
    /**
     * Every sticker pick is launched with this request code; onActivityResult handles the other
     * sticker codes the same way.
     */
    public static final int RESULT_FROM_STICKER = 4;
    public static final int RESULT_FROM_CAMERA = 1;
    public static final int RESULT_FROM_STICKER_GOGGLE = 2;
    public static final int RESULT_FROM_STICKER_MUSTACHE = 3;
    public static final int RESULT_FROM_STICKER_BEARD = 5;
    public static final int RESULT_FROM_STICKER_HAIR = 6;
    private AppCompatTextView tvNext;
    Animation Anim;
    Typeface tf;
    private Toolbar toolbar;

    String imagName;
    static String destPath = "";

    /**
     * Source of view ids for added stickers; it is incremented before use, so the first sticker
     * gets id 1 and the second gets id 2.
     */
    private int counter;
    TextView tvCrown;
    FrameLayout flEditor;
    FrameLayout.LayoutParams params;
    Matrix matrix = new Matrix();


    int screenHeight;
    int screenWidth;
    /**
     * Width and height of the incoming photo, which bitmapResize uses to keep the aspect ratio.
     */
    int BitWidth, BitHeight;
    public DisplayImageOptions options;


    Button btnShare, btnMore;


    /**
     * Mutable full-size copy of the incoming photo; bitmapResize scales this copy each time it is
     * called.
     */
    Bitmap croppedImage;
    /**
     * Set to the sticker most recently clicked.
     */
    ClipSticker stick1 = null;


    String[] StickerFolder;

    DisplayMetrics Dm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editor_activity);
        Log.d(Tag, "Name Of Tag is : " + Tag);
        Dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(Dm);
        screenHeight = Dm.heightPixels;
        screenWidth = Dm.widthPixels;

        // Utils.imageHolder must already hold a bitmap when this screen starts, because getWidth
        // is called on it straight away.
        croppedImage = Utils.imageHolder;
        BitWidth = croppedImage.getWidth();
        BitHeight = croppedImage.getHeight();


        // Scaling to the same size and then copying gives a mutable ARGB_8888 bitmap that is
        // separate from the one in the shared holder.
        croppedImage = Bitmap.createScaledBitmap(croppedImage, BitWidth, BitHeight, false);
        croppedImage = croppedImage.copy(Bitmap.Config.ARGB_8888, true);
        try {
            // Names of the entries under the stickers asset folder; the field stays null if
            // listing fails.
            StickerFolder = getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        FIND_VIEW_BY_ID();
    }

    private void FIND_VIEW_BY_ID() {
        tf = Typeface.createFromAsset(getAssets(), "fonts/Arvin_Regular.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.title_editor));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTypeface(tf);
            }
        }

        setSupportActionBar(toolbar);
        flEditor = (FrameLayout) findViewById(R.id.flEditor);
        ivPhotoImages = (ImageView) findViewById(R.id.ivPhotoImage);
        ivPhotoImages.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the bare photo runs DisableAll on every sticker; returning false leaves
                // the touch unconsumed.
                DisableAll();
                return false;
            }
        });

        // Wait for the editor layout to be measured before fitting the photo into it
        flEditor.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, so flEditor has its real width and height for bitmapResize.
                // The frame is then sized to the fitted bitmap, so the stickers and the snapshot
                // share those bounds.
                Bitmap bit = bitmapResize();
                flEditor.setLayoutParams(new LinearLayout.LayoutParams(bit.getWidth(), bit.getHeight()));
                ivPhotoImages.setImageBitmap(bit);

            }

        });


        ivEditTurban = (ImageView) findViewById(R.id.ivEditStickerTurban);
        ivEditGoggles = (ImageView) findViewById(R.id.ivEditStickerGoggle);
        ivEditHair = (ImageView) findViewById(R.id.ivEditStickerHair);
        ivEditBeard = (ImageView) findViewById(R.id.ivEditStickerBeard);
        ivEditMustache = (ImageView) findViewById(R.id.ivEditStickerMustache);


        ivEditTurban.setOnClickListener(this);
        ivEditGoggles.setOnClickListener(this);
        ivEditHair.setOnClickListener(this);
        ivEditBeard.setOnClickListener(this);
        ivEditMustache.setOnClickListener(this);


        params = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        params.leftMargin = 0;
        params.topMargin = 0;
        params.gravity = Gravity.CENTER;

    }


    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivEditStickerTurban:
                manSticker("Turban");
                break;
            case R.id.ivEditStickerMustache:
                manSticker("Mustache");
                break;
            case R.id.ivEditStickerGoggle:
                manSticker("Goggle");
                break;
            case R.id.ivEditStickerBeard:
                manSticker("Beard");
                break;
            case R.id.ivEditStickerHair:
                manSticker("Hair");
                break;

        }
    }

    /**
     * Opens the grid for one sticker category through the folderName extra; the choice comes back
     * to onActivityResult under RESULT_FROM_STICKER.
     */
    public void manSticker(String ManStickerName) {
        Intent intent = new Intent(ManPhotoEditActivity.this,StickerGridActivity.class);
        intent.putExtra("folderName",ManStickerName);
        startActivityForResult(intent,RESULT_FROM_STICKER);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_edit,menu);
        // The menu item uses a custom text view as its action view, so taps go to the listener set
        // here and not to onOptionsItemSelected.
        tvNext = (AppCompatTextView)MenuItemCompat.getActionView(menu.findItem(R.id.CrownToNext));
        tvNext.setText("Next");
        tvNext.setTypeface(tf);
        tvNext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvNext.setGravity(Gravity.CENTER);
        tvNext.setPadding(0, 0, 50, 0);
        tvNext.setTextColor(ContextCompat.getColor(this, R.color.white));
        tvNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveToNext();

            }


        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {

            // The toolbar navigation icon arrives as android.R.id.home and leads to onBackPressed,
            // which finishes this screen.
            case android.R.id.home:
            {
                onBackPressed();
                break;
            }

        }
        return true;
    }


    private void moveToNext() {
        DisableAll();
        // DisableAll runs on every sticker before the frame is drawn. The snapshot then replaces
        // the shared holder, and AddTextAndStickerActivity reads it from there.
        Utils.imageHolder = getFrameBitmap();
        startActivity(new Intent(this, AddTextAndStickerActivity.class));
    }

    public Bitmap getFrameBitmap() {
        flEditor.postInvalidate();
        flEditor.setDrawingCacheEnabled(true);
        flEditor.buildDrawingCache();
        // createBitmap copies the drawing cache, so the returned bitmap stays valid after the
        // cache is destroyed below.
        Bitmap bm = Bitmap.createBitmap(flEditor.getDrawingCache());
        flEditor.setDrawingCacheEnabled(false);
        flEditor.destroyDrawingCache();
        return bm;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled picks are ignored, and every listed sticker request code leads to the same
        // addClipSticker call.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {

                case RESULT_FROM_STICKER:
                    addClipSticker(data);

                    break;


                case RESULT_FROM_STICKER_GOGGLE:
                    addClipSticker(data);

                    break;
                case RESULT_FROM_STICKER_MUSTACHE:
                    addClipSticker(data);

                    break;
                case RESULT_FROM_STICKER_BEARD:
                    addClipSticker(data);

                    break;

                case RESULT_FROM_STICKER_HAIR:
                    addClipSticker(data);

                    break;
                default:
                    break;
            }
        }

    }
    public void addClipSticker(Intent data)
    {
        // The image loader singleton is configured and initialised on each sticker add. The
        // display options cache the sticker in memory and on disk, follow its EXIF orientation and
        // show the app icon while it loads.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.drawable.icon).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();



        // The grid screen returns the chosen sticker in the "nam" extra, so data must be non-null
        // here, since only the result code was checked.
        String name = data.getStringExtra("nam");


        DisableAll();

            // The new id lets DisableAll find this sticker again through findViewById; an opacity
            // of 255 makes it fully opaque.
            counter++;
            ClipSticker imageView = new ClipSticker(this, options, name);
            imageView.adjustOpacity(255);
            imageView.setId(counter);
            flEditor.addView(imageView);
            imageView.setOnClickListener(new ClipClick(imageView));

    }

    /**
     * Walks the frame's direct children; for each ClipSticker it looks the view up by the id set
     * in addClipSticker and calls its disableAll.
     */
    private void DisableAll() {
        for (int i = 0; i < flEditor.getChildCount(); i++) {
            if (flEditor.getChildAt(i) instanceof ClipSticker) {
                ((ClipSticker) findViewById(flEditor.getChildAt(i).getId())).disableAll();

            }
        }
    }

    /**
     * Click handler bound to one sticker: it records the sticker in stick1, raises it above its
     * siblings so it draws on top, then runs DisableAll over every sticker, this one included.
     */
    class ClipClick implements View.OnClickListener {
        final ClipSticker clip_val;

        ClipClick(ClipSticker clipArt) {
            clip_val = clipArt;
        }

        public void onClick(View v) {
            stick1 = clip_val;
            clip_val.bringToFront();
            DisableAll();

        }
    }

    /**
     * Scales source to cover the newWidth by newHeight area and crops the overflow evenly on both
     * sides. Example: 200x100 into 100x100 gives xScale 0.5 and yScale 1.0, so scale is 1.0. The
     * target rect is 200x100 at left -50, which cuts 50 px from each side. Note that the height
     * parameter comes before the width.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Fits the photo inside the frame's current size, keeping its aspect ratio with integer math.
     * Example: a 1000x900 photo in a 1080x900 frame takes the width branch and gives 1080x972.
     * That is too tall, so it becomes 1000x900. A 1000x3000 photo in a 1080x1500 frame takes the
     * height branch and gives 500x1500.
     */
    public Bitmap bitmapResize()
    {
        int layoutwidth = flEditor.getWidth();
        int layoutheight = flEditor.getHeight();
        int imagewidth = BitWidth;
        int imageheight = BitHeight;
        int newwidth, newheight;
        if(imagewidth >= imageheight)
        {
            newwidth = layoutwidth;
            newheight = (newwidth * imageheight)/imagewidth;
            if(newheight > layoutheight)
            {
                newwidth = (layoutheight * newwidth)/newheight;
                newheight = layoutheight;
            }
        }
        else
        {
            newheight = layoutheight;
            newwidth = (newheight * imagewidth)/imageheight;
            if(newwidth > layoutwidth)
            {
                newheight = (newheight * layoutwidth)/newwidth;
                newwidth = layoutwidth;
            }
        }
        // Needs a laid-out frame and a nonzero photo size, because a zero frame dimension gives a
        // zero target size; this is why it runs from the posted runnable.
        return Bitmap.createScaledBitmap(croppedImage, newwidth, newheight, true);
    }

    @Override
    protected void onStop() {
        // Clears the keep-screen-on window flag when the screen stops, and clears it again on
        // destroy.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
