/*
 * Checks what the app leaves behind once it has started after Backend.freshInstall. It saves
 * device parameters to the "user_setting" preferences and posts one notification. When that
 * notification's intent is sent with fine-location permission granted, a simulated GPS fix ends up
 * as the stored latitude and longitude.
 */
package com.brivono.moji;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.brivono.cms.utils.UserSettingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The Robolectric application; its preferences, notification manager and location manager are
     * the shadows every step below reads or drives.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.freshInstall();
    }

    @Test
    public void startSavesDeviceParametersAndKeepsLocationAlive() throws Exception {
        SharedPreferences saved = app.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
        // The start writes these keys on its own schedule, so the test waits until "model", "w"
        // and "vn" all exist; asserting earlier could read absent values.
        Backend.waitFor(() -> saved.contains("model") && saved.contains("w") && saved.contains("vn"));
        assertEquals(UserSettingStore.getVersionName(), "1.0.1");
        // The width is stored as the decimal string of the display's pixel width, so it is
        // compared as text; the "" default makes a missing key fail.
        assertEquals(String.valueOf(app.getResources().getDisplayMetrics().widthPixels), saved.getString("w", ""));
        assertEquals("gdt01", UserSettingStore.getSource());
        // After a fresh install the stored UUID and user id are expected to be the same value.
        assertEquals(UserSettingStore.getUuid(), UserSettingStore.getUserId());

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("陌迹正在保护您的安全", shadowOf(posted.get(0)).getContentTitle().toString());

        // A tap on the notification (re)starts location, which then saves the device's fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        posted.get(0).contentIntent.send();
        // Idling runs whatever sending the intent posted to the main looper, so location updates
        // are requested before the fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // A second idle delivers the simulated fix to listeners on the main looper before the
        // stored values are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The store returns the coordinates as strings, so 39.9 is expected as "39.9" and 116.4 as
        // "116.4".
        assertEquals("39.9", UserSettingStore.getLat());
        assertEquals("116.4", UserSettingStore.getLon());
    }
}
