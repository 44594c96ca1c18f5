/*
 * Pairs a chosen frame image with a photo that the user loads from the camera, the gallery or an
 * edit result, then saves or shares the combined picture. Tool taps arrive in onToolSelected and
 * frame taps arrive in onFrameClick. Camera, gallery and edit results come back through
 * onActivityResult, which sets photoUri and hands the bitmap to photoView. Saving renders the
 * frame container with captureFrame, writes it in SaveFrameTask off the UI thread and then opens
 * the save screen, sometimes after an interstitial ad. The camera and save steps first pass a
 * permission check, and a grant reruns them through onPermissionResult.
 */
package com.alravan.photoframes;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.ChangeBounds;
import android.support.transition.TransitionManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import com.alravan.photoframes.base.BaseActivity;
import com.alravan.photoframes.editing.ToolType;
import com.alravan.photoframes.editing.ToolsAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FrameActivity extends BaseActivity implements
		View.OnClickListener, ToolsAdapter.OnToolSelectedListener, OnFrameClickListener {

	private TouchImageView photoView;
	private FrameImageView frameView;
	private RecyclerView toolsList;
	private RecyclerView frameList;
	private ConstraintLayout rootLayout;

	/**
	 * Null until a gallery pick, camera capture or edit result arrives in onActivityResult. Save
	 * and share refuse to run while it is null, and back asks before exiting only when it is set.
	 */
	private Uri photoUri = null;
	/**
	 * Where the camera writes; it becomes photoUri only once a capture returns.
	 */
	private Uri cameraUri;
	/**
	 * Set by saveToGallery on the worker thread and read later by openSaveScreen, which passes the
	 * PNG path on.
	 */
	private File savedFile;
	/**
	 * Read from the launching intent, and -1 when absent. catId picks which of App's list groups
	 * supplies currentFrames, and subCatId indexes within that group.
	 */
	private int catId;
	private int subCatId;
	/**
	 * Drawable resource id of the frame on screen. It is also the value added to or removed from
	 * App.favoriteFrames.
	 */
	private int frameId;

	/**
	 * Mirrors whether frameId is in App.favoriteFrames. It is recomputed on create and on each
	 * frame click, and flipped by the Favorite tool.
	 */
	private boolean isFavorite = false;
	/**
	 * True while the frame list is slid in. Only animateToolsPanel sets it, and onBackPressed
	 * reads it so that back leaves this mode first.
	 */
	private boolean inFrameMode;
    /**
     * Set only once a save has gone through to the save screen. While it is false, a loaded photo
     * makes back ask before leaving.
     */
    private boolean imageSaved = false;

    /**
     * Frames offered in the horizontal list. With no sub category it is the same list object as
     * App.favoriteFrames, so favorite toggles change it too.
     */
    private ArrayList<Integer> currentFrames;
	/**
	 * Reused by animateToolsPanel, which clones the layout's current constraints into it on each
	 * call.
	 */
	private ConstraintSet constraintSet = new ConstraintSet();

    AdView bannerAd;
    InterstitialAd interstitialAd;

	/**
	 * Must run after setContentView, because every lookup is by id in the inflated layout. The
	 * close and save views both route to onClick.
	 */
	private void bindViews(){
		photoView = findViewById(R.id.ivPhoto);
		frameView = findViewById(R.id.ivFrame);
		toolsList = findViewById(R.id.rvConstraintTools);
		frameList = findViewById(R.id.rvFrameView);
		rootLayout = findViewById(R.id.rootViewFrame);

		TextView tvSave = findViewById(R.id.tvSave);
		tvSave.setOnClickListener(this);

		ImageView imgClose = findViewById(R.id.imgClose);
		imgClose.setOnClickListener(this);

	}

	/**
	 * Renders the rlFrame container, with the photo and frame together, into a new ARGB bitmap of
	 * the container's current size. The view must already be laid out, because createBitmap
	 * rejects a zero width or height.
	 */
	private Bitmap captureFrame(){
		View view = findViewById(R.id.rlFrame);

		Bitmap b = Bitmap.createBitmap( view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Drawable bg = view.getBackground();
		// When the container has no background drawable, black is painted first so that areas no
		// child covers come out opaque in the PNG instead of transparent.
		if (bg!=null)
			bg.draw(c);
		else
			c.drawColor(getResources().getColor(R.color.black));
		view.draw(c);

		return b;
	}

    /**
     * When checkPermissions(55) returns false, nothing is saved now; a later grant reaches
     * onPermissionResult, which calls saveImage again.
     */
    private void saveImage(){
		if (photoUri != null){
			// 55: write storage permission request
			if (checkPermissions(55)) {
				showProgress("Saving...");
				// The bitmap is captured here on the UI thread, where views must be drawn; only
				// the file write runs in the task.
				new SaveFrameTask().execute(captureFrame());
			}
		} else {
			showMessage("No Image Selected");
		}
    }

    @SuppressLint("MissingPermission") //Permission taken before opening camera
	private void openCamera(){
		// 52: camera permission and capture request
		if (!checkPermissions(52))
            return;

        // A MediaStore entry is inserted first so the camera writes the full-size image to its
        // Uri. The 52 branch of onActivityResult makes it photoUri and reads the image back.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(cameraIntent, 52);
	}

	/**
	 * Yes finishes the activity and drops the unsaved photo; No only closes the dialog.
	 */
	private void showExitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.exitMsg));
		builder.setPositiveButton(getString(R.string.yesMsg), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton(getString(R.string.noMsg), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

    /**
     * Shares cache/images/image.png, the file saveBitmapToCache has just written, so SHARE must
     * call the two in that order. getUriForFile turns the file into a content Uri under the given
     * FileProvider authority, and the read-grant flag lets the receiving app open it.
     */
    private void shareFrame(){
        File imagePath = new File(getApplicationContext().getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.alravan.photoframes.fileprovider", newFile);

        if (contentUri != null) {
            String message = getString(R.string.msg);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The wildcard type covers a send that carries both the text and the image.
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, message + "\n" + getString(R.string.appLink));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

            try {
                photoView.scale = 1.05F;
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(getApplicationContext(), "No App Available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds the banner to its container and starts the interstitial load. The interstitial is used
     * later only if isInterstitialReady holds when a save finishes.
     */
    private void loadAds(){
        bannerAd = new AdView(this, getString(R.string.banner), AdSize.BANNER_HEIGHT_50);

        LinearLayout linearLayout = findViewById(R.id.frame_banner_container); //Banner Ad Location
        // Converts the banner height from dp to pixels so the container reserves room before the
        // ad arrives; a height of 50 at density 2.0 gives 100 px.
        linearLayout.setMinimumHeight((int) (AdSize.BANNER_HEIGHT_50.getHeight() * getResources().getDisplayMetrics().density));
        linearLayout.addView(bannerAd);
        bannerAd.loadAd();

        interstitialAd = new InterstitialAd(this, getString(R.string.inter));
        interstitialAd.loadAd();

    }

    /**
     * Checked in onPostExecute before the ad dialog is offered. A null, unloaded or invalidated ad
     * sends the user straight to the save screen.
     */
    private boolean isInterstitialReady(){
        return interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated();
    }

    /**
     * Writes the captured bitmap as a PNG to the public gallery folder off the UI thread. Back on
     * the UI thread it opens the save screen once the PNG is written, after an ad when one is
     * ready.
     */
    class SaveFrameTask extends AsyncTask<Bitmap, Integer, Boolean> {

        /**
         * Returns true only when saveToGallery finished without an IOException. onPostExecute uses
         * this result to decide whether to move on.
         */
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            try{
                saveToGallery(params[0]);
                hideProgress();
            }catch (IOException ex){
                ex.printStackTrace();
                showMessage(ex.getMessage());
                return false;
            }
            return true;
        }

        /**
         * Writes into the public folder named by gallery_name, creating it if needed, under a
         * millisecond timestamp name such as 1234567890123.png, so each save gets a new file. Any
         * failure, including compress returning false, comes out as an IOException.
         */
        private void saveToGallery(Bitmap b) throws IOException{
            File externalStorage = Environment.getExternalStoragePublicDirectory(getString(R.string.gallery_name));
            externalStorage.mkdirs();
            savedFile = new File(externalStorage, System.currentTimeMillis() + ".png");
            FileOutputStream outputStream = new FileOutputStream(savedFile);
            try{
                if (!b.compress(Bitmap.CompressFormat.PNG, 100, outputStream))
                    throw new IOException();
                outputStream.flush();
                outputStream.close();
                // The media scanner is asked to index the file so it appears in gallery apps; the
                // completion callback does nothing.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{savedFile.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            }catch (Exception ex){
                throw  new IOException();
            }
        }

        /**
         * Passes the written file's absolute path as imagePath and finishes this editor, so back
         * from the save screen does not return here.
         */
        private void openSaveScreen(){
            Intent saveScreenIntent = new Intent(getApplicationContext(), SaveImageActivity.class);
            saveScreenIntent.putExtra("imagePath", savedFile.getAbsolutePath());
            startActivity(saveScreenIntent);
            finish();
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            hideProgress();
            // After a failed write the editor stays open with its photo.
            if (!saved)
                return;
            // With an ad ready, the user first confirms the save, and the save screen opens only
            // after the ad is dismissed; otherwise it opens at once.
            if(isInterstitialReady()){
                AlertDialog.Builder builder = new AlertDialog.Builder(FrameActivity.this);
                builder.setMessage(getString(R.string.saveMsg));
                builder.setNeutralButton(getString(R.string.okMsg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                imageSaved = true;
                                openSaveScreen();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        });
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }else{
                imageSaved = true;
                openSaveScreen();
            }
        }
    }

    /**
     * Overwrites the single cache file images/image.png on each call, so only the latest share
     * image is kept; a write error is only logged.
     */
    public void saveBitmapToCache(Bitmap b){
		File cachePath = new File(getApplicationContext().getCacheDir(), "images");
		try {
			cachePath.mkdirs();
			FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
			b.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
		}catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Camera and Gallery load a photo that comes back through onActivityResult. Frame slides in
	 * the frame list, Favorite toggles frameId in App.favoriteFrames and persists it, and Share
	 * needs a loaded photo.
	 */
	@Override
	public void onToolSelected(ToolType type) {
		switch (type){
			case CAMERA:
				openCamera();
				break;
			case GALLERY:
                Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_PICK);
                // 53: gallery pick request
                startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 53);
				break;
            case FRAME:
                photoView.scale = 1.05F;
                updateCloseButton(true);
                animateToolsPanel(true);
                break;
			case FAVORITE:
			    String msg;
				if (isFavorite){
					// The Integer cast selects remove(Object), which removes the id as a value;
					// remove(int) would treat frameId as an index.
					App.favoriteFrames.remove((Integer) frameId);
					App.saveFavorites();
					isFavorite = false;
					msg = "Removed from Favorites.";
				}else{
					App.favoriteFrames.add(frameId);
					App.saveFavorites();
					isFavorite = true;
					msg = "Added to Favorites.";
				}
                showMessage(msg);
				break;
            case SHARE:
                if(photoUri != null){
                    // The capture is written to the cache before shareFrame runs, because
                    // shareFrame expects that file to exist.
                    saveBitmapToCache(captureFrame());
                    shareFrame();
                }else {
                    showMessage("No image selected.");
                }
                break;
		}
	}

    /**
     * Reruns the step whose permission request has just finished. A denial, or any other code,
     * leaves things as they are.
     */
    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            if (requestCode == 52) {
                openCamera();
            } else if (requestCode == 55) {
                saveImage();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the ads made in onCreate along with the activity.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen();
		setContentView(R.layout.activity_frame);

		bindViews();

        loadAds();

		// The frame id defaults to 0 when the intent carries none. It is shown at once and checked
		// against the favorites before the tools are built, because ToolsAdapter takes the
		// favorite state.
		frameId = getIntent().getIntExtra("frameId", 0);
		frameView.setImageResource(frameId);

		if (App.favoriteFrames.contains(frameId)) isFavorite = true;

        ToolsAdapter toolsAdapter = new ToolsAdapter(this, isFavorite);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		toolsList.setLayoutManager(layoutManager);
		toolsList.setAdapter(toolsAdapter);

		catId = getIntent().getIntExtra("catId", -1);
		subCatId = getIntent().getIntExtra("subCatId", -1);

		// Without a sub category the favorites are shown
		if (subCatId < 0){
			currentFrames = App.favoriteFrames;
		}else{
			// Each group is indexed by subCatId; with any other catId, currentFrames stays null.
			switch (catId){
				case 1: // frames
					currentFrames = App.frameLists.get(subCatId);
					break;
				case 2: // greetings
					currentFrames = App.greetingLists.get(subCatId);
					break;
				case 3: // quotes
					currentFrames = App.quoteLists.get(subCatId);
			}
		}

        FrameAdapter frameAdapter = new FrameAdapter(this, currentFrames);
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        frameList.setLayoutManager(frameLayoutManager);
        frameList.setAdapter(frameAdapter);
	}

    @Override
    public void onFrameClick(int resId) {
        // The shown frame is the one Favorite adds or removes, so the tools are rebuilt with its
        // state.
        frameView.setImageResource(resId);
        frameId = resId;
        isFavorite = App.favoriteFrames.contains(frameId);
        toolsList.setAdapter(new ToolsAdapter(this, isFavorite));
    }

    @Override
    public void onBackPressed() {
        // In frame mode, back only closes the frame list and restores the close icon and the save
        // button.
        if(inFrameMode){
            updateCloseButton(false);
            animateToolsPanel(false);
        } else {
            // A loaded, unsaved photo needs confirmation before leaving; otherwise the activity
            // finishes directly.
            if(photoUri != null && !imageSaved){
                showExitDialog();
            }else {
                finish();
                super.onBackPressed();
            }
        }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the current photo stays.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 53: // gallery pick
                    try {
                        // The gallery result carries the image Uri in its data. The camera result
                        // does not, since the image was written to the cameraUri set in openCamera.
                        photoUri = data.getData();
                        Bitmap b = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
                        photoView.reset();
                        photoView.setVisibility(View.VISIBLE);
                        photoView.setImageBitmap(b);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 52: // camera capture
                    try {
                        photoUri = cameraUri;
                        Bitmap b = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
                        photoView.reset();
                        photoView.setVisibility(View.VISIBLE);
                        photoView.setImageBitmap(b);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // This result carries the image location as the string extra savedImageUri, which
                // is parsed back to a Uri and kept as the new photoUri.
                case 54: // edited image
                    String pathString = data.getStringExtra("savedImageUri");
                    Uri imageUri = Uri.parse(pathString);
                    try {
                        photoUri = imageUri;
                        Bitmap b = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        photoView.reset();
                        photoView.setVisibility(View.VISIBLE);
                        photoView.setImageBitmap(b);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * goBack true shows the back icon for frame mode. INVISIBLE rather than GONE keeps the save
     * button's space, so the header does not shift while it is hidden.
     */
    void updateCloseButton(boolean goBack){
        ImageView close = findViewById(R.id.imgClose);
        View save = findViewById(R.id.tvSave);
        if(goBack) {
            close.setImageResource(R.drawable.ic_back);
            save.setVisibility(View.INVISIBLE);
        }else{
            close.setImageResource(R.drawable.ic_close);
            save.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Slides the frame list in or out by changing its constraints and letting a ChangeBounds
	 * transition animate the move.
	 */
	void animateToolsPanel(boolean show){
	    inFrameMode = show;

        constraintSet.clone(rootLayout);

        if(show){
            // Showing pins the list's start to the parent start and its end to the parent end, so
            // it spans the full width.
            constraintSet.clear(frameList.getId(), ConstraintSet.START);
            constraintSet.connect(frameList.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(frameList.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        }else{
            // Hiding anchors the list's start to the parent's end and drops its end link, which
            // parks it just past the right edge.
            constraintSet.connect(frameList.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.clear(frameList.getId(), ConstraintSet.END);
        }

        ChangeBounds transition = new ChangeBounds();
        transition.setDuration(350L);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0F));
        // beginDelayedTransition must come before applyTo so it records the old bounds and
        // animates to the new ones. Over 350 ms the motion pulls back at the start and overshoots
        // at the end.
        TransitionManager.beginDelayedTransition(rootLayout, transition);

        constraintSet.applyTo(rootLayout);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Close goes through onBackPressed, so it follows the same frame-mode and
            // unsaved-photo rules as the back key.
            case R.id.imgClose:
                onBackPressed();
                break;
            case R.id.tvSave:
                saveImage();
                break;
        }
    }

}
