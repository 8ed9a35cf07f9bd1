/*
 * Tests the rules of the shared networking and base layer. Requests must be signed and carry a
 * token for login-only calls, with network logging off. The stored token has to survive a restart.
 * BaseObserver sorts responses and errors into onSuccess or onFailure with a code. RxBus delivers
 * events only by tag and only until unregistered. BaseActivity must run its hooks in a fixed
 * order. Each test starts from a fresh install. Static state the tests change, the sign salt and
 * the logger handler, is put back in finally blocks.
 */
package com.brivono.moji;

import android.os.Bundle;

import com.brivono.cms.common.BaseActivity;
import com.brivono.cms.common.Constants;
import com.brivono.cms.net.ApiClient;
import com.brivono.cms.net.BaseObserver;
import com.brivono.cms.net.RxBus;
import com.brivono.cms.net.model.Response;
import com.brivono.cms.utils.UserSettingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;

/**
 * The rules of the shared layer: signed requests, the observer's codes, RxBus tags and
 * the order of BaseActivity's hooks.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedLayerTest {

    @Before
    public void setUp() {
        Backend.freshInstall();
    }

    @Test
    public void backendAcceptsSignedRequestsAndRefusesBadSignaturesAndMissingTokens() {
        // With logging off (the app's start turns it off) no request is logged.
        List<String> logged = new ArrayList<>();
        // Collects each message logged to the java.util.logging logger named after OkHttpClient.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger okhttp = Logger.getLogger(OkHttpClient.class.getName());
        okhttp.addHandler(handler);
        try {
            // getPayInfo passes without login. It is signed and answers "200".
            assertEquals("200", ApiClient.INSTANCE.getUserApi().getPayInfo().blockingFirst().getCode());
        } finally {
            // The handler is removed even when the call fails, so it cannot collect messages from
            // later tests.
            okhttp.removeHandler(handler);
        }
        assertEquals("[]", logged.toString());
        // A token header makes a login-only call pass; without it the backend refuses.
        assertEquals("401", ApiClient.INSTANCE.getUserApi().getFriendList().blockingFirst().getCode());
        // After login the same call carries the token and gets "200".
        Backend.login("13800000002");
        assertEquals("200", ApiClient.INSTANCE.getUserApi().getFriendList().blockingFirst().getCode());

        String salt = Constants.signSaltInner;
        // A changed salt makes the signature mismatch, and the backend answers 401 "bad sign".
        Constants.signSaltInner = "another salt";
        try {
            Response<?> refused = ApiClient.INSTANCE.getUserApi().getFriendList().blockingFirst();
            assertEquals("401", refused.getCode());
            assertEquals("bad sign", refused.getMsg());
        } finally {
            // The salt is static and shared by all later requests, so it is restored in finally.
            Constants.signSaltInner = salt;
        }
    }

    @Test
    public void tokenSavedBySetUserTokenIsReadAfterARestart() {
        UserSettingStore.setUserToken("t1");
        // Clearing the in-memory token stands for a restart. getToken must then return the stored
        // value.
        Constants.DeviceInfo.token = "";
        assertEquals("t1", UserSettingStore.getToken());
    }

    /** Records what reaches an observer as "success:data" or "failure:code:msg". */
    private static final class Recorder extends BaseObserver<String> {
        final List<String> calls = new ArrayList<>();
        /**
         * When true, onSuccess throws, which checks that an exception thrown in onSuccess is
         * reported as a failure.
         */
        private final boolean throwOnSuccess;

        Recorder(boolean throwOnSuccess) {
            this.throwOnSuccess = throwOnSuccess;
        }

        @Override
        protected void onSuccess(String data) {
            if (throwOnSuccess) {
                throw new IllegalStateException("broken view");
            }
            calls.add("success:" + data);
        }

        @Override
        protected void onFailure(Throwable e, String code, String msg) {
            // The last part is true when a Throwable came with the failure.
            calls.add("failure:" + code + ":" + msg + ":" + (e != null));
        }
    }

    /**
     * Builds a Response through Gson. data is inserted as raw JSON, so "null" gives null data and
     * "\"x\"" gives the string x. The anonymous TypeToken keeps the generic type.
     */
    private static Response<String> response(String code, String msg, String data) {
        return new com.google.gson.Gson().fromJson(
                "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\",\"data\":" + data + "}",
                new com.google.gson.reflect.TypeToken<Response<String>>() { }.getType());
    }

    @Test
    public void observerSortsAnswersByCode() {
        Recorder ok = new Recorder(false);
        Observable.just(response("200", "success", "null"), response("200", "success", "\"x\""),
                response("105", "验证码错误", "null")).subscribe(ok);
        // Code 200 succeeds even when data is null. Code 105 fails with its message and an
        // attached exception.
        assertEquals("[success:null, success:x, failure:105:验证码错误:true]", ok.calls.toString());

        Recorder broken = new Recorder(true);
        Observable.just(response("200", "success", "\"x\"")).subscribe(broken);
        // The exception thrown in onSuccess turns into a failure that keeps code 200 and takes the
        // exception's message.
        assertEquals("[failure:200:broken view:true]", broken.calls.toString());

        Recorder offline = new Recorder(false);
        Observable.<Response<String>>error(new IOException("timeout")).subscribe(offline);
        // A stream error with no response maps to code -1 and the error's message.
        assertEquals("[failure:-1:timeout:true]", offline.calls.toString());
    }

    @Test
    public void rxBusDeliversByTagUntilUnregistered() {
        Observable<Integer> login = RxBus.getInstance().register("login", int.class);
        // The tag is used as it stands.
        Observable<Integer> other = RxBus.getInstance().register("deveice_login", int.class);
        TestObserver<Integer> loginEvents = login.test();
        TestObserver<Integer> otherEvents = other.test();
        RxBus.getInstance().dispatch("login", 3);
        // Unregistering before the second dispatch means value 4 is never delivered to the login
        // stream.
        RxBus.getInstance().unregister("login", login);
        RxBus.getInstance().dispatch("login", 4);
        loginEvents.assertValues(3);
        // A dispatch on "login" reaches nothing registered under another tag.
        otherEvents.assertNoValues();
        // RxBus is a singleton, so the registration is removed to keep it out of later tests.
        RxBus.getInstance().unregister("deveice_login", other);
    }

    /** Records the order in which BaseActivity runs its hooks; init finishes it early. */
    public static class HookActivity extends BaseActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        public void before() {
            calls.add("before");
        }

        @Override
        public void initBase() {
            calls.add("initBase");
        }

        @Override
        public int layoutID() {
            // The splash ad layout is reused because it contains id_activity_splash_ad_layout,
            // which initData looks up.
            return R.layout.activity_splash_ad;
        }

        @Override
        public void initData(Bundle savedInstanceState) {
            // Records true when the content view is already set by the time initData runs.
            calls.add("initData:" + (findViewById(R.id.id_activity_splash_ad_layout) != null));
        }

        @Override
        public void init() {
            calls.add("init");
            // Finishing in init does not stop the later hooks, since initViews and data are still
            // expected afterwards.
            finish();
        }

        @Override
        public void initViews() {
            calls.add("initViews");
        }

        @Override
        public void data() {
            calls.add("data");
        }
    }

    @Test
    public void baseActivityRunsItsHooksInOrder() {
        // Only create is driven, so the list holds exactly the hooks that run during onCreate.
        HookActivity activity = Robolectric.buildActivity(HookActivity.class).create().get();
        assertEquals("[before, initBase, initData:true, init, initViews, data]", activity.calls.toString());
    }
}
