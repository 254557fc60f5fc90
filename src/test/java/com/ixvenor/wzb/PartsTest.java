/*
 * Exercises several app parts under Robolectric: the novel plugin's config, ApiManager's backend
 * calls and JSON converters, the update download, the connectivity receiver, the global exception
 * handler with an AES round trip, and two list adapters. Most tests boot a Phone and drive it with
 * text steps such as "wait 200". They then check state held in static fields (YmConfig,
 * UserBean.myInfoBean, ParseResultBean, NetworkReceiver) or rows in the backend's JSON sections.
 * Because those statics outlive a single test, several tests compare against a count taken before
 * acting or reset what they changed.
 */
package com.ixvenor.wzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvenor.wzb.Fragment.PlanListItemAdapter;
import com.ixvenor.wzb.api.ApiManager;
import com.ixvenor.wzb.api.MessageEvent;
import com.ixvenor.wzb.bean.ParseResultBean;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.home.SelListAdapter;
import com.ixvenor.wzb.log.Config;
import com.ixvenor.wzb.log.GlobalExceptionHandler;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.AesCBC;
import com.ixvenor.wzb.tools.UserHelper;
import com.normevex.views.YmConfig;

import host.Phone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** J43-J49: the plugin, ApiManager's helpers, UpdateManager, NetworkReceiver, the log handler, AesCBC, the adapters. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * Boots the phone and logs in with this mobile and password; later assertions treat the
     * resulting session as uid 1.
     */
    private static Phone loggedIn() throws Exception {
        Phone phone = Phone.boot();
        phone.logIn("13800000001", "123456");
        return phone;
    }

    @Test
    public void novelPluginIsRegisteredAtStartAndAnswersTheMiniProgram() throws Exception {
        Phone phone = Phone.boot();
        // appId is already set right after boot, before any plugin step, which shows the plugin is
        // registered at startup.
        assertEquals("10001", YmConfig.appId);
        phone.step("plugin YmNovel-Module openReader book-7");
        // openReader appends to YmConfig.readers rather than replacing it, so the book just opened
        // is the last entry.
        assertEquals("book-7", YmConfig.readers.get(YmConfig.readers.size() - 1));
        phone.step("plugin YmNovel-Module setOutUserId 100001");
        assertEquals("100001", YmConfig.outUserId);
        phone.step("plugin YmNovel-Module showImei");
        // showImei both copies the IMEI to the system clipboard and shows a toast; both are
        // checked against getImei().
        ClipboardManager clip = (ClipboardManager) phone.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(YmConfig.getImei().length() > 8);
        assertEquals(YmConfig.getImei(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("IMEI(" + YmConfig.getImei() + ")已复制到剪贴版", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apiManagerHelpersReachTheBackend() throws Exception {
        Phone phone = loggedIn();
        ACache cache = ACache.get(phone.top());
        // These four calls are not awaited; their requests complete during the 200 ms wait, and
        // only then are the cache and backend read.
        ApiManager.getHomeAll(cache);
        ApiManager.updatePlanStatus(1L, 3);
        ApiManager.updateNotifyStatus("sound", "no");
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("oaid", "oaid-1");
        ApiManager.updateMem(phone.top(), extras);
        phone.step("wait 200");
        // getHomeAll stores the menu list and the chip info in the ACache under these two keys.
        assertEquals(2, ((ArrayList<?>) cache.getAsObject("index_menu_list")).size());
        assertEquals("今日推荐", ((HashMap<?, ?>) cache.getAsObject("index_chip_info")).get("title"));
        // updatePlanStatus(1L, 3) writes status 3 to the first plans row, where it is stored as
        // the string "3".
        assertEquals("3", Phone.backend.section("plans").getJSONObject(0).getString("status"));
        assertEquals("no", Phone.backend.user("1").getString("notify_sound"));
        // The extras from updateMem end up on the device row whose uuid matches the current user's
        // uuid.
        assertEquals("oaid-1", Phone.backend.find(Phone.backend.section("devices"), "uuid",
                UserBean.myInfoBean.getUuId()).getString("oaid"));

        // Blanking the nickname first proves that loginMem refills the profile from the server
        // rather than keeping the old value.
        UserBean.myInfoBean.setNickName("");
        ApiManager.loginMem(phone.top());
        phone.step("wait 200");
        assertEquals("1", UserBean.myInfoBean.getUserId());
        assertEquals("小王", UserBean.myInfoBean.getNickName());
    }

    @Test
    public void errorTestAndJsonHelpersReadEachShape() throws Exception {
        Phone.backend(); // ApiManager's connection takes the base URL setting when first loaded
        // errorTest takes a response body and a key; a top-level "e" marks an error and sets
        // errorCode.
        ApiManager.errorTest("{\"e\":\"E0004\"}", "k");
        assertTrue(ParseResultBean.getIsErrorExist());
        assertEquals("E0004", ParseResultBean.errorCode);
        // An error can also sit inside the first element of an array under the key.
        ApiManager.errorTest("{\"k\":[{\"e\":\"E0009\"}]}", "k");
        assertEquals("E0009", ParseResultBean.errorCode);
        // When there is no error, the value under the key is kept as result data in its JSON text
        // form.
        ApiManager.errorTest("{\"k\":{\"id\":1}}", "k");
        assertFalse(ParseResultBean.getIsErrorExist());
        assertEquals("{\"id\":1}", ParseResultBean.getResultDate());
        // An empty array under the key yields an empty result string.
        ApiManager.errorTest("{\"k\":[]}", "k");
        assertEquals("", ParseResultBean.getResultDate());

        // jsonToArray turns each object into a HashMap, scalars into strings (1 becomes "1") and
        // nested arrays into lists of maps.
        ArrayList<HashMap<String, Object>> rows = ApiManager.jsonToArray(new JSONArray("[{\"id\":1,\"list\":[{\"n\":2}]}]"));
        assertEquals("1", rows.get(0).get("id"));
        assertEquals("2", ((List<HashMap<String, Object>>) rows.get(0).get("list")).get(0).get("n"));
        assertEquals("x", ApiManager.jsonToObject(new JSONObject("{\"a\":\"x\"}")).get("a"));
    }

    @Test
    public void updateManagerDownloadsThePackageAndRefusesAForeignSignature() throws Exception {
        Phone phone = loggedIn();
        // Counting outside intents first lets the last assert detect any install intent started by
        // the update.
        int outside = phone.outside.size();
        new UpdateManager(phone.top(), Phone.backend.url("files/app-update.apk")).checkUpdateInfo();
        File copy = new File(phone.top().getFilesDir(), "downloads/zzqzs_new.apk");
        // Polls up to 100 times at 50 ms each, about five seconds in all, until the downloaded
        // copy appears.
        for (int i = 0; i < 100 && !copy.exists(); i++) phone.step("wait 50");
        // The downloaded file's bytes match the package the backend serves at that URL.
        assertEquals("stand-in update package\n", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        assertTrue(new File(phone.top().getExternalFilesDir(null), "updatedemo/UpdateDemoRelease.apk").exists()); // the app's own folder
        assertEquals(outside, phone.outside.size()); // not installed: its signature is not the app's
    }

    @Test
    public void networkReceiverTracksConnectivityUntilTheAppIsDestroyed() {
        Context app = RuntimeEnvironment.getApplication();
        // A connectivity broadcast with EXTRA_NO_CONNECTIVITY set to true sets the receiver's
        // static noConnectivity flag.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NetworkReceiver.noConnectivity);
        // With hasdestoryApp set, a later broadcast that reports connectivity is ignored and the
        // flag stays true. The field is reset before the assert so that other tests see a live
        // app.
        UserHelper.hasdestoryApp = true;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        UserHelper.hasdestoryApp = false;
        assertTrue(NetworkReceiver.noConnectivity);
    }

    @Test
    public void exceptionHandlerLogsTheTracePassesItOnAndAesRoundTrips() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        // The current default handler is saved and put back afterwards so the recording lambda
        // does not reach later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e)); // Android's, which ends the process
        IllegalStateException boom = new IllegalStateException("boom-47");
        // The lambda is installed before the handler is built and called, so it receives whatever
        // throwable the handler passes on.
        new GlobalExceptionHandler(RuntimeEnvironment.getApplication()).uncaughtException(Thread.currentThread(), boom);
        Thread.setDefaultUncaughtExceptionHandler(before);
        // The handler writes a log file under Config.LOG_DIR; the first listed file must contain
        // the exception's class and message.
        File[] logs = new File(Config.LOG_DIR).listFiles();
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("IllegalStateException: boom-47"));
        assertEquals(boom, passedOn.get(0));

        // encrypt and decrypt use the same singleton. decrypt returns the literal "error" for
        // input that is not valid ciphertext instead of throwing.
        String secret = AesCBC.getInstance().encrypt("13800000001", "UTF-8");
        assertEquals("13800000001", AesCBC.getInstance().decrypt(secret, "UTF-8"));
        assertEquals("error", AesCBC.getInstance().decrypt("not-base64-aes", "UTF-8"));
    }

    /**
     * Collects the MessageEvents posted while this test object is registered with EventBus in
     * adaptersBindRowsAndReportTaps.
     */
    private final List<MessageEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent e) {
        events.add(e);
    }

    @Test
    public void adaptersBindRowsAndReportTaps() {
        Activity a = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(a);
        // Builds two rows, row 0 "finish" and row 1 "start", carrying the fields both adapters
        // bind.
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("id", "" + i);
            row.put("name", "row" + i);
            row.put("status", i == 0 ? "finish" : "start");
            row.put("work_time", "08:00");
            row.put("tdate", "2026-12-17");
            rows.add(row);
        }
        SelListAdapter sel = new SelListAdapter(a);
        sel.setData(rows);
        View second = sel.getView(1, null, parent);
        // Clicking a SelListAdapter row selects it. Rebinding position 1 with the same view then
        // shows its title in the highlight colour.
        second.performClick();
        TextView title = sel.getView(1, second, parent).findViewById(R.id.cateTitle);
        assertEquals(Color.parseColor("#0094FF"), title.getCurrentTextColor());

        PlanListItemAdapter plan = new PlanListItemAdapter(a);
        plan.setData(rows);
        View planRow = plan.getView(1, null, parent);
        planRow = plan.getView(0, planRow, parent); // a recycled row binds again
        // Row 0's name shows #d4237a even though the view was first bound for row 1, so each bind
        // sets the colour for its own row.
        assertEquals(Color.parseColor("#d4237a"), ((TextView) planRow.findViewById(R.id.name)).getCurrentTextColor());
        EventBus.getDefault().register(this);
        // finish_it on row 0 posts "end" and next_it on row 1 posts "del", each with its position.
        // Registration wraps only these two clicks.
        planRow.findViewById(R.id.finish_it).performClick();
        plan.getView(1, null, parent).findViewById(R.id.next_it).performClick();
        EventBus.getDefault().unregister(this);
        assertEquals("end", events.get(0).type);
        assertEquals(Integer.valueOf(0), events.get(0).position);
        assertEquals("del", events.get(1).type);
        assertEquals(Integer.valueOf(1), events.get(1).position);
        // Neither tap shows a toast.
        assertNull(ShadowToast.getLatestToast());
    }
}
