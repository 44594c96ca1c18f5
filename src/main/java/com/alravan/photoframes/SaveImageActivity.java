/*
 * Full-screen activity that shows a saved image file, a banner ad, a horizontal row of linked apps
 * and a share button. The image path arrives as the "imagePath" intent extra and is used twice: it
 * is decoded for display in onCreate and turned into a file URI when sharing. The activity is the
 * apps adapter's click listener and opens the tapped entry's URL with a view intent. onDestroy
 * releases the ad view.
 */
package com.alravan.photoframes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class SaveImageActivity extends AppCompatActivity implements AppToolsAdapter.OnAppClickListener{

    ImageView finalImageView;
    TextView shareButton;
    AdView adView;
    RecyclerView adsRecycler;
    AppItem[] apps;

    /**
     * Each AppItem holds a display name, an icon drawable and a store URL. The array order is the
     * row order and so the index that onAppClick receives.
     */
    private AppItem[] createApps() {
        return new AppItem[]{
                new AppItem("Bollywood", R.drawable.bollywood, "https://play.google.com/store/apps/details?id=bollywood.photo.frame"),
                new AppItem("Rose", R.drawable.rose, "https://play.google.com/store/apps/details?id=lovely.flower.photo.frame"),
                new AppItem("Wild", R.drawable.wild, "https://play.google.com/store/apps/details?id=wild.animal.instadp.frames"),
                new AppItem("Cricket", R.drawable.cricket, "https://play.google.com/store/apps/details?id=indian.cricket.photo.frame.editor")
        };
    }

    private void setupAdBanner() {
        adView = new AdView(this, getString(R.string.banner), AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = this.findViewById(R.id.save_banner_container);
        // Converts the banner height from dp to pixels using the display density: a height of 50
        // at density 3.0 reserves at least 150 px.
        adContainer.setMinimumHeight((int) (AdSize.BANNER_HEIGHT_50.getHeight() * getResources().getDisplayMetrics().density));

        adContainer.addView(adView);

        adView.loadAd();
    }

    @Override
    public void onAppClick(int pos) {
        // pos indexes the same apps array handed to the adapter in onCreate.
        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps[pos].getUrl())));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.setupAdBanner();

        finalImageView = this.findViewById(R.id.ivFinalImage);
        String path = this.getIntent().getStringExtra("imagePath");
        // decodeFile returns null when the file is missing or cannot be decoded, which leaves the
        // image view empty.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        finalImageView.setImageBitmap(bitmap);

        this.adsRecycler = this.findViewById(R.id.rvAd);
        this.adsRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.adsRecycler.setLayoutManager(layoutManager);

        apps = createApps();
        AppToolsAdapter adapter = new AppToolsAdapter(this, apps);
        this.adsRecycler.setAdapter(adapter);

        shareButton = this.findViewById(R.id.tvShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Re-reads the path from the intent and prefixes it to form a file URI for the
                // attached stream.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + getIntent().getStringExtra("imagePath")));
                shareIntent.setType("image/png");

                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg) + "\n" + getString(R.string.appLink));
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // adView stays null if the activity is destroyed before setupAdBanner assigns it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            // Returning false lets the framework handle every item other than home in its default
            // way.
            return false;
        }
    }
}
