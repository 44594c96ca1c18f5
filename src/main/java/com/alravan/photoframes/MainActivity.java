/*
 * Runs the home screen: a navigation drawer, a row of tab radio buttons, an options list fragment,
 * a strip of promoted apps and a banner ad. A tab change is forwarded to the options fragment and
 * remembered in selectedTabId. onOptionClick sends that tab, together with the option position,
 * when it opens CategoryActivity. The apps array built in onCreate feeds both the app strip
 * adapter and onAppClick. Leaving by back may first show a rating prompt, whose answers pass
 * counts to App or disable the prompt.
 */
package com.alravan.photoframes;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, AppToolsAdapter.OnAppClickListener, OptionsAdapter.OnOptionClickListener {

    OptionsListFrag optionsFragment;
    FragmentManager fragmentManager;
    private RadioGroup tabGroup;
    /**
     * Id of the last checked tab, which stays 0 until the user changes tabs.
     */
    private int selectedTabId;

    RecyclerView adRecycler;
    AppItem[] apps;

    AdView bannerAd;

    private Intent buildViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    /**
     * Points a viewer at the public folder where saves go, using a file Uri. If no app can handle
     * it, a toast says so.
     */
    private void openGallery(){
        File externalStorage = Environment.getExternalStoragePublicDirectory(getString(R.string.gallery_name));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(externalStorage);
        intent.setDataAndType(uri, "image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(getApplicationContext(), "No App Available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reserves the banner's height in pixels (dp times density) before adding and loading the ad,
     * so the layout holds its place while the ad loads.
     */
    private void loadBannerAd(){
        bannerAd = new AdView(this, getString(R.string.banner), AdSize.BANNER_HEIGHT_50);

        LinearLayout linearLayout = findViewById(R.id.main_banner_container); //Banner Ad Location
        linearLayout.setMinimumHeight((int) (AdSize.BANNER_HEIGHT_50.getHeight() * getResources().getDisplayMetrics().density));
        linearLayout.addView(bannerAd);
        bannerAd.loadAd();
    }

    /**
     * Fixed list of promoted apps, each with a title, an icon drawable and a store page link that
     * onAppClick opens.
     */
    private AppItem[] createApps(){
        return new AppItem[]{

                new AppItem("Bollywood", R.drawable.bollywood, "https://play.google.com/store/apps/details?id=com.example.frames.one"),

                new AppItem("Rose", R.drawable.rose, "https://play.google.com/store/apps/details?id=com.example.frames.two"),

                new AppItem("Wild", R.drawable.wild, "https://play.google.com/store/apps/details?id=com.example.frames.three"),

                new AppItem("Cricket", R.drawable.cricket, "https://play.google.com/store/apps/details?id=com.example.frames.four"),

        };
    }

    @Override
    public void onOptionClick(int position) {
        Intent catIntent = new Intent(getApplicationContext(), CategoryActivity.class);
        catIntent.putExtra("subCatIndex", position);
        // Before any tab change selectedTabId is 0, so the frames tab is sent as the default.
        if(selectedTabId == 0) selectedTabId = R.id.btnFrames;
        catIntent.putExtra("buttonId", selectedTabId);
        startActivity(catIntent);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_gallery: //Gallery
                openGallery();
                break;
            case R.id.nav_rate:
                rateApp();
                break;
            case R.id.nav_favorite: //Favorites
                Intent favoriteIntent = new Intent(getApplicationContext(), CategoryActivity.class);
                startActivity(favoriteIntent);
                break;
            case R.id.nav_more:
                // The store app is tried first through the market scheme; if none is installed,
                // the developer page opens on the web instead.
                try {
                    final String publisherName = "Example+Studio";
                    final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:" + publisherName));
                    startActivity(playStoreIntent);
                } catch (final ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/developer?id=" + "Example+Studio")));
                }
                break;
            case R.id.nav_share:
                shareApp();
                break;
            case R.id.nav_policy:
                Intent viewPolicy = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy-policy"));
                startActivity(viewPolicy);
                break;
        }

        // The drawer closes after any item, and returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Sends the share message and app link as plain text directly, without a chooser.
     */
    public void shareApp(){
        String message = getString(R.string.msg);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message + "\n" + getString(R.string.appLink));
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    /**
     * Opens the store page through the market scheme, falling back to the web page when no store
     * app handles it.
     */
    public void rateApp() {
        try {

            startActivity(buildViewIntent("market://details"));


        } catch (ActivityNotFoundException anfe) {

            startActivity(buildViewIntent("https://play.google.com/store/apps/details"));

        }
    }

    @Override
    public void onAppClick(int position) {
        // position indexes apps, the same array given to AppToolsAdapter.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps[position].getUrl())));
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // An open drawer takes the back press first; only with the drawer closed can the rating
        // prompt or the exit happen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (App.shouldShowRating()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog is not cancelable, so one of its three buttons must be chosen. Yes
                // rates, adds 10 and 20 through addExtraDays and addExtraLaunches, and finishes;
                // No adds 3 and 10 and leaves normally; Never disables the prompt and finishes.
                builder.setMessage(R.string.rate_msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.rate_yes_msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rateApp();
                                App.addExtraDays(10);
                                App.addExtraLaunches(20);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.rate_no_msg, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                App.addExtraDays(3);
                                App.addExtraLaunches(10);
                                // MainActivity.super reaches the framework back handling directly;
                                // calling onBackPressed here would reenter this method and show
                                // the prompt again.
                                MainActivity.super.onBackPressed();
                            }
                        })
                        .setNeutralButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                App.disableRatePrompt();
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                super.onBackPressed();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Releases the banner made in onCreate along with the activity.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView; calling it afterwards makes it
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        loadBannerAd();

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        fragmentManager = getSupportFragmentManager();
        // The options fragment is declared in the layout, so it exists once setContentView has
        // run; the tab listener below calls into it.
        optionsFragment = (OptionsListFrag) fragmentManager.findFragmentById(R.id.options_frag_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);

        tabGroup = findViewById(R.id.tabs);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                optionsFragment.selectTab(checkedId);
                selectedTabId = checkedId;
            }
        });


        adRecycler = findViewById(R.id.rvAd);
        adRecycler.setHasFixedSize(true);

        LinearLayoutManager llmAdTools = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        adRecycler.setLayoutManager(llmAdTools);

        apps = createApps();
        AppToolsAdapter adAdapter = new AppToolsAdapter(this, apps);
        adRecycler.setAdapter(adAdapter);


    }

}
