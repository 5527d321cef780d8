/*
 * Lets the user place styled text and asset stickers over the image in Utils.imageHolder, then
 * saves the composed frame as a JPEG. Each text or sticker becomes a StickerView added to
 * flSticker and tracked in mViews, while mCurrentView names the one in edit state; setCurrentEdit
 * and the OperationListener callbacks keep that selection to one view. Text is styled in a dialog
 * on tvMainText, then turned into a bitmap through loadBitmapFromView and CropBitmapTransparency
 * and added as a sticker. Stickers come from a category dialog that lists an asset folder in
 * showStickers and decodes the tapped file in addStickerView. Saving runs SaveImage, which
 * captures flMain, writes the file in the background and opens ShareImageActivity only when
 * urlForShareImage was set.
 */
package com.galrilor.manshirtphotoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.method.KeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilor.manshirtphotoeditor.R;
import com.galrilor.manshirtphotoeditor.adapter.FontPatternAdapter;
import com.galrilor.manshirtphotoeditor.adapter.FontStyleAdapter;
import com.galrilor.manshirtphotoeditor.adapter.StickerAdapter;
import com.galrilor.manshirtphotoeditor.bitmapUtils.Utility;
import com.galrilor.manshirtphotoeditor.bitmapUtils.Utils;
import com.galrilor.manshirtphotoeditor.stickerview.StickerView;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements OnClickListener itself, so one onClick handles the two bottom buttons, the flMain tap
 * and the six category icons of the sticker dialog, which showStickerDialog points at this
 * activity.
 */
