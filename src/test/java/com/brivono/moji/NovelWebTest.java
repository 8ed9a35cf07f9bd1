/*
 * Tests the in-app web page opened through JumpUtils.h5Jump. open() returns the built activity, or
 * null when no activity was started. The tests check the URL loaded and the WebView settings, show
 * that a given title wins over the page title, check that back walks through history before
 * finishing, and check that a JavaScript alert is answered only when its dialog is confirmed.
 */
package com.brivono.moji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivono.moji.page.web.activity.NovelWebviewActivity;
import com.brivono.moji.utils.JumpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class NovelWebTest {
    private static final String URL = "https://example.com/agreement.html";

    /**
     * A null result means h5Jump started nothing, which the empty-URL test relies on.
     */
    private NovelWebviewActivity open(String title, String url) {
        JumpUtils.INSTANCE.h5Jump(title, url);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(NovelWebviewActivity.class, intent).setup().get();
    }

    private static String title(NovelWebviewActivity web) {
        return ((TextView) web.findViewById(R.id.id_web_title)).getText().toString();
    }

    @Test
    public void opensThePageUnderItsTitleAndBackStepsThroughHistory() {
        NovelWebviewActivity web = open("用户协议", URL);
        WebView view = web.findViewById(R.id.id_web_view);
        assertEquals(URL, shadowOf(view).getLastLoadedUrl());
        // The page runs with JavaScript on and mixed content never allowed.
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // A title given to h5Jump is kept even when the page reports its own.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "页面标题");
        assertEquals("用户协议", title(web));

        // When the view can go back, a back press steps back in history once and does not finish.
        shadowOf(view).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(view).setCanGoBack(false);
        web.onBackPressed();
        // With no history left, back finishes the activity.
        assertTrue(web.isFinishing());
    }

    @Test
    public void withoutATitleTheJsAlertWaitsForOk() {
        NovelWebviewActivity web = open(null, URL);
        WebView view = web.findViewById(R.id.id_web_view);
        WebChromeClient client = shadowOf(view).getWebChromeClient();
        client.onReceivedTitle(view, "页面标题");
        // Without a given title, the page's title is shown.
        assertEquals("页面标题", title(web));

        // A one-element array lets the lambda record the answer.
        boolean[] answered = {false};
        JsResult result = new JsResult(r -> answered[0] = true);
        // Returning true means the app shows the alert itself and answers the result later.
        assertTrue(client.onJsAlert(view, URL, "hello", result));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Showing the dialog does not confirm the result. Only the OK button does.
        assertFalse(answered[0]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click handler posted to the main looper.
        ShadowLooper.idleMainLooper();
        assertTrue(answered[0]);
        assertTrue(result.getResult());
    }

    @Test
    public void anEmptyUrlOpensNothing() {
        // An empty URL starts no activity.
        assertNull(open("用户协议", ""));
    }
}
