/*
 * Asks for the runtime permissions passed as a String array under EXTRA_PERMISSION, and finishes
 * with RESULT_GRANTED or RESULT_QUIT. initViews sets hasInitialized, so a later onResume checks
 * the permissions and either calls the system prompt or finishes. A denial in
 * onRequestPermissionsResult clears hasInitialized and opens an explanation dialog. The resume
 * that follows the system prompt then only resets the flag instead of asking again. Leaving
 * through the Settings button clears isDialogShowing, so returning from system settings makes
 * onResume check again. Pressing back twice within one second also quits.
 */
package com.brivono.moji.page.splash;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.brivono.cms.common.BaseActivity;
import com.brivono.cms.common.Constants;
import com.brivono.cms.utils.ToastUtils;
import com.brivono.moji.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the runtime permission prompt for the permissions passed in EXTRA_PERMISSION. It finishes
 * with RESULT_GRANTED (0) once all of them are held, or with RESULT_QUIT (1) when the user gives
 * up.
 */
public class PermissionsActivity extends BaseActivity {

    /** 所需权限已全部授予*/
    public static final int RESULT_GRANTED = 0;
    /** 用户退出*/
    public static final int RESULT_QUIT = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * The extra's value is read with getStringArrayExtra, so callers must put a String[]. The key
     * is prefixed with the package name.
     */
    public static final String EXTRA_PERMISSION =
            Constants.DeviceInfo.packageName + ".permission.extra_permission";

    /**
     * Matched in onRequestPermissionsResult; any other request code is handled like a denial.
     */
    private static final int REQUEST_PERMISSIONS = 0;
    /**
     * Joined with getPackageName() to form the package URI, which points the details settings
     * screen at this app.
     */
    private static final String PACKAGE_PREFIX = "package:";
    private Handler delayedHandler;
    /**
     * While true, onResume does not re-check, so the dialog is not stacked on top of a new system
     * prompt.
     */
    private boolean isDialogShowing;
    private AlertDialog.Builder permissionDialogBuilder;
    /**
     * Cleared after a denial so the onResume that follows the system prompt does not request again
     * straight away.
     */
    private boolean hasInitialized;
    /**
     * Counts back presses inside the current one-second window; resetBackPressTask sets it back to
     * 0.
     */
    private int backPressCount = 0;
    private Runnable resetBackPressTask;

    @Override
    public void initBase() {
        super.initBase();
        if (getIntent() != null) {
            getIntent().hasExtra(EXTRA_PERMISSION);
        }
        setImmersiveMode(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    public void initViews() {
        delayedHandler = new Handler(Looper.getMainLooper());
        hasInitialized = true;
    }

    private void createDialog() {
        // Built once and reused by showPermissionDialog. It cannot be cancelled, and back is
        // consumed by isBackKey.
        permissionDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.permission_help)
                .setNegativeButton(R.string.permission_quit,
                        (dialog, which) -> onQuitClicked(dialog, which))
                .setPositiveButton(R.string.permission_setting,
                        (dialog, which) -> onSettingsClicked(dialog, which))
                .setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event))
                .setCancelable(false);
    }

    private void onQuitClicked(DialogInterface dialog, int which) {
        setResult(RESULT_QUIT);
        isDialogShowing = false;
        finish();
    }

    private void onSettingsClicked(DialogInterface dialog, int which) {
        isDialogShowing = false;
        dialog.dismiss();
        // When the user comes back, hasInitialized is true and isDialogShowing is false, so
        // onResume checks the permissions again.
        openAppSettings();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse(PACKAGE_PREFIX + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Returning true consumes back presses, so with setCancelable(false) the dialog can only be
     * left through its two buttons.
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK);
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 ms makes the count 1 and schedules a reset at 1000 ms. A second
        // press at 600 ms reaches 2 and quits. A press at 1200 ms instead starts again from 1.
        backPressCount++;
        if (backPressCount >= 2) {
            setResult(RESULT_QUIT);
            isDialogShowing = false;
            if (resetBackPressTask != null) {
                // Drops the pending reset so it does not run after finish.
                delayedHandler.removeCallbacks(resetBackPressTask);
            }
            finish();
        } else {
            if (resetBackPressTask == null) {
                resetBackPressTask = new Runnable() {
                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                };
            }
            delayedHandler.postDelayed(resetBackPressTask, 1000L);
        }
    }

    private void showPermissionDialog() {
        StringBuilder permissionHelp = new StringBuilder();
        // Only the five permissions matched below add text. Any other permission from the list
        // contributes nothing to the message.
        for (String p : ToastUtils.getDeniedPermissions(getRequestedPermissions())) {
            if (TextUtils.equals(p, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionHelp.append(getString(R.string.permission_sdcard_str));
            } else if (TextUtils.equals(p, Manifest.permission.READ_PHONE_STATE)) {
                permissionHelp.append(getString(R.string.permission_phone_str));
            } else if (TextUtils.equals(p, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissionHelp.append(getString(R.string.permission_soarse_location_str));
            } else if (TextUtils.equals(p, Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionHelp.append(getString(R.string.permission_fine_location_str));
            } else if (TextUtils.equals(p, Manifest.permission.CAMERA)) {
                permissionHelp.append(getString(R.string.permission_camera_str));
            }
        }
        if (permissionDialogBuilder == null) {
            createDialog();
        }
        // The message is replaced on each call so it lists the current permissions. Each show()
        // creates a new dialog from the shared builder.
        permissionDialogBuilder
                .setMessage(getString(R.string.permission_help_text, permissionHelp.toString()));
        permissionDialogBuilder.show();
        isDialogShowing = true;
    }

    private String[] getRequestedPermissions() {
        Intent intent = getIntent();
        // Returns null when the extra is absent.
        return intent.getStringArrayExtra(EXTRA_PERMISSION);
    }

    private void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
    }

    private void finishWithGranted() {
        setResult(RESULT_GRANTED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Either the activity has just come back from a denied prompt or the dialog is up. Setting
        // the flag here lets the next resume, for example from settings, perform the check.
        if (!hasInitialized || isDialogShowing) {
            hasInitialized = true;
        } else {
            String[] permissions = getRequestedPermissions();
            if (ToastUtils.lacksPermissions(permissions)) {
                requestPermissions(permissions);
            } else {
                finishWithGranted();
            }
        }
        // Reports the page session to the analytics SDK; it is paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // allGranted returns true for an empty grantResults array, so an empty result finishes as
        // granted.
        if (requestCode == REQUEST_PERMISSIONS && allGranted(grantResults)) {
            hasInitialized = true;
            finishWithGranted();
        } else {
            hasInitialized = false;
            showPermissionDialog();
        }
    }

    private boolean allGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
