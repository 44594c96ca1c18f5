/*
 * Shared base for activities offering a non-cancellable spinner, short messages, full-screen setup
 * and a camera and storage permission flow. checkPermissions reports what is already granted and
 * asks the system for anything missing. The answer arrives later in onRequestPermissionsResult,
 * which reduces it to one boolean for the onPermissionResult hook. A subclass acts at once on true
 * and otherwise waits for that hook.
 */
package com.alravan.photoframes.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class BaseActivity extends AppCompatActivity {

    public int requestCode;
    private ProgressDialog progressDialog;

    /**
     * Each call overwrites the stored dialog, so hideProgress dismisses only the latest one.
     */
    protected void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void showMessage(String message) {
        // Snackbar needs a view to attach to, so without the content root the message falls back
        // to a Toast.
        View view = findViewById(android.R.id.content);
        if (view != null)
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        else
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only if every permission for the code is already held; codes other than 52 and
     * 55 request nothing and return false.
     */
    public boolean checkPermissions(int requestCode) {
        this.requestCode = requestCode;
        int storageResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Only what is missing is asked for: storage granted with camera denied asks for CAMERA
        // alone under 52, and the third branch is reached only with camera granted. With both
        // granted nothing is requested.
        if (requestCode == 52) {
            // request code 50 asks for camera and storage together
            if (storageResult != PackageManager.PERMISSION_GRANTED && cameraResult != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 50);
            else if (storageResult == PackageManager.PERMISSION_GRANTED && cameraResult != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, requestCode);
            else if (storageResult != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return storageResult == PackageManager.PERMISSION_GRANTED && cameraResult == PackageManager.PERMISSION_GRANTED;
        } else if (requestCode == 55) {
            if (storageResult != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return storageResult == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    public void setFullScreen() {
        // Must run before the content view is set, as window features cannot be requested after
        // that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 50:
                // An empty grantResults means the request was interrupted, so no callback fires;
                // true needs both grants, in the order checkPermissions listed them.
                if (grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.CAMERA)
                        && permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    onPermissionResult(grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED);
                break;
            case 52:
                if (grantResults.length > 0)
                    onPermissionResult(grantResults[0] == PackageManager.PERMISSION_GRANTED);
                break;
            case 55:
                if (grantResults.length > 0)
                    onPermissionResult(grantResults[0] == PackageManager.PERMISSION_GRANTED);
                break;
        }
    }

    /**
     * Empty hook for subclasses, called with one combined grant flag.
     */
    public void onPermissionResult(boolean granted) {
    }
}
