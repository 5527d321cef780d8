/*
 * Shows saved creations as a swipeable full-screen gallery, starting at the image whose index
 * arrives in the "id" extra, and lets the user delete or share the current image. onCreate first
 * copies the shared list from MyCreationActivity into data and then builds the pager over that
 * copy, so deletions here change data and the pager but not the shared list. pos2 holds the
 * current page as a 1-based number. The page listener and the delete dialog update it, and the
 * delete and share paths read the path at data.get(pos2 - 1). Back navigation reopens
 * MyCreationActivity and finishes this screen.
 */
package com.galrilor.manshirtphotoeditor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galrilor.manshirtphotoeditor.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CreationViewerActivity extends AppCompatActivity implements View.OnClickListener {

	ViewPager viewpager;
	private ImageView imgFbShare, imgTwitterShare, imgWhatsAppShare,
			imgInstashare, imgMoreShare;
	/**
	 * 1-based number of the visible page, so the page index is pos2 - 1; onPageSelected keeps it
	 * in step and the delete handler adjusts it after removing a path.
	 */
	int pos2 = 1;
	/**
	 * Local copy of the image paths the pager shows, filled by getAllImage before any view is
	 * bound.
	 */
	ArrayList<String> data;
	File file;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init, because the adapter's getCount and instantiateItem read data.
		getAllImage();
		setContentView(R.layout.view_pager);
		bindview();
		init();
		addlistener();
	}

	PagerAdapter mAdapter;

	private Toolbar toolbar;
	OpenMyCreationAdapter imageAdapter;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_image_preview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_delete:
			Deletedialog();
			break;
		}

		return true;
	}

	private void bindview() {
		toolbar = (Toolbar) findViewById(R.id.toolbar_viewPager);

		imageAdapter = new OpenMyCreationAdapter(this,
				MyCreationActivity.allImageList);
		viewpager = (ViewPager) findViewById(R.id.pager);
		imgFbShare = (ImageView) findViewById(R.id.imgFbShare);
		imgTwitterShare = (ImageView) findViewById(R.id.imgTwittershare);
		imgWhatsAppShare = (ImageView) findViewById(R.id.imgWhatsAppShare);
		imgInstashare = (ImageView) findViewById(R.id.imgInstashare);
		imgMoreShare = (ImageView) findViewById(R.id.imgMoreShare);
	}

	private void init() {
		// getExtras must be non-null here; a missing "id" key reads as 0, which opens the first
		// image. Example: id 3 gives pos2 4, and page index 3 is shown.
		pos2 = getIntent().getExtras().getInt("id") + 1;
		mAdapter = new PagerAdapter() {

			public int getCount() {
				return data.size();
			}

			@Override
			public boolean isViewFromObject(View v, Object obj) {
				return v == obj;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				View view = (View) object;
				((ViewPager) container).removeView(view);
			}

			@Override
			public Object instantiateItem(View container, int position) {
				View view = LayoutInflater.from(CreationViewerActivity.this)
						.inflate(R.layout.photo, null);
				view.setTag(data.get(position));
				((ViewPager) container).addView(view);

				ImageViewTouch photo = (ImageViewTouch) view
						.findViewById(R.id.photo);
				photo.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
				// Glide loads the file path into the zoomable view and shows the loading drawable
				// as a thumbnail until the full image arrives.
				Glide.with(CreationViewerActivity.this).load(data.get(position))
						.thumbnail(Glide.with(CreationViewerActivity.this).load(R.drawable.loading)).into(photo);
				return view;
			}
		};
		// Keeps two pages on each side of the current one attached, so nearby images stay loaded
		// while swiping.
		viewpager.setOffscreenPageLimit(2);
		viewpager.setAdapter(mAdapter);
		viewpager.setCurrentItem(pos2 - 1);

		toolbar.setTitle(getResources().getString(R.string.share_image));
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));

		// After setTitle, the toolbar holds its title as a TextView child, and this loop gives
		// every TextView child the asset font.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View view = toolbar.getChildAt(i);
			if (view instanceof TextView) {
				TextView tv = (TextView) view;
				tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arvin_Regular.ttf"));
			}
		}

		setSupportActionBar(toolbar);

	}

	private void getAllImage() {
		data = new ArrayList<String>();
		for (int i = 0; i < MyCreationActivity.allImageList.size(); i++) {
			data.add(MyCreationActivity.allImageList.get(i));
		}
	}

	private void addlistener() {
		imgFbShare.setOnClickListener(this);
		imgInstashare.setOnClickListener(this);
		imgMoreShare.setOnClickListener(this);
		imgTwitterShare.setOnClickListener(this);
		imgWhatsAppShare.setOnClickListener(this);

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg) {
				// Stores the page index as a 1-based number so that the delete and share handlers
				// act on whatever page is on screen.
				pos2 = arg + 1;
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {

			}
		});

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void Deletedialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.AppDialogMain);
		builder.setTitle("Delete");
		builder.setMessage("Are you sure you want to Delete?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Worked cases: with 3 images on page index 2 (pos2 3), the file is
						// removed, pos2 becomes 2 and page index 1 is shown. On page index 0 with
						// images left, pos2 drops to 0, is reset to 1, and the new first image is
						// shown.
						String path = data.get(pos2 - 1);
						file = new File(path);

						// Only a failed delete of a file that still exists stops here; if the file
						// is already gone, its path is still dropped from the list.
						if (!file.delete() && file.exists()) {
							Toast.makeText(getApplicationContext(), "Could not delete", Toast.LENGTH_SHORT).show();
							return;
						}
						data.remove(pos2 - 1);
						// Setting the adapter again makes the pager rebuild its pages from the
						// shorter list.
						viewpager.setAdapter(mAdapter);
						pos2 = pos2 - 1;
						// Last image deleted: go back to the creations list
						if (pos2 == 0 && data.size() < 1) {
							dialog.dismiss();
							// Restarts the creations list and finishes this screen, so the user
							// does not stay on an empty pager.
							try {
								Thread.sleep(50);
								startActivity(new Intent(
										CreationViewerActivity.this,
										MyCreationActivity.class));
								finish();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
						if (pos2 == 0) {
							pos2 = 1;
						}
						viewpager.setCurrentItem(pos2 - 1);
						dialog.dismiss();
						// Passes the deleted path to the media scanner so the media store can
						// update its entry for that file.
						MediaScannerConnection.scanFile(CreationViewerActivity.this,
								new String[]{file.getPath()},
								new String[]{"image/jpeg"},
								null);
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// Starts the creations list explicitly instead of relying on the back stack, then finishes
		// this screen.
		Intent i = new Intent(CreationViewerActivity.this,MyCreationActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each fixed icon passes a target app package and a display name to shareImage; the last
		// case opens an unrestricted chooser.
		case R.id.imgWhatsAppShare:
			shareImage("com.whatsapp", "Whatsapp");
			break;
		case R.id.imgFbShare:
			shareImage("com.facebook.katana", "Facebook");
			break;
		case R.id.imgTwittershare:
			shareImage("com.twitter.android", "Twitter");
			break;
		case R.id.imgInstashare:
			shareImage("com.instagram.android", "Instagram");
			break;
		case R.id.imgMoreShare:
			String appnameString= getResources().getString(R.string.app_name);
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT,appnameString);
			Uri mImageCaptureUri = null;
			// Up to API 19 a plain file Uri is shared. Later versions get a content Uri from the
			// FileProvider whose authority is this package name plus ".provider", and that
			// authority must match the declared provider.
			if (Build.VERSION.SDK_INT <=19) {
				mImageCaptureUri = Uri.fromFile(new File(data.get(pos2 - 1)));
			} else {
				mImageCaptureUri = FileProvider
						.getUriForFile(
								this,
								getApplicationContext().getPackageName()
										+ ".provider", new File(data
										.get(pos2 - 1)));
			}
			sharingIntent.setType("image/jpg");
			sharingIntent.putExtra(Intent.EXTRA_STREAM,mImageCaptureUri);
							startActivity(Intent.createChooser(sharingIntent,
									"Share Image"));

		}
	}

	/**
	 * Builds a send intent with the current image, the app name as subject and a store link as
	 * text. When pkg is installed, the intent is limited to that package; otherwise only a toast
	 * naming appName is shown.
	 */
	public void shareImage(String pkg, String appName) {

		String appnameString= getResources().getString(R.string.app_name);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT,appnameString);
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)+" Try it Now : "+"https://play.google.com/store/apps/details?id="+getPackageName());
		Uri mImageCaptureUri = null;
		if (Build.VERSION.SDK_INT <=19) {
			mImageCaptureUri = Uri.fromFile(new File(data.get(pos2 - 1)));
		} else {
			mImageCaptureUri = FileProvider
					.getUriForFile(
							this,
							getApplicationContext().getPackageName()
									+ ".provider", new File(data
									.get(pos2 - 1)));
		}
		share.setType("image/jpg");
		share.putExtra(Intent.EXTRA_STREAM,mImageCaptureUri);
		if (isPackageInstalled(pkg, this)) {
			share.setPackage(pkg);
			startActivity(Intent.createChooser(share, "Share Image"));
		} else {
			Toast.makeText(getApplicationContext(),"Please Install " + appName, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * exception is the only path to a false result.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		boolean installed = true;
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

}
