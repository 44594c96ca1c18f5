/*
 * Screen that shows one list of drawable ids in a two-column staggered grid, under a banner ad.
 * The caller's intent chooses the list: buttonId selects frames, greetings, quotes or favorites,
 * and subCatIndex selects the sub-list inside App's static catalogs. Tapping a cell opens
 * FrameActivity with that drawable id and the same category numbers.
 */
package com.alravan.photoframes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;

public class CategoryActivity extends AppCompatActivity implements CategoryAdapter.OnCategoryClickListener{

    CategoryAdapter adapter;
    RecyclerView recyclerView;
    ArrayList<Integer> frameIds;
    private int subCatIndex;
    private int catId;
    private int buttonId;
    AdView adView;
    /**
     * Builds a 50 dp banner and places it in the layout's container. The container's minimum
     * height is that dp height times the display density, so at density 2.0 it reserves 100 px
     * before the ad loads.
     */
    private void setupBannerAd()
    {

        adView = new AdView(this, getString(R.string.banner), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.category_banner_container);

        // Add the ad view to your activity layout
        adContainer.setMinimumHeight((int) (AdSize.BANNER_HEIGHT_50.getHeight() * getResources().getDisplayMetrics().density));
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();
    }

    @Override
    public void onCategoryClick(int position) {
        // Sends the drawable id at the tapped position, together with catId (1 frames, 2
        // greetings, 3 quotes) and subCatIndex. For favorites, catId stays at its default of 0.
        Intent i = new Intent(getApplicationContext(), FrameActivity.class);
        i.putExtra("frameId", this.frameIds.get(position));
        i.putExtra("subCatId", this.subCatIndex);
        i.putExtra("catId", catId);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner made in onCreate along with the activity.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, and setupBannerAd then needs
        // the inflated layout to find its container.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_category);

        setupBannerAd();
        // Indexes both the category list and the matching id list chosen below. It defaults to -1,
        // which FrameActivity reads as the favorites.
        subCatIndex = getIntent().getIntExtra("subCatIndex", -1);
        this.buttonId = getIntent().getIntExtra("buttonId", 0);
        switch (buttonId)
        {
            case R.id.btnFrames:
                catId = 1;
                // frameIds points to App's own list rather than a copy, and the title comes from
                // the category at the same index.
                frameIds = App.frameLists.get(subCatIndex);
                getSupportActionBar().setTitle(App.frameCategories.get(subCatIndex).getName());
                break;
            case R.id.btnGreetings:
                catId = 2;
                frameIds = App.greetingLists.get(subCatIndex);
                getSupportActionBar().setTitle(App.greetingCategories.get(subCatIndex).getName());
                break;
            case R.id.btnQuotes:
                catId = 3;
                frameIds = App.quoteLists.get(subCatIndex);
                getSupportActionBar().setTitle(App.quoteCategories.get(subCatIndex).getName());
                break;
            case 0:
                frameIds = App.favoriteFrames;
                getSupportActionBar().setTitle("Favorite");
                break;
        }


        recyclerView = findViewById(R.id.listCategory);
        recyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        adapter = new CategoryAdapter(this, frameIds);
        recyclerView.setAdapter(adapter);


    }
}
