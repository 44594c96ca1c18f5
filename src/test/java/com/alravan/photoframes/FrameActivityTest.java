/*
 * Robolectric tests of the frame editor, each opened through the shared Screens helpers from a
 * home tab, a category and a position, then driven through its tool row, frame strip, photo
 * gestures and permission answers. Results are read from the editor's views, from the intents and
 * permission requests the shadows record, and from the static App.favoriteFrames list. A restart
 * is simulated by nulling that list and rerunning app.onCreate, which must bring it back from
 * storage. Native graphics mode gives real bitmaps and matrices, so the photo's image matrix can
 * be checked after each gesture.
 */
package com.alravan.photoframes;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import static com.alravan.photoframes.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameActivityTest {
    /**
     * Shorthands for the two permissions and two result codes that the camera and save paths are
     * checked against.
     */
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * The Robolectric application cast to App: its shadow grants or denies permissions, and
     * onCreate is rerun on it to act as a restart.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * Greetings tab, category 1, position 2; the first test pins this to gr_birthday_3, the frame
     * most other tests start from.
     */
    private static FrameActivity birthdayFrame() {
        return openFrame(R.id.btnGreetings, 1, 2);
    }

    private static ImageView photo(FrameActivity editor) {
        return editor.findViewById(R.id.ivPhoto);
    }

    /**
     * Copies the photo view's current image matrix into nine floats, indexed by the Matrix.M
     * constants, so translation, scale and skew can be compared before and after a gesture.
     */
    private static float[] matrix(FrameActivity editor) {
        float[] values = new float[9];
        photo(editor).getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void gridTapOpensTheFrameWithToolsAndStrip() {
        FrameActivity editor = birthdayFrame();

        Intent opened = editor.getIntent();
        // The editor receives the frame resource itself along with the two indexes it was opened
        // from.
        assertEquals(R.drawable.gr_birthday_3, opened.getIntExtra("frameId", 0));
        assertEquals(1, opened.getIntExtra("subCatId", -1));
        assertEquals(2, opened.getIntExtra("catId", -1));
        assertEquals(R.drawable.gr_birthday_3, shownResource((ImageView) editor.findViewById(R.id.ivFrame)));
        RecyclerView tools = editor.findViewById(R.id.rvConstraintTools);
        // Only children already laid out are read, so all five tools must fit on screen for the
        // names to match.
        String[] names = new String[tools.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) tools.getChildAt(i).findViewById(R.id.txtTool)).getText().toString();
        }
        assertEquals("[Camera, Gallery, Frame, Favorite, Share]", Arrays.toString(names));
        // Tool index 3 is Favorite; the unfavorite icon shows the frame is not in the list yet.
        assertEquals(R.drawable.ic_unfavorite, shownResource(toolIcon(editor, 3)));
        // The strip holds the whole Birthday category, the same eight frames its grid shows.
        assertEquals(8, ((RecyclerView) editor.findViewById(R.id.rvFrameView)).getAdapter().getItemCount());
    }

    @Test
    public void frameOpenedFromFavoritesShowsTheFavoritesStrip() {
        // Saves two favorites in order, the birthday frame and then the Flower frame at position
        // 1, so favorites index 1 is fr_flower_2.
        FrameActivity editor = birthdayFrame();
        tapTool(editor, "Favorite");
        editor = openFrame(R.id.btnFrames, 2, 1);
        tapTool(editor, "Favorite");

        editor = openFavorite(1);

        // A subCatId of -1 marks an editor opened from favorites; reading with a default of 0
        // keeps a missing extra from passing.
        assertEquals(-1, editor.getIntent().getIntExtra("subCatId", 0));
        assertEquals(R.drawable.fr_flower_2, shownResource((ImageView) editor.findViewById(R.id.ivFrame)));
        RecyclerView strip = editor.findViewById(R.id.rvFrameView);
        // The strip now lists the favorites instead of a category, so it holds exactly the two
        // saved frames.
        assertEquals(2, strip.getAdapter().getItemCount());
        // The icon is already filled because the frame shown is in the favorites list.
        assertEquals(R.drawable.ic_favorite, shownResource(toolIcon(editor, 3)));
    }

    @Test
    public void galleryPhotoShowsUnderTheFrame() {
        FrameActivity editor = birthdayFrame();

        tapTool(editor, "Gallery");

        // Gallery goes through a chooser whose wrapped EXTRA_INTENT is the pick, and the answer
        // comes back under code 53.
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(53, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // No photo before the answer, so a drawable afterwards can only come from the picked
        // address.
        assertNull(photo(editor).getDrawable());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Answers as a picker would, with the picked image's content address as data; idle runs
        // whatever the editor posted before the check.
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();

        assertTrue(photo(editor).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, photo(editor).getVisibility());
    }

    /** Answers the capture request as the camera does and checks that the photo shows. */
    private static Uri capture(FrameActivity editor) {
        // Capture requests use code 52, unlike the combined permission request's 50.
        ShadowActivity.IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(52, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The editor itself chooses where the camera writes; the address is returned so callers
        // can check it.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNull(photo(editor).getDrawable());
        // The camera answers with no data intent, so the editor must load the photo from the
        // output address it chose.
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(photo(editor).getDrawable() instanceof BitmapDrawable);
        return output;
    }

    @Test
    public void cameraAsksForBothPermissionsThenShowsTheCapture() {
        FrameActivity editor = birthdayFrame();

        tapTool(editor, "Camera");

        // With neither permission held, tapping Camera asks for both at once under code 50.
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        assertEquals(50, asked.requestCode);
        assertArrayEquals(new String[]{CAMERA, STORAGE}, asked.requestedPermissions);
        // The next started entry is not a capture, so the camera waits for the permission answer.
        Intent beforeGrant = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(beforeGrant.getAction()));
        // Grants in the shadow first so the held permissions match the answer the editor then
        // receives.
        shadowOf(app).grantPermissions(CAMERA, STORAGE);
        editor.onRequestPermissionsResult(50, asked.requestedPermissions, new int[]{GRANTED, GRANTED});
        // The capture output is a new entry in the shared external images collection.
        assertTrue(capture(editor).toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void cameraWithBothGrantedGoesStraightToTheCapture() {
        // With both already held, checkPermissions passes, no request is made and the capture
        // starts straight away.
        shadowOf(app).grantPermissions(CAMERA, STORAGE);
        FrameActivity editor = birthdayFrame();

        tapTool(editor, "Camera");

        assertNull(shadowOf(editor).getLastRequestedPermission());
        capture(editor);
    }

    @Test
    public void frameModeSlidesTheStripInAndBackLeavesIt() {
        FrameActivity editor = birthdayFrame();
        View strip = editor.findViewById(R.id.rvFrameView);
        View root = editor.findViewById(R.id.rootViewFrame);
        ImageView close = editor.findViewById(R.id.imgClose);
        // The strip starts parked at or past the root's right edge, off screen.
        assertTrue(strip.getLeft() >= root.getWidth());

        tapTool(editor, "Frame");
        // Lets the slide animation run to its end before positions are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // In frame mode the close icon becomes back and Save hides, so the next tap leaves the
        // mode rather than the screen.
        assertEquals(R.drawable.ic_back, shownResource(close));
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.tvSave).getVisibility());
        assertTrue(strip.getLeft() < root.getWidth());
        // Row 5 of the birthday strip shows gr_birthday_6: rows count from zero and the frame
        // names from one.
        row(editor, R.id.rvFrameView, 5).performClick();
        assertEquals(R.drawable.gr_birthday_6, shownResource((ImageView) editor.findViewById(R.id.ivFrame)));

        close.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // This back tap only closes frame mode; the activity keeps running.
        assertFalse(editor.isFinishing());
        assertEquals(R.drawable.ic_close, shownResource(close));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tvSave).getVisibility());
        assertTrue(strip.getLeft() >= root.getWidth());
    }

    @Test
    public void favoriteToolAddsSavesAndRemovesTheFrame() {
        FrameActivity editor = birthdayFrame();

        tapTool(editor, "Favorite");

        // Favorites are one static list of frame resource IDs, appended in tap order.
        assertEquals(Arrays.asList(R.drawable.gr_birthday_3), App.favoriteFrames);
        assertEquals(R.drawable.ic_favorite, shownResource(toolIcon(editor, 3)));
        assertEquals("Added to Favorites.", snackbar(editor));
        // Dropping the list in memory and rerunning onCreate means it can only come back from what
        // was saved.
        App.favoriteFrames = null;
        app.onCreate();
        assertEquals("kept across a restart", Arrays.asList(R.drawable.gr_birthday_3), App.favoriteFrames);

        editor = birthdayFrame();
        assertEquals(R.drawable.ic_favorite, shownResource(toolIcon(editor, 3)));
        // With another ID put in front, the tap must find the birthday frame by its value, not by
        // a position.
        App.favoriteFrames.add(0, R.drawable.fr_wall_1);
        tapTool(editor, "Favorite");

        assertEquals("removed by value", Arrays.asList(R.drawable.fr_wall_1), App.favoriteFrames);
        assertEquals(R.drawable.ic_unfavorite, shownResource(toolIcon(editor, 3)));
        assertEquals("Removed from Favorites.", snackbar(editor));
        App.favoriteFrames = null;
        app.onCreate();
        assertEquals(Arrays.asList(R.drawable.fr_wall_1), App.favoriteFrames);

        // After switching to row 5, the tool acts on the frame now shown and appends gr_birthday_6
        // after the remaining entry.
        row(editor, R.id.rvFrameView, 5).performClick();
        tapTool(editor, "Favorite");
        assertEquals("the frame shown", Arrays.asList(R.drawable.fr_wall_1, R.drawable.gr_birthday_6), App.favoriteFrames);
        assertEquals(R.drawable.ic_favorite, shownResource(toolIcon(editor, 3)));
    }

    /** Sends one touch event with a finger at each given x, y pair. */
    private static void touch(View view, int action, float... xy) {
        // Each x, y pair makes one pointer; integer division drops an odd trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0, 1 and so on in the order given, matching the pointer index packed
            // into the action.
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
            at[i].pressure = 1;
            at[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now; precision is one and the meta, button, device, edge,
        // source and flag fields are zero.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * ACTION_POINTER_DOWN with pointer index 1 packed into the action bits: the second finger
     * lands.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /**
     * Two fingers down the first spacing apart on a line, then moved to each later spacing. The
     * scale detector starts on the first move, so the zoom changes by last / second spacing.
     */
    private static void pinch(View view, float... spacings) {
        touch(view, MotionEvent.ACTION_DOWN, 20, 200);
        touch(view, SECOND_DOWN, 20, 200, 20 + spacings[0], 200);
        for (int i = 1; i < spacings.length; i++) {
            touch(view, MotionEvent.ACTION_MOVE, 20, 200, 20 + spacings[i], 200);
        }
        // The up carries one pointer only, ending the gesture for the view.
        touch(view, MotionEvent.ACTION_UP, 20, 200);
    }

    @Test
    public void photoGesturesDragZoomRotateAndANewPhotoResets() {
        FrameActivity editor = birthdayFrame();
        // The photo is fitted to the view on load; those values are the baseline for each gesture
        // below.
        pickPhoto(editor, "1");
        TouchImageView view = (TouchImageView) photo(editor);
        float[] fitted = matrix(editor);

        // A one-finger drag of 30 right and 50 down.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 130, 150);
        touch(view, MotionEvent.ACTION_UP, 130, 150);
        // A fresh layout pass must keep the dragged position rather than refit the photo.
        view.requestLayout();
        idle();
        assertEquals(fitted[Matrix.MTRANS_X] + 30, matrix(editor)[Matrix.MTRANS_X], 0.01);
        assertEquals(fitted[Matrix.MTRANS_Y] + 50, matrix(editor)[Matrix.MTRANS_Y], 0.01);

        // Spacings 200, 250, 500: the detector starts at 250, so the zoom goes from 1 to 500 / 250
        // = 2.
        pinch(view, 200, 250, 500);
        assertEquals(2, view.currentZoom, 0.01);
        // The image's scale must follow the zoom counter, checked with some slack.
        assertTrue(matrix(editor)[Matrix.MSCALE_X] > fitted[Matrix.MSCALE_X] * 1.9);

        // The second finger starts 100 to the right of the first and moves to 100 below it,
        // turning the line between them from 0 to 90 degrees.
        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        touch(view, SECOND_DOWN, 100, 200, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 100, 200, 100, 300);
        float[] turned = matrix(editor);
        // A rotation by angle a at scale s puts s·cos a in MSCALE_X and s·sin a in MSKEW_Y, so
        // atan2 of the two gives the angle whatever the scale.
        assertEquals(90, Math.toDegrees(Math.atan2(turned[Matrix.MSKEW_Y], turned[Matrix.MSCALE_X])), 0.5);
        touch(view, MotionEvent.ACTION_UP, 100, 200);

        // A new photo discards the drag, zoom and turn: identity matrix and zoom back to 1.
        pickPhoto(editor, "2");
        assertTrue(view.getImageMatrix().isIdentity());
        assertEquals(1, view.currentZoom, 0);
    }

    @Test
    public void zoomIsKeptBetweenOneAndThreeTimes() {
        FrameActivity editor = birthdayFrame();
        pickPhoto(editor, "1");
        TouchImageView view = (TouchImageView) photo(editor);
        float fitted = matrix(editor)[Matrix.MSCALE_X];

        // 1000 / 250 asks for four times, but the zoom stops at 3.
        pinch(view, 200, 250, 1000);
        assertEquals(3, view.currentZoom, 0);
        // The matrix is clamped as well, not only the counter.
        assertEquals("the image keeps to the zoom", 3 * fitted, matrix(editor)[Matrix.MSCALE_X], 0.01);

        // From 3, going from spacing 700 to 180 asks for 3 × 180 / 700 ≈ 0.77, below 1, so the
        // zoom stops at 1.
        pinch(view, 800, 700, 180);
        assertEquals(1, view.currentZoom, 0);
    }

    @Test
    public void fixDeltaBringsTheContentBackIntoRange() {
        // getFixDelta needs no layout or photo, so a bare view is enough.
        TouchImageView view = new TouchImageView(app);

        // Arguments are offset, view size and content size; content larger than the view may sit
        // from view − content to 0, so -70 is pulled back by 20 to -50.
        assertEquals("larger content: -50..0", 20, view.getFixDelta(-70, 100, 150), 0);
        assertEquals(-5, view.getFixDelta(5, 100, 150), 0);
        // Smaller content stays inside the view, from 0 to view − content = 20; an offset of 30 is
        // 10 over, giving -10.
        assertEquals("smaller content: 0..20", -10, view.getFixDelta(30, 100, 80), 0);
        assertEquals(4, view.getFixDelta(-4, 100, 80), 0);
        assertEquals("in range", 0, view.getFixDelta(-20, 100, 150), 0);
    }

    @Test
    public void checkPermissionsRequestsWhatIsMissing() {
        FrameActivity editor = birthdayFrame();
        // With only CAMERA held, a code 52 check asks for just the missing storage permission.
        shadowOf(app).grantPermissions(CAMERA);
        assertFalse(editor.checkPermissions(52));
        assertArrayEquals(new String[]{STORAGE}, shadowOf(editor).getLastRequestedPermission().requestedPermissions);
        // Revoking camera leaves neither permission held.
        shadowOf(app).denyPermissions(CAMERA);

        // With both missing, a 52 check switches to code 50, the combined request the camera tool
        // uses.
        assertFalse(editor.checkPermissions(52));
        assertEquals(50, shadowOf(editor).getLastRequestedPermission().requestCode);
        // Code 55 needs only storage, so it asks for that alone under its own code.
        assertFalse(editor.checkPermissions(55));
        assertEquals(55, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{STORAGE}, shadowOf(editor).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(STORAGE);
        // With storage held, 52 asks for camera only and keeps code 52.
        assertFalse(editor.checkPermissions(52));
        assertEquals(52, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{CAMERA}, shadowOf(editor).getLastRequestedPermission().requestedPermissions);
        // Storage alone is enough for 55.
        assertTrue(editor.checkPermissions(55));

        shadowOf(app).grantPermissions(CAMERA);
        // Once both are held the check passes and 52 is kept in requestCode.
        assertTrue(editor.checkPermissions(52));
        assertEquals(52, editor.requestCode);
    }

    @Test
    public void permissionAnswersRetryOnlyWhenGranted() {
        FrameActivity editor = birthdayFrame();
        // Empty and denied answers for 55 do nothing, shown by there being no snackbar.
        editor.checkPermissions(55);
        editor.onRequestPermissionsResult(55, new String[0], new int[0]);
        editor.onRequestPermissionsResult(55, new String[]{STORAGE}, new int[]{DENIED});
        assertNull(snackbar(editor));
        // A granted 55 retries the save, which with no photo ends in the no-image message.
        editor.onRequestPermissionsResult(55, new String[]{STORAGE}, new int[]{GRANTED});
        assertEquals("save retried, with no photo", "No Image Selected", snackbar(editor));

        editor.checkPermissions(52);
        while (shadowOf(editor).getNextStartedActivityForResult() != null) {
            // drops the screens started so far and the permission request
        }
        // A partial grant for 50, a denial for 52 and an empty answer for 52 must each start
        // nothing.
        editor.onRequestPermissionsResult(50, new String[]{CAMERA, STORAGE}, new int[]{GRANTED, DENIED});
        editor.onRequestPermissionsResult(52, new String[]{CAMERA}, new int[]{DENIED});
        editor.onRequestPermissionsResult(52, new String[0], new int[0]);
        assertNull(shadowOf(editor).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(CAMERA, STORAGE);
        // Only a granted 52 starts the capture, under that same code.
        editor.onRequestPermissionsResult(52, new String[]{CAMERA}, new int[]{GRANTED});
        assertEquals(52, shadowOf(editor).getNextStartedActivityForResult().requestCode);
    }
}