@SuppressLint("NewApi")
public class AddTextAndStickerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The frame captured on save, and also the tap target that takes the current sticker out of
     * edit state.
     */
    private FrameLayout flMain;
    private ImageView imgEditStickerText;
    private ImageView btnSticker, btnText;
    private TextView tvSticker, tvText;
    Typeface tf;
    /**
     * Holds every StickerView, each added with match-parent params and mirrored in mViews.
     */
    private FrameLayout flSticker;
    /**
     * Stickers in the order kept by the onTop callbacks, which move an entry to the end; entries
     * leave only through the delete callbacks.
     */
    private ArrayList<View> mViews;
    /**
     * The sticker in edit state; null until the first sticker is added, which is why
     * setCurrentEdit, the save button and the flMain tap check it first.
     */
    private StickerView mCurrentView;
    final Context context = this;
    /**
     * The text dialog from the latest addText call; the dialog view fields below are rebound to it
     * each time addText runs.
     */
    private Dialog mDialog;
    RelativeLayout rlTextSize, rlTextPattern, rlTextStyle, rlTextBlur, rlMainImage, rlAddText, rlAllDrawText;
    LinearLayout llTextSize, llTextColor, llTextStyle, llTextPattern, llTextBlur;
    SeekBar skbTextSize, skbTextStroke, skbTextShadow;
    private AppCompatTextView tvSave;
    EditText edtText;
    /**
     * These statics outlive this activity for other screens. finalEditedImage is set on each save,
     * and urlForShareImage holds the path of the latest file written, or null if that save failed.
     */
    public static Bitmap finalEditedImage;
    private String text = "";
    /**
     * Shadow values handed to addTextView; the shown code never changes them from 0, so every
     * addTextView call asks for a zero-radius shadow.
     */
    float dx = 0, dy = 0, radious = 0, angle = 0;
    /**
     * Eleven tile drawables indexed by setPattern, entry 0 being the plain one; the same array is
     * given to FontPatternAdapter, so its length bounds the valid positions 0 to 10.
     */
    int pattern[] = {R.drawable.plain, R.drawable.pattern_01, R.drawable.pattern_02, R.drawable.pattern_03, R.drawable.pattern_04, R.drawable.pattern_05, R.drawable.pattern_06, R.drawable.pattern_07, R.drawable.pattern_08, R.drawable.pattern_09, R.drawable.pattern_10};
    /**
     * Thumbnails in the same order and count as pattern, one per index.
     */
    int thumb_pattern[] = {R.drawable.ic_panel_none, R.drawable.thumb_pattern_01, R.drawable.thumb_pattern_02, R.drawable.thumb_pattern_03, R.drawable.thumb_pattern_04, R.drawable.thumb_pattern_05, R.drawable.thumb_pattern_06, R.drawable.thumb_pattern_07, R.drawable.thumb_pattern_08, R.drawable.thumb_pattern_09, R.drawable.thumb_pattern_10};
    /**
     * Asset paths read from R.array.text_fonts; setFontStyle indexes it and FontStyleAdapter is
     * built over it.
     */
    private String[] fonts;
    private ImageView imgSave, imgBack, imgBtnAddTextDone;
    FontPatternAdapter fontPatternAdapter;
    RecyclerView gvTextPattern;
    RecyclerView gvFontstyle;
    FontStyleAdapter fontStyleAdapter;
    /**
     * Used only as the shadow colour in addTextView and never reassigned, so it stays black; the
     * visible text colour is set on tvMainText directly.
     */
    private int textColor = Color.BLACK;
    /**
     * Last size chosen with the size seek bar, its progress plus 30.
     */
    private int textSize = 0;
    TextView tvMainText, tvBtnTextDone, tvBtnPatternDone, tvBtnBlurDone;
    Typeface type;
    /**
     * Preference store named positionPref, read for the keys position and posOfFontStyle when the
     * text dialog is closed by back or save.
     */
    public SharedPreferences ePref;
    private ImageView ivColorForStroke;
    /**
     * Shadow colour for both shadow seek bars; it starts at 0, which as an ARGB value is fully
     * transparent, until a colour is chosen through ivColorForStroke.
     */
    int strokeColor;
    /**
     * Static scratch bitmap and canvas overwritten by each loadBitmapFromView call; the method
     * returns b, so it holds the latest render.
     */
    private static Bitmap b;
    private static Canvas c;
    /**
     * Latest cropped text bitmap, set each time the text dialog's save button succeeds.
     */
    public static Bitmap txtBitmap;
    GridView gvStickerList;
    /**
     * Asset paths of the category last loaded by showStickers; grid positions index into it, so it
     * must match the adapter on screen.
     */
    private String[] stickerlist;
    private int stickerId;
    private Toolbar toolbar;
    public static String urlForShareImage;
    /**
     * Replaced on each showStickers call together with stickerlist, so adapter and list describe
     * the same category.
     */
    private StickerAdapter stickerAdapter;

    /**
     * bindView must run before init, which styles and fills the bound views and creates mViews,
     * and addListner runs last, once the buttons are bound.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.checkPermission(AddTextAndStickerActivity.this);
        setContentView(R.layout.activity_add_text_and_sticker);
        bindView();
        init();
        addListner();
    }

    /**
     * Finishes without saving anything; the toolbar home item is routed here too.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Wraps a text bitmap in a new StickerView, registers the delete, edit and bring-to-top
     * callbacks, adds it to flSticker and mViews and makes it current. addStickerView repeats the
     * same wiring for asset stickers.
     */
    private void addTextStickerView(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            // Removing from both the list and the frame keeps mViews matching the stickers inside
            // flSticker.
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                flSticker.removeView(stickerView);
            }

            // Moves edit state to the touched sticker; the old one is switched off before the
            // field is replaced, so only one stays in edit.
            @Override
            public void onEdit(StickerView stickerView) {
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            // The index argument of add is evaluated before remove runs, so with [A, B, C] and A
            // touched, remove gives [B, C] and add(2, A) gives [B, C, A]. Only mViews is reordered
            // here.
            @Override
            public void onTop(StickerView stickerView) {
                int position = mViews.indexOf(stickerView);
                // Already last, so there is nothing to move.
                if (position == mViews.size() - 1) {
                    return;
                }
                mViews.add(mViews.size() - 1, mViews.remove(position));
            }
        });

        // Added after the existing children, so it draws above earlier stickers in flSticker.
        flSticker.addView(stickerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Saves the composed frame in three steps: capture and a blocking progress dialog on the UI
     * thread, the file write in the background, then the result check back on the UI thread. The
     * static urlForShareImage carries the outcome between the steps and to other screens.
     */
    public class SaveImage extends AsyncTask<Void, Void, Void> {

        private ProgressDialog mProgressDialog;
        /**
         * The capture taken in onPreExecute and written out in doInBackground.
         */
        private Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // flMain is captured here, on the UI thread that draws it.
            bitmap = getMainFrameBitmap();
            mProgressDialog = new ProgressDialog(AddTextAndStickerActivity.this, R.style.AppAlertDialog);
            mProgressDialog.setMessage("Saving image");
            mProgressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it while the write runs.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The folder is Utils.appFolder joined directly with the app name; mkdirs also creates
            // any missing parent folders.
            File dir = new File(Utils.appFolder + getResources().getString(R.string.app_name));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Stamp with one-second resolution; the file name is the app name, an underscore, the
            // stamp and .jpg, so two saves within the same second map to one name.
            final String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date());
            final File file = new File(dir, getResources().getString(R.string.app_name) + "_" + timeStamp + ".jpg");
            // The path is published only once the file is written.
            urlForShareImage = null;
            final String path = file.getAbsolutePath();
            // An existing file of that name is deleted first, so a second save in the same second
            // replaces the earlier file.
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                // JPEG at quality 80; JPEG stores no alpha channel, so transparent areas of the
                // capture are not kept as transparency.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                out.close();
                // Set only after compress, flush and close return without an exception, so a
                // non-null value means the file was fully written.
                urlForShareImage = file.toString();
                // Asks the media scanner to index the new file as image/jpeg; no callback is
                // given, so the scan is not waited for.
                MediaScannerConnection.scanFile(AddTextAndStickerActivity.this, new String[]{path}, new String[]{"image/jpeg"}, null);

            } catch (Exception e) {
                // A failure while writing leaves urlForShareImage null, and onPostExecute then
                // stays on this screen.
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dismiss is wrapped so an exception there cannot stop the result check that
            // follows.
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (urlForShareImage == null) {
                Toast.makeText(AddTextAndStickerActivity.this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // On success the activity finishes after starting ShareImageActivity, so going back
            // from that screen does not return here.
            startActivity(new Intent(getApplicationContext(), ShareImageActivity.class));
            finish();
        }
    }

    /**
     * Binds only views of the activity layout; dialog views are bound in addText and
     * showStickerDialog each time those dialogs open.
     */
    private void bindView() {

        imgEditStickerText = (ImageView) findViewById(R.id.imgEditStickerText);
        btnSticker = (ImageView) findViewById(R.id.btnSticker);
        btnText = (ImageView) findViewById(R.id.btnText);
        tvSticker = (TextView) findViewById(R.id.tvSticker);
        tvText = (TextView) findViewById(R.id.tvText);
        flSticker = (FrameLayout) findViewById(R.id.flSticker);
        flMain = (FrameLayout) findViewById(R.id.flMain);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Must follow bindView: it sets fonts and the base image on the bound views and creates mViews
     * before any sticker can be added.
     */
    private void init() {

        fonts = getResources().getStringArray(R.array.text_fonts);
        // Loaded once and reused for the toolbar title, the bottom labels, the dialog labels and
        // the save text.
        tf = Typeface.createFromAsset(getAssets(), "fonts/Arvin_Regular.ttf");
        mViews = new ArrayList<View>();
        tvSticker.setTypeface(tf);
        tvText.setTypeface(tf);
        // The base image comes from the static Utils.imageHolder, which is filled before this
        // screen opens.
        imgEditStickerText.setImageBitmap(Utils.imageHolder);

        toolbar.setTitle(getResources().getString(R.string.add_text_sticker));
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_color));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        // setTitle has already run, so a title TextView the toolbar created for it is among the
        // children this loop sets to tf.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                t.setTypeface(tf);
            }
        }
        setSupportActionBar(toolbar);
    }

    /**
     * All three share this activity's onClick, which tells them apart by view id.
     */
    private void addListner() {
        btnSticker.setOnClickListener(this);
        btnText.setOnClickListener(this);
        flMain.setOnClickListener(this);

    }

    /**
     * The save item uses a text action view, so its clicks arrive on tvSave's own listener rather
     * than on onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_text_sticker, menu);
        tvSave = (AppCompatTextView) MenuItemCompat.getActionView(menu.findItem(R.id.action_save));
        tvSave.setText(getString(R.string.save));
        tvSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        tvSave.setGravity(Gravity.CENTER);
        tvSave.setPadding(0, 0, 50, 0);
        tvSave.setTextColor(ContextCompat.getColor(this, R.color.text_color));
        tvSave.setTypeface(tf);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the current sticker out of edit state before saving, so it is not in edit
                // when onPreExecute captures flMain.
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                // A new task for each click, since one AsyncTask instance can be executed only
                // once.
                new SaveImage().execute();
            }
        });

        return true;
    }

    /**
     * Only the toolbar home item is acted on; the method returns true for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    /**
     * A tap on flMain clears edit state, the two bottom buttons open the text or sticker dialog,
     * and imgC1 to imgC6, which exist only while the sticker dialog is open, each load one asset
     * folder into its grid.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flMain:
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                break;
            case R.id.btnText:
                addText();
                break;
            case R.id.btnSticker:
                showStickerDialog();
                break;
            case R.id.imgC1:
                showStickers("animalstickers");
                break;
            case R.id.imgC2:
                showStickers("monsterstickers");
                break;
            case R.id.imgC3:
                showStickers("lovestickers");
                break;
            case R.id.imgC4:
                showStickers("weddingstickers");
                break;
            case R.id.imgC5:
                showStickers("mixstickers");
                break;
            case R.id.imgC6:
                showStickers("partystickers");
                break;
            default:
                break;
        }
    }

    /**
     * Keeps a single sticker in edit: the previous one is switched off before the new one is
     * stored and switched on. The null check covers the very first sticker.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Fills the glyphs of tvMainText with pattern[pos] tiled in both directions, so pos must be 0
     * to 10; addTextView then re-sets the text and its shadow.
     */
    public void setPattern(int pos) {

        tvMainText.getPaint().setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), pattern[pos]), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        addTextView(text, radious, dx, dy);
    }

    /**
     * Loads the typeface from the asset path fonts[pos] on each call, applies it to tvMainText and
     * re-sets the text through addTextView.
     */
    public void setFontStyle(int pos){

        type = Typeface.createFromAsset(getAssets(), fonts[pos]);
        tvMainText.setTypeface(type);
        addTextView(text,radious,dx,dy);
    }

    /**
     * Builds a new text dialog on every call and rebinds all dialog fields to it. The entry panel
     * rlAddText must be confirmed with non-empty text before the size, colour, style, pattern and
     * rlTextBlur tools respond, and the dialog's save button turns tvMainText into a sticker
     * bitmap.
     */
    protected void addText() {
        mDialog = new Dialog(AddTextAndStickerActivity.this, R.style.AppTheme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ADJUST_PAN pans the window so the focused field stays visible above the keyboard.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mDialog.setContentView(R.layout.dialog_text);
        ImageView imgTextSizeBtn = (ImageView) mDialog.findViewById(R.id.imgTextSizeBtn);
        ImageView imgColorBtn = (ImageView) mDialog.findViewById(R.id.imgColorBtn);
        ImageView imgStyleBtn = (ImageView) mDialog.findViewById(R.id.imgStyleBtn);
        ImageView imgPatternBtn = (ImageView) mDialog.findViewById(R.id.imgPatternBtn);
        ImageView imgStrokeBtn = (ImageView) mDialog.findViewById(R.id.imgAlignmentBtn);

        TextView tvSize = (TextView) mDialog.findViewById(R.id.tvSize);
        TextView tvNavText = (TextView) mDialog.findViewById(R.id.tvNavText);
        TextView tvColor = (TextView) mDialog.findViewById(R.id.tvColor);
        TextView tvPattern = (TextView) mDialog.findViewById(R.id.tvPattern);
        TextView tvStroke = (TextView) mDialog.findViewById(R.id.tvStroke);
        TextView tvStyle = (TextView) mDialog.findViewById(R.id.tvStyle);

        tvSize.setTypeface(tf);
        tvColor.setTypeface(tf);
        tvPattern.setTypeface(tf);
        tvStroke.setTypeface(tf);
        tvStyle.setTypeface(tf);
        tvNavText.setTypeface(tf);

        tvMainText = (TextView) mDialog.findViewById(R.id.tvMainText);
        tvMainText.setTextColor(getResources().getColor(R.color.black));
        imgBtnAddTextDone = (ImageView) mDialog.findViewById(R.id.imgBtnAddTextDone);

        rlAllDrawText = (RelativeLayout) mDialog.findViewById(R.id.rlAllDrawText);
        rlTextSize = (RelativeLayout) mDialog.findViewById(R.id.rlTextSize);
        rlTextBlur = (RelativeLayout) mDialog.findViewById(R.id.rlTextBlur);
        rlTextPattern = (RelativeLayout) mDialog.findViewById(R.id.rlTextPattern);
        rlTextStyle = (RelativeLayout) mDialog.findViewById(R.id.rlTextStyle);
        rlAddText = (RelativeLayout) mDialog.findViewById(R.id.rlAddText);
        llTextSize = (LinearLayout) mDialog.findViewById(R.id.llTextSize);
        llTextColor = (LinearLayout) mDialog.findViewById(R.id.llTextColor);
        llTextPattern = (LinearLayout) mDialog.findViewById(R.id.llTextPattern);
        llTextStyle = (LinearLayout) mDialog.findViewById(R.id.llTextStyle);
        llTextBlur = (LinearLayout) mDialog.findViewById(R.id.llTextBlur);
        imgBack = (ImageView) mDialog.findViewById(R.id.imgBack);
        imgSave = (ImageView) mDialog.findViewById(R.id.imgSave);
        ivColorForStroke = (ImageView) mDialog.findViewById(R.id.ivColorForStroke);

        skbTextSize = (SeekBar) mDialog.findViewById(R.id.skbTextSize);
        skbTextStroke = (SeekBar) mDialog.findViewById(R.id.skbTextStock);
        skbTextShadow = (SeekBar) mDialog.findViewById(R.id.skbTextShadow);
        gvTextPattern = (RecyclerView) mDialog.findViewById(R.id.gvTextPattern);
        gvFontstyle = (RecyclerView) mDialog.findViewById(R.id.gvFontstyle);
        edtText = (EditText) mDialog.findViewById(R.id.edtText);

        ePref = context.getSharedPreferences("positionPref", Context.MODE_PRIVATE);

        // Closes the dialog without adding a sticker, then checks the stored adapter positions.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                // Missing keys read as 0, which is not below -1, so nothing is cleared in that
                // case; only a stored value below -1 clears the adapter's preference store.
                int posOfFontPattern = ePref.getInt("position", 0);
                int posOfFontStyle = ePref.getInt("posOfFontStyle", 0);

                if (posOfFontPattern < -1) {
                    fontPatternAdapter.ePref.edit().clear().commit();
                }
                if (posOfFontStyle < -1) {
                    fontStyleAdapter.ePref.edit().clear().commit();
                }
            }
        });

        // When rlAddText starts gone, the entry panel is opened at once with the current text and
        // every tool panel is hidden.
        if (rlAddText.getVisibility() == View.GONE) {
            rlAddText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
            rlAddText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
            rlAddText.setVisibility(View.VISIBLE);
            edtText.setText(tvMainText.getText());
            rlTextBlur.setVisibility(View.GONE);
            rlTextSize.setVisibility(View.GONE);
            rlTextPattern.setVisibility(View.GONE);
            rlTextStyle.setVisibility(View.GONE);

        }

        // onDoubleTap reports handled, and onTouch returns the detector's result, so tvMainText
        // consumes a touch only when the detector says it handled it.
        GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {

                return true;
            }
        });

        tvMainText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Confirms the typed text, hides the keyboard after a short delay and closes the entry
        // panel.
        imgBtnAddTextDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("tag1", "Done Click It...");
                closeInput(edtText);
                // Empty input only shows a toast; the entry panel stays open.
                if (edtText.getText().toString().equals("")) {
                    Toast.makeText(context, "add text first", Toast.LENGTH_SHORT).show();
                } else {
                    // text is the value every later addTextView call re-sets, so style changes
                    // keep the last confirmed words.
                    text = edtText.getText().toString();
                    addTextView(text, radious, dx, dy);
                    rlAddText.setVisibility(View.GONE);
                    rlAddText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                    rlAddText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                }
                // Runs in both branches, so the field is always emptied after a confirm attempt.
                edtText.setText("");
            }
        });
        // Toggles the size panel and resets the icons, labels, backgrounds and panels of the other
        // tools. The guard requires confirmed text and a closed entry panel, so inside its else
        // branch rlAddText is already gone and the inner check holds.
        llTextSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    if (rlAddText.getVisibility() == View.GONE) {
                        if (rlTextSize.getVisibility() == View.GONE) {

                            // Each open or close starts two animations in a row on the same view;
                            // a view keeps one animation, so the second replaces the first.
                            rlTextSize.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                            rlTextSize.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));

                            rlTextSize.setVisibility(View.VISIBLE);

                            imgTextSizeBtn.setImageResource(R.drawable.icon_text_size_press);
                            tvSize.setTextColor(getResources().getColor(R.color.text_color_red));

                        } else {
                            imgTextSizeBtn.setImageResource(R.drawable.icon_text_size);
                            tvSize.setTextColor(getResources().getColor(R.color.text_color));
                            rlTextSize.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                            rlTextSize.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                            rlTextSize.setVisibility(View.GONE);
                        }
                        imgColorBtn.setImageResource(R.drawable.icon_text_color);
                        imgStyleBtn.setImageResource(R.drawable.icon_text_style);
                        imgPatternBtn.setImageResource(R.drawable.icon_text_pattern);
                        imgStrokeBtn.setImageResource(R.drawable.icon_text_strok);

                        tvColor.setTextColor(getResources().getColor(R.color.text_color));
                        tvStyle.setTextColor(getResources().getColor(R.color.text_color));
                        tvPattern.setTextColor(getResources().getColor(R.color.text_color));
                        tvStroke.setTextColor(getResources().getColor(R.color.text_color));

                        llTextColor.setBackgroundColor(Color.TRANSPARENT);
                        llTextStyle.setBackgroundColor(Color.TRANSPARENT);
                        llTextPattern.setBackgroundColor(Color.TRANSPARENT);
                        llTextBlur.setBackgroundColor(Color.TRANSPARENT);
                        rlTextStyle.setVisibility(View.GONE);
                        rlTextPattern.setVisibility(View.GONE);
                        rlTextBlur.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Opens a colour picker whose ok button alone changes the text colour. The panel hiding
        // and icon resets after the if run whether or not the guard passed.
        llTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                } else {

                    imgColorBtn.setImageResource(R.drawable.icon_text_color_press);
                    tvColor.setTextColor(getResources().getColor(R.color.text_color_red));

                    ColorPickerDialogBuilder
                            .with(context, R.style.AppAlertDialog)
                            .setTitle("Choose color")
                            .initialColor(getResources().getColor(R.color.colorPrimary))
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setOnColorSelectedListener(new OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(int selectedColor) {

                                }
                            })
                            .setPositiveButton("ok", new ColorPickerClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                    // The shader is cleared first, since a pattern shader set by
                                    // setPattern would paint the glyphs instead of the chosen
                                    // colour.
                                    tvMainText.getPaint().setShader(null);
                                    tvMainText.setTextColor(selectedColor);
                                    // Re-sets the text and a zero-radius black shadow from the
                                    // unchanged fields, which removes any shadow set by the seek
                                    // bars.
                                    addTextView(text, radious, dx, dy);
                                    llTextColor.setBackgroundColor(Color.TRANSPARENT);

                                    imgColorBtn.setImageResource(R.drawable.icon_text_color);
                                    tvColor.setTextColor(getResources().getColor(R.color.text_color));
                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                                    imgColorBtn.setImageResource(R.drawable.icon_text_color);
                                    tvColor.setTextColor(getResources().getColor(R.color.text_color));
                                }
                            })
                            .build()
                            .show();
                }
                rlTextBlur.setVisibility(View.GONE);
                rlTextSize.setVisibility(View.GONE);
                rlTextStyle.setVisibility(View.GONE);
                rlTextPattern.setVisibility(View.GONE);
                imgTextSizeBtn.setImageResource(R.drawable.icon_text_size);
                imgStyleBtn.setImageResource(R.drawable.icon_text_style);
                imgPatternBtn.setImageResource(R.drawable.icon_text_pattern);
                imgStrokeBtn.setImageResource(R.drawable.icon_text_strok);

                tvSize.setTextColor(getResources().getColor(R.color.text_color));
                tvStyle.setTextColor(getResources().getColor(R.color.text_color));
                tvPattern.setTextColor(getResources().getColor(R.color.text_color));
                tvStroke.setTextColor(getResources().getColor(R.color.text_color));

                llTextSize.setBackgroundColor(Color.TRANSPARENT);
                llTextStyle.setBackgroundColor(Color.TRANSPARENT);
                llTextPattern.setBackgroundColor(Color.TRANSPARENT);
                llTextBlur.setBackgroundColor(Color.TRANSPARENT);

            }
        });

        // Picks the colour the two shadow seek bars use. The choice takes effect on the next seek
        // bar change, because the immediate addTextView call sets a zero-radius shadow, which
        // leaves no shadow.
        ivColorForStroke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    ColorPickerDialogBuilder
                            .with(context, R.style.AppAlertDialog)
                            .setTitle("Choose color")
                            .initialColor(getResources().getColor(R.color.colorPrimary))
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setOnColorSelectedListener(new OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(int selectedColor) {
                                }
                            })
                            .setPositiveButton("ok", new ColorPickerClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                    strokeColor = selectedColor;
                                    // Clears any pattern shader so later colour changes are
                                    // visible on the glyphs.
                                    tvMainText.getPaint().setShader(null);

                                    addTextView(text, radious, dx, dy);
                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .build()
                            .show();
                }
            }
        });

        // Toggles the style panel and, whenever the guard passes, builds a new FontStyleAdapter
        // over fonts in a horizontal list. fontStyleAdapter stays null until this branch runs
        // once, and the back and save handlers read its ePref.
        llTextStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    if (rlTextStyle.getVisibility() == View.GONE) {
                        rlTextStyle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        rlTextStyle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        rlTextStyle.setVisibility(View.VISIBLE);
                        imgStyleBtn.setImageResource(R.drawable.icon_text_style_press);

                        tvStyle.setTextColor(getResources().getColor(R.color.text_color_red));
                    } else {
                        rlTextStyle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        rlTextStyle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        rlTextStyle.setVisibility(View.GONE);
                        llTextStyle.setBackgroundColor(Color.TRANSPARENT);
                        imgStyleBtn.setImageResource(R.drawable.icon_text_style);

                        tvStyle.setTextColor(getResources().getColor(R.color.text_color));
                    }

                    rlTextBlur.setVisibility(View.GONE);
                    rlTextSize.setVisibility(View.GONE);
                    rlTextPattern.setVisibility(View.GONE);

                    imgTextSizeBtn.setImageResource(R.drawable.icon_text_size);
                    imgColorBtn.setImageResource(R.drawable.icon_text_color);
                    imgPatternBtn.setImageResource(R.drawable.icon_text_pattern);
                    imgStrokeBtn.setImageResource(R.drawable.icon_text_strok);

                    tvSize.setTextColor(getResources().getColor(R.color.text_color));
                    tvColor.setTextColor(getResources().getColor(R.color.text_color));
                    tvPattern.setTextColor(getResources().getColor(R.color.text_color));
                    tvStroke.setTextColor(getResources().getColor(R.color.text_color));

                    llTextSize.setBackgroundColor(Color.TRANSPARENT);
                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                    llTextPattern.setBackgroundColor(Color.TRANSPARENT);
                    llTextBlur.setBackgroundColor(Color.TRANSPARENT);
                    // A fresh adapter each time, so the list is rebuilt on both opening and
                    // closing the panel.
                    fontStyleAdapter = new FontStyleAdapter(AddTextAndStickerActivity.this, fonts);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(AddTextAndStickerActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    gvFontstyle.setLayoutManager(mLayoutManager);
                    gvFontstyle.setAdapter(fontStyleAdapter);
                }
            }
        });

        // Toggles the pattern panel and, whenever the guard passes, builds a new
        // FontPatternAdapter over pattern in a horizontal list; fontPatternAdapter stays null
        // until this branch has run.
        llTextPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    if (rlTextPattern.getVisibility() == View.GONE) {
                        rlTextPattern.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        rlTextPattern.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        rlTextPattern.setVisibility(View.VISIBLE);

                        imgPatternBtn.setImageResource(R.drawable.icon_text_pattern_press);

                        tvPattern.setTextColor(getResources().getColor(R.color.text_color_red));
                    } else {
                        imgPatternBtn.setImageResource(R.drawable.icon_text_pattern);
                        tvPattern.setTextColor(getResources().getColor(R.color.text_color));
                        rlTextPattern.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        rlTextPattern.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        rlTextPattern.setVisibility(View.GONE);
                    }
                    rlTextBlur.setVisibility(View.GONE);
                    rlTextSize.setVisibility(View.GONE);
                    rlTextStyle.setVisibility(View.GONE);

                    imgTextSizeBtn.setImageResource(R.drawable.icon_text_size);
                    imgColorBtn.setImageResource(R.drawable.icon_text_color);
                    imgStyleBtn.setImageResource(R.drawable.icon_text_style);
                    imgStrokeBtn.setImageResource(R.drawable.icon_text_strok);

                    tvSize.setTextColor(getResources().getColor(R.color.text_color));
                    tvColor.setTextColor(getResources().getColor(R.color.text_color));
                    tvStyle.setTextColor(getResources().getColor(R.color.text_color));
                    tvStroke.setTextColor(getResources().getColor(R.color.text_color));

                    llTextSize.setBackgroundColor(Color.TRANSPARENT);
                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                    llTextStyle.setBackgroundColor(Color.TRANSPARENT);
                    llTextBlur.setBackgroundColor(Color.TRANSPARENT);

                    fontPatternAdapter = new FontPatternAdapter(AddTextAndStickerActivity.this, pattern);

                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    gvTextPattern.setLayoutManager(mLayoutManager);

                    gvTextPattern.setAdapter(fontPatternAdapter);
                }
            }
        });

        // Toggles rlTextBlur, with imgStrokeBtn and tvStroke as its highlighted icon and label,
        // and resets the other four tools.
        llTextBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    if (rlTextBlur.getVisibility() == View.GONE) {
                        rlTextBlur.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        rlTextBlur.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        rlTextBlur.setVisibility(View.VISIBLE);

                        imgStrokeBtn.setImageResource(R.drawable.icon_text_strok_press);
                        tvStroke.setTextColor(getResources().getColor(R.color.text_color_red));
                    } else {
                        imgStrokeBtn.setImageResource(R.drawable.icon_text_strok);
                        tvStroke.setTextColor(getResources().getColor(R.color.text_color));
                        rlTextBlur.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        rlTextBlur.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        rlTextBlur.setVisibility(View.GONE);
                    }
                    rlTextSize.setVisibility(View.GONE);
                    rlTextPattern.setVisibility(View.GONE);
                    rlTextStyle.setVisibility(View.GONE);

                    imgTextSizeBtn.setImageResource(R.drawable.icon_text_size);
                    imgColorBtn.setImageResource(R.drawable.icon_text_color);
                    imgStyleBtn.setImageResource(R.drawable.icon_text_style);
                    imgPatternBtn.setImageResource(R.drawable.icon_text_pattern);

                    tvSize.setTextColor(getResources().getColor(R.color.text_color));
                    tvColor.setTextColor(getResources().getColor(R.color.text_color));
                    tvStyle.setTextColor(getResources().getColor(R.color.text_color));
                    tvPattern.setTextColor(getResources().getColor(R.color.text_color));

                    llTextSize.setBackgroundColor(Color.TRANSPARENT);
                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                    llTextStyle.setBackgroundColor(Color.TRANSPARENT);
                    llTextPattern.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        // The listener is attached after this call, so setting 10 here does not resize the text;
        // the first move maps progress i to size i + 30, for example 10 to 40 sp.
        skbTextSize.setProgress(10);
        skbTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                textSize = i + 30;
                tvMainText.setTextSize(textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        skbTextStroke.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                Log.d("tag111", "Progress of Stroke : " + progress);
                // Progress is used as the shadow radius with zero offset, a halo around the glyphs
                // in strokeColor; progress 0 removes the shadow.
                tvMainText.setShadowLayer(progress, 0.0f, 0.0f, strokeColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // As with size, set before the listener exists, so no shadow is applied by this call.
        skbTextShadow.setProgress(15);
        skbTextShadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                // Centres the offset on progress 10: progress 15 gives a shift of 5 px right and
                // down, progress 0 gives -10 px, up and left.
                int i = progress - 10;
                Log.d("tag111", "Progress Of Shadow : " + i);
                // Radius is fixed at 2, and the call replaces whatever the other seek bar set,
                // since a TextView keeps one shadow layer.
                tvMainText.setShadowLayer(2, i, i, strokeColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Lets the save button below read tvMainText through buildDrawingCache and
        // getDrawingCache.
        tvMainText.setDrawingCacheEnabled(true);

        // Rasterises tvMainText: its drawing cache goes into a detached ImageView,
        // loadBitmapFromView renders that view at its measured size, and CropBitmapTransparency
        // trims transparent edges before the bitmap becomes a sticker.
        imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvMainText.getText().toString().equals("")) {
                    Toast.makeText(context, R.string.add_text_first_to_continue, Toast.LENGTH_SHORT).show();
                } else {
                    // The new ImageView is never attached or laid out, so its measured height is 0
                    // and loadBitmapFromView takes its measure-first branch.
                    ImageView img = new ImageView(getApplicationContext());
                    tvMainText.buildDrawingCache();
                    img.setImageBitmap(tvMainText.getDrawingCache());
                    img.setVisibility(View.GONE);
                    txtBitmap = loadBitmapFromView(img);
                    txtBitmap = CropBitmapTransparency(txtBitmap);

                    addTextStickerView(txtBitmap);
                    mDialog.dismiss();
                    // Same position check as the back button, done after the sticker is added and
                    // the dialog closed.
                    int posOfFontPattern = ePref.getInt("position", 0);
                    int posOfFontStyle = ePref.getInt("posOfFontStyle", 0);

                    if (posOfFontPattern < -1) {
                        fontPatternAdapter.ePref.edit().clear().commit();
                    }
                    if (posOfFontStyle < -1) {
                        fontStyleAdapter.ePref.edit().clear().commit();
                    }
                }
            }
        });

        // The key listener is attached after show; it dismisses the dialog on the release of BACK.
        mDialog.show();
        mDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Acts only on an uncanceled ACTION_UP and returns false for the down event, so
                // one press dismisses once.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                        mDialog.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // TextView.setKeyListener also updates focusability, so setting null and then the same
        // listener back leaves the field focusable before requestFocus.
        KeyListener k = edtText.getKeyListener();
        edtText.setKeyListener(null);
        edtText.setKeyListener(k);
        edtText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT requests the keyboard as an implicit show, which the system may decline.
        imm.showSoftInput(edtText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Re-sets the text and a shadow in textColor from the given values; every caller passes the
     * fields radious, dx and dy, so the radius is 0 and the shadow layer is removed.
     */
    private void addTextView(String srt, float radious, float dx, float dy) {

        tvMainText.setText(srt);
        tvMainText.setShadowLayer(radious, dx, dy, textColor);
    }

    /**
     * Static so it needs only a view: it posts a runnable that hides the keyboard 100 ms later
     * through the view's window token.
     */
    public static void closeInput(final View caller) {
        caller.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) caller
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS hides a keyboard that was not forced open by the user.
                inputManager.hideSoftInputFromWindow(caller.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * The blur radius scales with the current text size in pixels, so 40 px text gives a 4 px
     * blur.
     */
    private void applyBlurMaskFilter(TextView tv, BlurMaskFilter.Blur style) {
        // Define the blur mask filter based on the input style and the blur radius
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(tv.getTextSize() / 10f, style);

        // Enable software rendering of blur mask filter
        tv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Apply the blur mask filter to TextView
        tv.getPaint().setMaskFilter(blurMaskFilter);
    }

    /**
     * Scans every pixel for alpha above zero and keeps the bounding box of those pixels. A 100 x
     * 40 bitmap whose visible pixels span x 10 to 59 and y 5 to 34 gives createBitmap(source, 10,
     * 5, 50, 30). getPixel runs once per pixel, so the cost grows with width times height.
     */
    Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        // The maxima start at -1 and the minima at the far edges, so the first visible pixel moves
        // all four bounds.
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                // The top byte of the ARGB int is alpha; masking with 255 drops the sign bits the
                // shift brings in.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        // With no visible pixel maxX stays -1 below minX, so the caller receives null instead of a
        // bitmap.
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap. An unmeasured view is measured, laid out at the
     * origin and drawn at its measured size; a measured one is drawn at its current size and
     * position. createBitmap throws when the width or height is 0.
     */
    public static Bitmap loadBitmapFromView(View v) {
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            c = new Canvas(b);
            // Laying out at the origin with the measured size gives the draw call its bounds
            // inside the new bitmap.
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(c);
            return b;
        } else {
            b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            c = new Canvas(b);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(c);
            return b;
        }
    }

    /**
     * Captures flMain through its drawing cache; the bitmap is built while the cache is still
     * enabled, and the result is also stored in finalEditedImage for other screens.
     */
    @SuppressLint("NewApi")
    private Bitmap getMainFrameBitmap() {
        flMain.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(flMain.getDrawingCache());
        flMain.setDrawingCacheEnabled(false);
        finalEditedImage = bitmap;
        return bitmap;
    }


    /**
     * Opens the category dialog, loads the first category, points the six icons at this activity's
     * onClick and, on a grid tap, adds that sticker and closes the dialog.
     */
    public void showStickerDialog() {
        final Dialog dial = new Dialog(this);
        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dial.setContentView(R.layout.dialog_sticker);
        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap outside the dialog closes it without adding a sticker.
        dial.setCanceledOnTouchOutside(true);

        final ImageView imgC1 = (ImageView) dial.findViewById(R.id.imgC1);
        final ImageView imgC2 = (ImageView) dial.findViewById(R.id.imgC2);
        final ImageView imgC3 = (ImageView) dial.findViewById(R.id.imgC3);
        final ImageView imgC4 = (ImageView) dial.findViewById(R.id.imgC4);
        final ImageView imgC5 = (ImageView) dial.findViewById(R.id.imgC5);
        final ImageView imgC6 = (ImageView) dial.findViewById(R.id.imgC6);

        gvStickerList = (GridView) dial.findViewById(R.id.gvStickerList);

        // This runs after gvStickerList is bound, because showStickers sets its adapter. The
        // dialog opens on this category.
        showStickers("animalstickers");
        imgC1.setOnClickListener(this);
        imgC2.setOnClickListener(this);
        imgC3.setOnClickListener(this);
        imgC4.setOnClickListener(this);
        imgC5.setOnClickListener(this);
        imgC6.setOnClickListener(this);

        // Builds another adapter over the stickerlist that showStickers just filled, so the grid
        // shows the same first category.
        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerlist);
        gvStickerList.setAdapter(stickerAdapter);
        gvStickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes stickerlist, which showStickers replaces together with the
                // adapter, so it names the file shown in that cell.
                stickerId = i;
                addStickerView(stickerId);
                dial.dismiss();

            }
        });
        dial.show();
    }

    /**
     * Lists an asset folder and prefixes each name with the folder, so entries can be opened
     * directly with getAssets().open; a file a.png in animalstickers becomes animalstickers/a.png.
     */
    public void showStickers(String folderName) {
        // Cleared first, so on an IOException stickerlist stays null and the adapter below is
        // built over null.
        stickerlist = null;
        try {
            stickerlist = getAssets().list(folderName);
            for (int i = 0; i < stickerlist.length; i++) stickerlist[i] = folderName + "/" + stickerlist[i];
        } catch (IOException e) {
            e.printStackTrace();
        }

        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerlist);
        gvStickerList.setAdapter(stickerAdapter);
    }

    /**
     * Decodes the asset at stickerlist[id] and adds it as a StickerView with the same callbacks as
     * addTextStickerView. If opening fails, bit stays null and is still passed to setBitmap.
     */
    private void addStickerView(int id) {
        Bitmap bit = null;
        try {
            InputStream ims = getAssets().open(stickerlist[id]);
            bit = BitmapFactory.decodeStream(ims);
            // The stream is closed after decoding; the close is skipped if open or decode throws.
            ims.close();

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bit);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                flSticker.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                // As in addTextStickerView, the index is taken before remove, so the touched
                // sticker ends up last in mViews.
                mViews.add(mViews.size() - 1, mViews.remove(position));
            }
        });

        flSticker.addView(stickerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        // The new sticker becomes the one in edit, and the previous one leaves edit state.
        setCurrentEdit(stickerView);
    }
}
