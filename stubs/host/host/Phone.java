// Host stand-in (the phone's part): boots the app under Robolectric with the backend stand-in, runs steps
// one per line and prints what a person would see. Run: stubs/host/start [steps-file] (stdin without one).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.andview.refreshview.XRefreshView;
import com.ixvenor.wzb.MspApp;
import com.ixvenor.wzb.api.MessageEvent;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    /** One backend stand-in per sandbox; the app's base URL setting points at it. */
    public static Backend backend;
    /** The phone's picture store (MediaStore), fresh for each boot. */
    public static PictureStore pictures;
    public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    public final List<String> outside = new ArrayList<>();
    private int toastsSeen;
    private Intent asked; // the last intent sent outside the app
    private String sms; // the last code read with "sms", typed where a step says $sms
    /** The app's requests to WeChat, which is not on this phone; the "wechat" step answers the last one. */
    public final List<BaseReq> weChatSent = new ArrayList<>();
    private int weChatAnswered;
    private final int[] uniSeen = {uniSdk().opened.size(), uniSdk().sent.size(), uniSdk().closed.size()};
    private final StringBuilder log = new StringBuilder();

    /** The README start: steps from -Dsteps=FILE, else stdin. */
    @Test
    public void run() throws Exception {
        String file = System.getProperty("steps", "");
        BufferedReader in = new BufferedReader(file.isEmpty() || file.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(file));
        Phone phone = boot();
        System.out.println(phone.screen());
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                System.out.println(phone.step(line));
            } catch (Exception e) {
                System.out.println("step failed: " + e.getMessage());
            }
        }
    }

    /** Starts the backend stand-in (once per sandbox) and points the app's base URL setting at it. */
    public static Backend backend() {
        if (backend == null) {
            backend = Backend.start(0);
        }
        System.setProperty("wzb.baseUrl", backend.baseUrl());
        System.setProperty("wzb.wgtUrl", backend.url("files/__UNI__APPID.wgt")); // the task tab's "try" mini-program
        System.setProperty("wzb.shareUrl", backend.url("files/"));
        return backend;
    }

    /** The phone last booted: EventBus outlives a test, so its activities end when the next one boots. */
    private static Phone last;

    /** Starts the backend stand-in and the app's launcher activity. */
    public static Phone boot() throws InterruptedException {
        if (last != null && !last.stack.isEmpty()) { // only the top one is resumed
            last.stack.peek().pause().stop();
            while (!last.stack.isEmpty()) last.stack.pop().destroy();
        }
        backend();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.REQUEST_INSTALL_PACKAGES); // install-time
        pictures = Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY);
        // The phone's browser: it answers http(s) links (and shows nothing)
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        links.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, links);
        // Android runs FileDownloader's download service (in the app's process: assets/filedownloader.properties)
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        FileDownloader.disableAvoidDropFrame(); // its batched UI posts would be lost with the looper a test ends with
        Phone phone = new Phone();
        IWXAPI weChat = MspApp.getInstance().wxApi; // the real SDK: WeChat is absent, so it sends nothing
        MspApp.getInstance().wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, m, args) -> {
                    if (m.getName().equals("sendReq")) phone.weChatSent.add((BaseReq) args[0]);
                    return m.invoke(weChat, args);
                });
        phone.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        phone.settle();
        return last = phone;
    }

    /** Logs in on the Login screen as a person would; returns the screen then shown. */
    public String logIn(String mobile, String password) throws Exception {
        step("type login_mobile " + mobile);
        step("type login_code " + password);
        return step("tap login_submit_go");
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs one step and returns what the screen then shows. */
    public String step(String line) throws Exception {
        String[] a = line.replace("$sms", String.valueOf(sms)).trim().split("\\s+", 3);
        String arg = a.length > 1 ? a[1] : "", rest = a.length > 2 ? a[2] : "";
        switch (a[0]) {
            case "type": ((EditText) view(arg)).setText(rest); break;
            case "tap": click(a.length > 2 ? arg + " " + rest : arg); break;
            case "item": item(arg, Integer.parseInt(rest)); break;
            case "back": if (dialog() != null) dialog().onBackPressed(); else top().onBackPressed(); break;
            case "pull": // pull a refresh view down (refresh) or up (load more)
                if (rest.equals("up")) ((XRefreshView) view(arg)).startLoadMore(); else ((XRefreshView) view(arg)).startRefresh(); break;
            case "tab": EventBus.getDefault().post(MessageEvent.getInstance("tab", Integer.parseInt(arg))); break;
            case "more": ((XRefreshView) view(arg)).startLoadMore(); break;
            case "wait": pass(arg.isEmpty() ? 1000 : Long.parseLong(arg)); break;
            case "pick": pick(arg); break;
            case "set": set(arg); break;
            case "gps": gps(Double.parseDouble(arg), Double.parseDouble(rest)); break;
            case "sms": log.append("SMS code for ").append(arg).append(": ").append(sms = backend.lastCode(arg)).append('\n'); break;
            case "uni": uni(arg, rest); break;
            case "wechat": weChat(); break;
            case "plugin": String[] m = rest.split("\\s+", 2);
                uniSdk().invokeModule(top(), arg, m[0], (Object[]) Arrays.copyOfRange(m, 1, m.length)); break;
            case "shot": shot(arg); log.append("wrote ").append(arg).append('\n'); break;
            case "screen": break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        settle();
        return screen();
    }

    /** Lets time pass, for the app's clock too (the paused main looper runs what falls due). */
    private static void pass(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Answers the last picker sent outside (e.g. the gallery) with a picture file, as a media Uri. */
    private void pick(String file) {
        pictures.files.add(new File(file).getAbsoluteFile());
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.files.size());
        shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static DCUniMPSDK uniSdk() {
        return DCUniMPSDK.getInstance();
    }

    /** An event from the open mini-program (the last one opened). */
    private void uni(String event, String data) {
        List<String> opened = uniSdk().opened;
        String appid = opened.isEmpty() ? "" : opened.get(opened.size() - 1).split(" ")[0];
        if (!uniSdk().fireEvent(appid, event, data, null)) log.append("no mini-program is listening\n");
    }

    /** WeChat answers the app's last request: a pay request cancelled (never paid), a sign-in with a code. */
    private void weChat() {
        BaseReq weChatAsked = weChatSent.size() > weChatAnswered ? weChatSent.get(weChatSent.size() - 1) : null;
        weChatAnswered = weChatSent.size();
        if (weChatAsked instanceof PayReq) {
            PayResp r = new PayResp();
            r.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            r.prepayId = ((PayReq) weChatAsked).prepayId;
            answerWeChat(r, "WXPayEntryActivity");
        } else if (weChatAsked instanceof SendAuth.Req) {
            SendAuth.Resp r = new SendAuth.Resp();
            r.code = UUID.randomUUID().toString().replace("-", "");
            r.state = ((SendAuth.Req) weChatAsked).state;
            answerWeChat(r, "WXEntryActivity");
        } else {
            log.append("no WeChat request to answer\n");
        }
    }

    /** Starts the app's WeChat entry activity with an answer, in the message form WeChat sends. */
    public static void answerWeChat(BaseResp resp, String entry) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi." + entry;
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = answer;
        args.launchMode = 0;
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
    }

    /** The device's position (network provider), as location services would report it: a fix 5 s of the app's clock after the last. */
    private static void gps(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** Sets the first time picker ("HH:mm") or slider (touched at a position and let go) of the top window, as a finger would. */
    private void set(String value) {
        View v = null;
        for (View root : roots()) if (v == null) v = shown(root, w -> w instanceof TimePicker || w instanceof SeekBar);
        if (v instanceof TimePicker) {
            ((TimePicker) v).setHour(Integer.parseInt(value.split(":")[0]));
            ((TimePicker) v).setMinute(Integer.parseInt(value.split(":")[1]));
        } else if (v instanceof SeekBar) {
            SeekBar bar = (SeekBar) v;
            float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                    * (Integer.parseInt(value) - bar.getMin()) / (float) (bar.getMax() - bar.getMin()), y = bar.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0));
        } else {
            throw new IllegalArgumentException("no picker or slider on " + screen());
        }
    }

    /** Lets the main looper and pending HTTP calls finish, following activity starts and finishes. */
    public void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = follow();
            int busy = com.kongzue.baseokhttp.HttpRequest.getOkHttpClient().dispatcher().runningCallsCount()
                    + com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount()
                    + com.azhon.appupdate.manager.DownloadManager.getOkHttpClient().dispatcher().runningCallsCount();
            quiet = busy > 0 || moved ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    private boolean follow() {
        boolean moved = false;
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = next(app)) != null; ) {
            moved = true;
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())
                    && app.getPackageManager().resolveActivity(i, 0) != null) {
                open(i);
            } else {
                asked = i;
                outside.add(describe(i));
                log.append("intent sent outside the app: ").append(describe(i)).append('\n');
            }
        }
        while (!stack.isEmpty() && top().isFinishing()) {
            moved = true;
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) stack.peek().restart().resume().visible();
        }
        return moved;
    }

    private Intent next(Application app) {
        for (ActivityController<? extends Activity> c : stack) {
            Intent i = shadowOf(c.get()).getNextStartedActivity();
            if (i != null) return i;
        }
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && !top().isFinishing()) stack.peek().pause().stop();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.push(c);
            c.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String describe(Intent i) {
        return (i.getAction() != null ? i.getAction() : "") + (i.getData() != null ? " " + i.getData() : "")
                + (i.getComponent() != null ? " " + i.getComponent().getClassName() : "")
                + (i.getExtras() != null ? " " + i.getExtras() : "");
    }

    /** A view of the top window (dialog first) by id name, or by its text. */
    public View view(String idOrText) {
        for (View root : roots()) {
            int id = root.getResources().getIdentifier(idOrText, "id", root.getContext().getPackageName());
            View v = id != 0 ? shown(root, w -> w.getId() == id) : null; // a shown view first (hidden tabs hold the same ids)
            if (v == null && id != 0) v = root.findViewById(id);
            if (v == null) v = shown(root, w -> w instanceof TextView && idOrText.contentEquals(((TextView) w).getText()));
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + idOrText + " on " + screen());
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog d = dialog();
        if (d != null) roots.add(d.getWindow().getDecorView());
        if (top() != null) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** The first shown view, depth first, that matches. */
    private static View shown(View v, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (match.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** The topmost dialog still showing (one shown over another may close first). */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** Taps a view, or the nearest clickable parent of a text. */
    private void click(String idOrText) {
        View v = view(idOrText);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v instanceof AdapterView)) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps row n of a list (AdapterView or RecyclerView). */
    private void item(String id, int n) {
        View list = view(id);
        if (list instanceof AdapterView) {
            AdapterView<?> l = (AdapterView<?>) list;
            View row = l.getChildAt(n - l.getFirstVisiblePosition());
            l.performItemClick(row, n, l.getItemIdAtPosition(n));
        } else {
            RecyclerView r = (RecyclerView) list;
            r.findViewHolderForAdapterPosition(n).itemView.performClick();
        }
    }

    /** The foreground activity and fragments, visible texts with their ids, new toasts, dialogs, mini-program pages. */
    public String screen() {
        StringBuilder s = new StringBuilder(log);
        log.setLength(0);
        Activity a = top();
        s.append("[activity] ").append(a == null ? "none" : a.getClass().getSimpleName());
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) s.append(" [fragment] ").append(f.getClass().getSimpleName());
            }
        }
        s.append('\n');
        if (a != null) texts(a.getWindow().getDecorView(), s);
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            s.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        Dialog d = dialog();
        if (d != null) {
            s.append("[dialog]\n");
            texts(d.getWindow().getDecorView(), s);
        }
        String[] kinds = {"opened", "event sent", "closed"};
        List<List<String>> uni = List.of(uniSdk().opened, uniSdk().sent, uniSdk().closed);
        for (int k = 0; k < 3; k++) {
            for (; uniSeen[k] < uni.get(k).size(); uniSeen[k]++) {
                s.append("[mini-program ").append(kinds[k]).append("] ").append(uni.get(k).get(uniSeen[k])).append('\n');
            }
        }
        return s.toString();
    }

    private static void texts(View v, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof WebView) s.append("  [web page] ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) {
            String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
            s.append("  ").append(id).append(v instanceof EditText ? " [edit]: " : ": ")
                    .append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), s);
        }
    }

    /** Renders the top window to a PNG. */
    public void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
