/*
 * Robolectric tests of getting the framed picture out of the editor: sharing it through the file
 * provider, saving it as a PNG in the public PhotoFrames folder, the exit prompt, the save screen
 * that follows, and the banner each screen holds. The save writes in a background task that posts
 * back the start of SaveImageActivity with the file path, so awaitStarted polls until that intent
 * appears. awaitSaveScreen then checks the file against the frame layout's size and builds the
 * save screen from the same intent.
 */
package com.alravan.photoframes;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.alravan.photoframes.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveFlowTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final App app = (App) RuntimeEnvironment.getApplication();

    private static FrameActivity editorWithPhoto() {
        // Frames tab, category 1, position 0, with photo "5" picked so share and save have
        // content.
        FrameActivity editor = openFrame(R.id.btnFrames, 1, 0);
        pickPhoto(editor, "5");
        return editor;
    }

    /** Waits for the save task's background write, then runs what it posts back. */
    private static Intent awaitStarted() throws InterruptedException {
        // At most 200 rounds of 20 ms, about four seconds, before giving up.
        for (int i = 0; i < 200; i++) {
            // Each round first runs what the task posted to the main looper, then looks for a
            // started intent.
            idle();
            Intent started = nextStarted();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }

    private static File[] savedFiles() {
        // listFiles gives null when the folder is missing, counted as no files.
        File[] files = Environment.getExternalStoragePublicDirectory("PhotoFrames").listFiles();
        return files == null ? new File[0] : files;
    }

    private static AlertDialog backToExitPrompt(FrameActivity editor) {
        editor.onBackPressed();
        // Only a dialog that is showing counts as the prompt.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static SaveImageActivity save(FrameActivity editor) throws InterruptedException {
        // With storage granted first, the save skips the permission request and writes at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        editor.findViewById(R.id.tvSave).performClick();
        return awaitSaveScreen(editor);
    }

    /** Checks the written PNG and the save screen that the editor started for it. */
    private static SaveImageActivity awaitSaveScreen(FrameActivity editor) throws InterruptedException {
        View rlFrame = editor.findViewById(R.id.rlFrame);
        Intent started = awaitStarted();

        assertEquals(SaveImageActivity.class.getName(), started.getComponent().getClassName());
        // The save screen gets the written file's path in imagePath.
        File saved = new File(started.getStringExtra("imagePath"));
        assertEquals(Environment.getExternalStoragePublicDirectory("PhotoFrames"), saved.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The PNG copies rlFrame, photo and frame together, at its laid-out size.
        assertEquals(rlFrame.getWidth(), png.getWidth());
        assertEquals(rlFrame.getHeight(), png.getHeight());
        assertTrue("closed once saved", editor.isFinishing());
        // The save screen is built from the very intent the editor started.
        return Robolectric.buildActivity(SaveImageActivity.class, started).setup().get();
    }

    @Test
    public void shareSendsTheFramedPictureThroughTheFileProvider() {
        FrameActivity editor = editorWithPhoto();
        View rlFrame = editor.findViewById(R.id.rlFrame);

        tapTool(editor, "Share");

        // Share first writes the picture to images/image.png under the cache folder.
        File cached = new File(app.getCacheDir(), "images/image.png");
        Bitmap png = BitmapFactory.decodeFile(cached.getPath());
        assertEquals(rlFrame.getWidth(), png.getWidth());
        assertEquals(rlFrame.getHeight(), png.getHeight());
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file goes out as a content address of the app's file provider with read permission
        // granted, not as a file path.
        assertEquals("com.alravan.photoframes.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("image.png"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void withNoPhotoShareAndSaveOnlySaySo() {
        FrameActivity editor = openFrame(R.id.btnFrames, 1, 0);

        tapTool(editor, "Share");
        // With no photo, share shows only a snackbar.
        assertEquals("No image selected.", snackbar(editor));
        assertNull(nextStarted());

        shadowOf(app).grantPermissions(STORAGE);
        // Save with storage granted writes nothing and starts nothing.
        editor.findViewById(R.id.tvSave).performClick();
        idle();
        assertEquals(0, savedFiles().length);
        assertNull(nextStarted());

        // Back with no photo leaves at once, with no prompt.
        editor.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveAsksForStorageThenWritesThePngAndOpensTheSaveScreen() throws InterruptedException {
        FrameActivity editor = editorWithPhoto();

        editor.findViewById(R.id.tvSave).performClick();

        // Save without storage asks under 55 and writes nothing until the answer comes.
        assertEquals(55, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertEquals(0, savedFiles().length);
        shadowOf(app).grantPermissions(STORAGE);
        // The granted answer retries the save.
        editor.onRequestPermissionsResult(55, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        SaveImageActivity saved = awaitSaveScreen(editor);
        assertEquals(1, savedFiles().length);

        // The save screen shows the saved picture as a bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) saved.findViewById(R.id.ivFinalImage)).getDrawable()).getBitmap());
        editor.onBackPressed();
        assertFalse("no exit prompt after a save", ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void aFailedWriteStaysInTheEditor() throws Exception {
        FrameActivity editor = editorWithPhoto();
        File folder = Environment.getExternalStoragePublicDirectory("PhotoFrames");
        // Replaces the PhotoFrames folder with a link to /proc, where no file can be created, so
        // the write fails.
        assertTrue(folder.delete());
        Files.createSymbolicLink(folder.toPath(), Paths.get("/proc"));
        // Runs the task's background work on the calling thread, so the failed write is over
        // before idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        shadowOf(app).grantPermissions(STORAGE);
        editor.findViewById(R.id.tvSave).performClick();
        idle();

        assertFalse("no save screen: nothing can be made in that folder", editor.isFinishing());
    }

    @Test
    public void exitPromptNoStaysAndYesLeaves() {
        FrameActivity editor = editorWithPhoto();

        // No dismisses the prompt and keeps the editor open.
        backToExitPrompt(editor).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(editor.isFinishing());

        // Yes finishes the editor.
        backToExitPrompt(editor).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveScreenSharesOpensPromotedAppsAndLeaves() throws InterruptedException {
        SaveImageActivity screen = save(editorWithPhoto());
        String path = screen.getIntent().getStringExtra("imagePath");

        screen.findViewById(R.id.tvShare).performClick();
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.parse("file://" + path), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The text is the same message and app link as the home screen's share.
        assertEquals(screen.getString(R.string.msg) + "\n" + screen.getString(R.string.appLink),
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Row 1 of this screen's promoted strip opens that app's web store page.
        row(screen, R.id.rvAd, 1).findViewById(R.id.ivAppIcon).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=lovely.flower.photo.frame",
                nextStarted().getDataString());

        // The up button finishes the screen.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void everyScreenHoldsABanner() throws InterruptedException {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        FrameActivity editor = editorWithPhoto();
        // A grid started with no extras, as favorites are.
        CategoryActivity grid = Robolectric.setupActivity(CategoryActivity.class);
        SaveImageActivity saved = save(editor);

        // Each screen's banner container holds an AdView as its first child.
        assertTrue(((ViewGroup) home.findViewById(R.id.main_banner_container)).getChildAt(0) instanceof AdView);
        assertTrue(((ViewGroup) grid.findViewById(R.id.category_banner_container)).getChildAt(0) instanceof AdView);
        assertTrue(((ViewGroup) editor.findViewById(R.id.frame_banner_container)).getChildAt(0) instanceof AdView);
        assertTrue(((ViewGroup) saved.findViewById(R.id.save_banner_container)).getChildAt(0) instanceof AdView);
    }
}
