/*
 * Drives the app's activities under Robolectric as a user would, tapping from the home screen
 * through a category grid into the frame editor. A click that starts an activity leaves the start
 * recorded on the shadow application. follow then takes it, checks its target class and builds
 * that activity from the same intent, so each step depends on the click before it having called
 * startActivity. The main looper is idled before RecyclerView rows are read and after tool clicks,
 * because posted layout and click work runs only then.
 */
package com.alravan.photoframes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Walks the app's screens the way a user does, for the tests. */
final class Screens {
    private Screens() {
    }

    /**
     * Runs everything queued on the main looper, so pending layouts, adapter binds and posted
     * handlers finish before the test inspects views.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes and removes the next recorded activity start, or null if nothing was started.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static View row(Activity activity, int listId, int position) {
        idle();
        RecyclerView list = activity.findViewById(listId);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // shows up here as a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = nextStarted();
        // Fails the test if the last click opened another screen; an implicit intent has a null
        // component, so it fails with a NullPointerException.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible with the received intent, so the screen
        // reads the extras the app actually passed.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Home, then the tab, the category and the grid item, as a user taps them. */
    static FrameActivity openFrame(int tabId, int category, int item) {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(tabId).performClick();
        row(home, R.id.listOptions, category).performClick();
        CategoryActivity grid = follow(CategoryActivity.class);
        row(grid, R.id.listCategory, item).performClick();
        return follow(FrameActivity.class);
    }

    /** Home, then drawer > Favorites and the grid item. */
    static FrameActivity openFavorite(int item) {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorite, 0);
        CategoryActivity grid = follow(CategoryActivity.class);
        row(grid, R.id.listCategory, item).performClick();
        return follow(FrameActivity.class);
    }

    static void tapTool(FrameActivity editor, String name) {
        RecyclerView tools = editor.findViewById(R.id.rvConstraintTools);
        idle();
        // Only children attached to the RecyclerView are scanned, so a tool scrolled out of view
        // is reported as missing.
        for (int i = 0; i < tools.getChildCount(); i++) {
            View tool = tools.getChildAt(i);
            if (((TextView) tool.findViewById(R.id.txtTool)).getText().toString().equals(name)) {
                tool.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no tool " + name);
    }

    static ImageView toolIcon(FrameActivity editor, int position) {
        return row(editor, R.id.rvConstraintTools, position).findViewById(R.id.imgToolIcon);
    }

    /** The Gallery tool, then the picker's answer with a photo. */
    static Uri pickPhoto(FrameActivity editor, String name) {
        // The URI is only built, not resolved, so no image with this name has to exist.
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        tapTool(editor, "Gallery");
        // Answers the Gallery tool's request as the picker would, which delivers onActivityResult
        // to the editor.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        return uri;
    }

    static String snackbar(Activity activity) {
        idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Null means no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    static int shownResource(ImageView view) {
        // Gives the resource ID the drawable was created from, so tests can compare an icon with
        // an R.drawable value.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
