/*
 * Robolectric tests of the home screen: the three tabs that swap the category list, the rows that
 * open CategoryActivity, the drawer items, the promoted-app strip and the rate prompt shown on
 * back. Started screens are read back through the Screens helpers follow and nextStarted. The rate
 * logic is driven through the save_fav_pref preferences, which ratePrefs seeds before the activity
 * is created, so the launch it counts starts from those values.
 */
package com.alravan.photoframes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static com.alravan.photoframes.Screens.follow;
import static com.alravan.photoframes.Screens.nextStarted;
import static com.alravan.photoframes.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Web store prefix that the app's package or a promoted package is appended to.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    private final App app = (App) RuntimeEnvironment.getApplication();

    private static String[] shownOptions(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.listOptions);
        RecyclerView.Adapter adapter = list.getAdapter();
        String[] names = new String[adapter.getItemCount()];
        for (int i = 0; i < names.length; i++) {
            // Builds and binds a fresh holder for every position instead of reading laid-out
            // children, so rows off screen are counted too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            names[i] = ((TextView) holder.itemView.findViewById(R.id.tvOptionName)).getText().toString();
        }
        return names;
    }

    /** Opens the drawer, picks the item as a user taps it, and lets the drawer slide shut. */
    private static void pickFromDrawer(MainActivity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens without animation so the item can be picked at once.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Fires the item through the menu as a tap would, reaching the activity's listener.
        nav.getMenu().performIdentifierAction(itemId, 0);
        // Twenty steps of 50 ms, one second in all, with computeScroll after each to move the
        // drawer's slide on as the frame loop would.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    private SharedPreferences prefs() {
        // The preferences file the rate counters are kept in.
        return app.getSharedPreferences("save_fav_pref", Context.MODE_PRIVATE);
    }

    /** Sets the rate counters as an earlier run would have left them. */
    private void ratePrefs(long launches, long firstLaunchDaysAgo) {
        // firstLaunch is set the given days before now; commit writes at once, before the activity
        // reads the values.
        prefs().edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - Duration.ofDays(firstLaunchDaysAgo).toMillis())
                .commit();
    }

    @Test
    public void startShowsTheFrameCategories() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // The Frames tab is current before any tab is tapped.
        assertEquals("[New Year, Romantic, Flower, Wooden, Wall]", Arrays.toString(shownOptions(activity)));
    }

    @Test
    public void tabsSwapTheCategoryList() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.btnGreetings).performClick();
        assertEquals("[Morning, Birthday, Anniversary]", Arrays.toString(shownOptions(activity)));
        activity.findViewById(R.id.btnQuotes).performClick();
        assertEquals("[Motivational, Love, Happiness]", Arrays.toString(shownOptions(activity)));
        activity.findViewById(R.id.btnFrames).performClick();
        assertEquals("[New Year, Romantic, Flower, Wooden, Wall]", Arrays.toString(shownOptions(activity)));
    }

    @Test
    public void categoryOpensItsGridTitledWithItsName() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btnGreetings).performClick();

        // Row 1 of the Greetings list is Birthday.
        row(activity, R.id.listOptions, 1).performClick();

        CategoryActivity category = follow(CategoryActivity.class);
        Intent intent = category.getIntent();
        // The grid gets the row index and the tab's button ID, from which it chooses its list and
        // title.
        assertEquals(1, intent.getIntExtra("subCatIndex", -1));
        assertEquals(R.id.btnGreetings, intent.getIntExtra("buttonId", 0));
        assertEquals("Birthday", category.getSupportActionBar().getTitle());
        RecyclerView grid = category.findViewById(R.id.listCategory);
        // The grid's frames equal App.greetingLists entry 1, the eight Birthday frames.
        assertEquals(App.greetingLists.get(1), category.frameIds);
        assertEquals(8, grid.getAdapter().getItemCount());
    }

    @Test
    public void categoryBeforeAnyTabChangeIsAFrameCategory() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Row 3 of the default Frames tab is Wooden.
        row(activity, R.id.listOptions, 3).performClick();

        CategoryActivity category = follow(CategoryActivity.class);
        assertEquals(R.id.btnFrames, category.getIntent().getIntExtra("buttonId", 0));
        assertEquals("Wooden", category.getSupportActionBar().getTitle());
        // Wooden holds twelve frames.
        assertEquals(12, ((RecyclerView) category.findViewById(R.id.listCategory)).getAdapter().getItemCount());
    }

    @Test
    public void drawerFavoritesOpensTheSavedFavorites() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        pickFromDrawer(activity, R.id.nav_favorite);

        CategoryActivity favorites = follow(CategoryActivity.class);
        // Favorites open with no extras at all, which tells the grid they are not a category.
        assertNull(favorites.getIntent().getExtras());
        assertEquals("Favorite", favorites.getSupportActionBar().getTitle());
        // No favorite was saved in this test, so the grid is empty.
        assertEquals(0, ((RecyclerView) favorites.findViewById(R.id.listCategory)).getAdapter().getItemCount());
    }

    @Test
    public void drawerItemsStartTheirAddresses() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        pickFromDrawer(activity, R.id.nav_gallery);
        Intent gallery = nextStarted();
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        // Gallery views the PhotoFrames folder in public external storage, where saves are
        // written.
        assertEquals(Uri.fromFile(Environment.getExternalStoragePublicDirectory("PhotoFrames")), gallery.getData());
        assertEquals("image/*", gallery.getType());

        pickFromDrawer(activity, R.id.nav_rate);
        // Rate opens the app's own store page through the market scheme.
        assertEquals("market://details?id=com.alravan.photoframes", nextStarted().getDataString());

        pickFromDrawer(activity, R.id.nav_more);
        assertEquals("market://search?q=pub:Example+Studio", nextStarted().getDataString());

        pickFromDrawer(activity, R.id.nav_share);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Share sends the message and the app link joined by a newline.
        assertEquals(activity.getString(R.string.msg) + "\n" + activity.getString(R.string.appLink),
                share.getStringExtra(Intent.EXTRA_TEXT));

        pickFromDrawer(activity, R.id.nav_policy);
        assertEquals("https://privacy.example/privacy-policy", nextStarted().getDataString());

        // Once the shadow checks that some activity handles each intent, none resolves here, and
        // the gallery item shows a toast instead of starting anything.
        shadowOf(app).checkActivities(true);
        pickFromDrawer(activity, R.id.nav_gallery);
        assertEquals("with no gallery app", "No App Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateFallsBackToTheWebStoreWithoutAStoreApp() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowApplication shadowApp = shadowOf(app);
        // With activity checks on, only the web store address resolves, to a stand-alone browser
        // entry, so rateApp must fall back from the market address.
        shadowApp.checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + "com.alravan.photoframes"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

        // Called directly; the drawer path to it is covered above.
        activity.rateApp();

        assertEquals(STORE + "com.alravan.photoframes", nextStarted().getDataString());
    }

    @Test
    public void promotedAppOpensItsStoreAddress() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Row 2 is the third promoted app; the tap goes to its icon, which opens the store page.
        row(activity, R.id.rvAd, 2).findViewById(R.id.ivAppIcon).performClick();

        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE + "com.example.frames.three", intent.getDataString());
    }

    @Test
    public void backBeforeTheThresholdsJustLeaves() {
        // No launches counted yet and the first launch five days ago.
        ratePrefs(0, 5);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();

        home.get().onBackPressed();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(home.get().isFinishing());
        // The launch just made is counted: 0 becomes 1.
        assertEquals(1, prefs().getLong("launch_count", 0));
    }

    @Test
    public void backTooSoonAfterTheFirstLaunchJustLeaves() {
        // Five launches already, but the first one today, so the day threshold is not met.
        ratePrefs(5, 0);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.onBackPressed();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    private static void answerRatePrompt(MainActivity activity, int button) {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.rate_msg), shadowOf(dialog).getMessage().toString());
        // idle runs whatever the button posted before the caller's checks.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratePromptRateStartsTheRatingAndPostpones() {
        // Once this launch is counted, two launches over two days are enough for the prompt to
        // show on back.
        ratePrefs(1, 2);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        answerRatePrompt(activity, AlertDialog.BUTTON_POSITIVE);

        assertEquals("market://details?id=com.alravan.photoframes", nextStarted().getDataString());
        // Rating pushes the thresholds out by ten days and twenty launches.
        assertEquals(Duration.ofDays(10).toMillis(), prefs().getLong("extra_days", 0));
        assertEquals(20, prefs().getLong("extra_launches", 0));
        assertTrue(activity.isFinishing());
        // The next launch is now short of the raised launch threshold.
        assertFalse(App.shouldShowRating());
    }

    @Test
    public void ratePromptLaterPostponesAndGoesBack() {
        ratePrefs(1, 2);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        answerRatePrompt(activity, AlertDialog.BUTTON_NEGATIVE);

        // Later starts nothing and pushes the thresholds out by three days and ten launches.
        assertNull(nextStarted());
        assertEquals(Duration.ofDays(3).toMillis(), prefs().getLong("extra_days", 0));
        assertEquals(10, prefs().getLong("extra_launches", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratePromptNeverStopsThePromptForGood() {
        ratePrefs(1, 2);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        answerRatePrompt(activity, AlertDialog.BUTTON_NEUTRAL);

        assertTrue(activity.isFinishing());
        // Never sets a flag that outweighs any counts: even 50 launches over 100 days give no
        // prompt, and the check leaves the launch count at 50.
        assertTrue(prefs().getBoolean("dontshowagain", false));
        ratePrefs(50, 100);
        assertFalse(App.shouldShowRating());
        assertEquals("launches are no longer counted", 50, prefs().getLong("launch_count", 0));
    }
}
