/*
 * Checks the task and message web tabs: the URL each loads, the mixed-content setting, and what
 * the JavaScript bridge named Android returns depending on the host of the page that started. The
 * helpers reach the WebView clients directly. bridge calls a no-argument bridge method by
 * reflection, open feeds a hand-built WebResourceRequest to shouldOverrideUrlLoading, and the
 * file-chooser test completes the chooser activity with a result. loggedIn is shared with the
 * other test classes in this package.
 */
package com.ixvenor.wzb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixvenor.wzb.bean.UserBean;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** J26: the task and message tabs load their page from the backend host; the bridge, link routing and file chooser. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Boots and logs in the seed user; WebGameTest and WebShareTest call it too.
     */
    static Phone loggedIn() throws Exception {
        Phone phone = Phone.boot();
        phone.logIn("13800000001", "123456");
        return phone;
    }

    /**
     * Finds the object registered as Android on the WebView, calls the named public no-argument
     * method and returns its result, which may be null.
     */
    static Object bridge(WebView web, String method) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        Method m = bridge.getClass().getMethod(method);
        return m.invoke(bridge);
    }

    /**
     * Switches the shell to tab n and returns the WebView now shown; 11 and 12 are the tab numbers
     * passed to newInstance below.
     */
    private static WebView tab(Phone phone, int n) throws Exception {
        phone.step("tab " + n);
        return (WebView) phone.view("user_webview");
    }

    @Test
    public void tabsLoadTheirPagesAndTheBridgeAnswersTheUser() throws Exception {
        Phone phone = loggedIn();
        String skey = UserBean.myInfoBean.getSkey();
        // The backend maps the session key to uid 1.
        assertEquals("1", Phone.backend.sessions.get(skey));
        TaskWebFragment.newInstance(11, "https://other.example/task"); // another instance keeps its own address
        MessageWebFragment.newInstance(12, "https://other.example/message");
        WebView task = tab(phone, 11);
        String url = Phone.backend.baseUrl() + "Web/task";
        assertEquals(url, shadowOf(task).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, task.getSettings().getMixedContentMode());
        // The task tab answers the user at once.
        assertEquals(UserBean.myInfoBean.getUuId(), bridge(task, "getUuid"));
        assertEquals(skey, bridge(task, "getSkey"));
        // The served page itself reads the key through Android.getSkey().
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Android.getSkey()"));
        }

        WebView message = tab(phone, 12);
        url = Phone.backend.baseUrl() + "Web/message";
        assertEquals(url, shadowOf(message).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, message.getSettings().getMixedContentMode());
        assertNull(bridge(message, "getSkey")); // no page of the home origin has started yet
        // Starting a page on the home host is what lets the message bridge answer.
        message.getWebViewClient().onPageStarted(message, url, null);
        assertEquals(skey, bridge(message, "getSkey"));
        assertEquals(UserBean.myInfoBean.getUuId(), bridge(message, "getUuid"));
        // A page of another host starting afterwards withdraws the answers again.
        message.getWebViewClient().onPageStarted(message, "https://other.example/page", null);
        assertNull(bridge(message, "getUuid")); // a page of another host gets nothing
    }

    /**
     * Returns true when the client keeps the URL out of the WebView; the request claims a
     * main-frame GET with a user gesture and no headers.
     */
    private static boolean open(WebView web, String url) {
        return web.getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    @Test
    public void linksOpenInThePageOrOutsideTheApp() throws Exception {
        Phone phone = loggedIn();
        WebView web = tab(phone, 11);
        String next = Phone.backend.baseUrl() + "Web/message";
        // A home-host link stays in the page: false is returned and it becomes the last loaded
        // URL.
        assertFalse(open(web, next));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());

        // outside records intents sent out of the app as action and data; seen marks where this
        // test's entries begin.
        int seen = phone.outside.size();
        assertTrue(open(web, "https://www.install-host.example/install?v=2"));
        phone.settle();
        assertTrue(open(web, "tel:4000000000"));
        phone.settle();
        assertTrue(open(web, "https://other.example/page")); // another site: outside, away from the bridge
        phone.settle();
        // The install page, the phone number and the other site left the app in that order.
        assertEquals(Intent.ACTION_VIEW + " https://www.install-host.example/install?v=2", phone.outside.get(seen));
        assertEquals(Intent.ACTION_VIEW + " tel:4000000000", phone.outside.get(seen + 1));
        assertEquals(Intent.ACTION_VIEW + " https://other.example/page", phone.outside.get(seen + 2));
        // None of the three changed what the WebView had loaded.
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() throws Exception {
        Phone phone = loggedIn();
        WebView web = tab(phone, 12);
        // A one-element array, so the anonymous callback can store the picked URIs.
        Uri[][] got = new Uri[1][];
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        // True means the app took the request; it then starts the params' intent for a result.
        assertTrue(web.getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) { got[0] = value; }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return pick; }
        }));
        Activity home = phone.top();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        Uri file = Uri.parse("content://media/external/images/media/7");
        // A RESULT_OK carrying the file URI, delivered to the home activity, must reach the page's
        // callback.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, got[0][0]);
    }
}
