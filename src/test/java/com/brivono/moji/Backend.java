package com.brivono.moji;

import android.os.Looper;
import android.provider.Settings;

import com.brivono.cms.common.Constants;
import com.brivono.cms.net.ApiClient;
import com.brivono.cms.net.model.PhoneCodeTo;
import com.brivono.cms.net.model.data.UserInfoEntity;
import com.brivono.cms.utils.LocationProvider;
import com.brivono.cms.utils.UserSettingStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.StubBackend;

/**
 * The stub backend for the tests, started once on a free port, with the app pointed at it; and a
 * wait that runs the main looper while the app's requests are answered.
 */
public final class Backend {
    /**
     * Static, so the server starts once per JVM, the first time a test touches Backend. This
     * happens before any request reads the server property.
     */
    public static final StubBackend SERVER = start();
    private static int devices;

    private static StubBackend start() {
        // Port 0 lets the OS pick a free port, and url() reports the port actually bound.
        StubBackend server = new StubBackend(0);
        server.start();
        System.setProperty(Constants.SERVER_PROPERTY, server.url());
        return server;
    }

    /**
     * A new install on a new device: the app's in-memory copies of the stored user are cleared
     * (Robolectric gives each test new preferences but keeps static fields), and the device gets
     * its own ANDROID_ID, by which the backend knows it.
     */
    public static void freshInstall() {
        Constants.DeviceInfo.token = "";
        Constants.DeviceInfo.userId = "";
        Constants.DeviceInfo.lat = "";
        Constants.DeviceInfo.lon = "";
        Constants.appId = "";
        Constants.appKey = "";
        Constants.accountType = "";
        Constants.isHasMessage = false;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + (++devices));
        // The LocationProvider singleton keeps the first test's Application and so its
        // LocationManager; let this test's Application make its own.
        try {
            Field instance = LocationProvider.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // The field is static, so it is set on a null target.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs the phone in through the app's API, stores the session as LoginPresenter does, and
     * returns the stored user.
     */
    public static UserInfoEntity login(String phone) {
        ApiClient.INSTANCE.getUserApi().requestCode(new PhoneCodeTo(phone)).blockingFirst();
        // The stub records the last code it issued for each phone, so the test reads it back from
        // there.
        PhoneCodeTo code = new PhoneCodeTo(phone, SERVER.lastCode(phone));
        UserInfoEntity user = ApiClient.INSTANCE.getUserApi().codeLogin(code).blockingFirst().getData();
        UserSettingStore.setToken(user.getToken());
        UserSettingStore.setUserId(user.getUserid());
        // Stored after token and user id, as the user-info request goes out under that session.
        UserSettingStore.saveUserInfo(ApiClient.INSTANCE.getUserApi().getUserInfo().blockingFirst().getData());
        return UserSettingStore.getUserInfo();
    }

    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is 10 seconds in nanoseconds: 10_000_000_000 ns = 10 s.
        long end = System.nanoTime() + 10_000_000_000L;
        try {
            while (!condition.call()) {
                if (System.nanoTime() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Callbacks are delivered on the main looper. Idling it lets them run, so the
                // condition can change.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                // Gives the request threads time between polls.
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Rethrown as is, so the timeout message is not wrapped in a second AssertionError.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
