/*
 * Hosts a WebView that loads the URL passed in the fragment's arguments and reloads it each time
 * the fragment is resumed after the first load. The WebViewClient records the page being loaded in
 * currentPageUrl and sorts navigations: the install link goes to an external viewer, web links
 * load in place, and other schemes go to external apps. The chrome client stores the page's
 * file-chooser callback and starts a picker; onActivityResult later delivers the chosen file or
 * null and clears the callback. The "Android" JavaScript object returns the user's uuid and skey
 * only while isHomeOrigin accepts currentPageUrl.
 */
package com.ixvenor.wzb.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ixvenor.wzb.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.ixvenor.wzb.ProgressHUD;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.api.MessageEvent;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.tools.ACache;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageWebFragment extends AbstractSimpleLazyLifeCycleFragment {

    private Context ctx;

    public UserBean userBean;

    public int limit = 10;
    public int offset = 0;

    private View mBaseView;

    private WebView webView;

    protected ProgressHUD hud;
    protected ACache mcache;

    public ArrayList<HashMap<String, Object>> moneyList = new ArrayList<HashMap<String, Object>>();

    private LinearLayout xlist;
    private LinearLayout line_money;

    public HashMap<String, Object> shareDic = new HashMap<>();

    /**
     * Request codes that let onActivityResult tell the single-Uri chooser callback from the
     * Uri-array one.
     */
    public final static int FILECHOOSER_RESULTCODE = 5173;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;
    /**
     * Pending chooser callbacks; each is cleared once onActivityResult has delivered its value.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessage5;

    private String type = "share1";

    /**
     * Start URL from the arguments; it is also the reference origin for isHomeOrigin.
     */
    private String url = "";

    private int select_money = -1;

    /**
     * Set after the first loadUrl, so onFragmentResume reloads only a page that has already been
     * requested.
     */
    private boolean is_load = false;

    /**
     * Volatile because the WebViewClient writes it on the UI thread while JavaScript interface
     * methods read it on WebView's own background thread.
     */
    private volatile String currentPageUrl;

    /**
     * True only when scheme, host (ignoring case) and port match the start URL, with paths
     * ignored; null or empty URLs give false, and a page that names port 443 explicitly fails
     * against a home URL without a port, because getPort returns 443 for one and -1 for the other.
     */
    private boolean isHomeOrigin() {
        String pageUrl = currentPageUrl;
        if (pageUrl == null || url == null) {
            return false;
        }
        Uri home = Uri.parse(url);
        Uri page = Uri.parse(pageUrl);
        String host = home.getHost();
        String scheme = home.getScheme();
        return host != null && host.equalsIgnoreCase(page.getHost())
                && scheme != null && scheme.equalsIgnoreCase(page.getScheme())
                && home.getPort() == page.getPort();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx = context;
        mcache = ACache.get(context);
        EventBus.getDefault().register(this);
    }

    public static MessageWebFragment newInstance(int index, String url) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("url", url);
        MessageWebFragment selectedFragment = new MessageWebFragment();
        selectedFragment.setArguments(args);
        return selectedFragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_bbs;
    }

    @Override
    protected void initView(View view) {
        View statusBarView = view.findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        mBaseView = view;
        // Defaults to an empty string when no URL was passed; isHomeOrigin then finds no host and
        // returns false.
        url = getArguments().getString("url", "");
        webView = view.findViewById(R.id.user_webview);
        initWebView();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent msg) {

    }

    private void initWebViewSettings() {

    }

    public void LoadUrl(String url) {

    }

    private void initWebView() {

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded before super so the bridge checks the origin of the page now loading,
                // not the previous one.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null lets the WebView fetch every resource itself; the request-based
                // overload below forwards here.
                return null;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final String url = request.getUrl().toString();

                // The checks below run in order: the install link is tested first because it also
                // starts with https and would otherwise load inside the WebView.
                Log.d("重定向", "URL: " + url);

                //下载APK的重定向
                if (url.contains("https://www.app-host.example/install")) {
                    //如果包含则通过外部浏览器下载
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                //普通https和http的重定向
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("/") || url.startsWith("javascript")) {
                    // Web links, relative paths and javascript: URLs are loaded in this WebView.
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, request);
                }

                //外部应用跳转
                try {
                    // Any other scheme is offered to an external app; if none accepts it, the
                    // error is printed and true still stops the WebView from loading it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Older WebView file-chooser hooks, called by name rather than overridden; all three
            // lead to the three-argument version, which ignores the requested type and asks for
            // any file.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "*/*");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                openFileChooser(uploadMsg, acceptType, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i,
                        "File Browser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // A callback still pending from an earlier chooser gets null so it is released
                // before the new one replaces it.
                if (mUploadMessage5 != null) {
                    mUploadMessage5.onReceiveValue(null);
                    mUploadMessage5 = null;
                }
                mUploadMessage5 = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
                } catch (ActivityNotFoundException e) {
                    mUploadMessage5 = null;
                    return false;
                }
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        WebAppInterface webAppInterface = new WebAppInterface(ctx);
        // Exposes WebAppInterface's annotated methods to page scripts as the "Android" object.
        webView.addJavascriptInterface(webAppInterface, "Android");

        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源
        webSettings.setDatabaseEnabled(true);//数据库存储
        webSettings.setDomStorageEnabled(true);//网页本地存储
        // With caching off, each load and each resume reload fetches the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSavePassword(false);//密码保存
        webSettings.setSaveFormData(false);//保存已输入表格
        webSettings.setUseWideViewPort(true);//宽视口
        webSettings.setLoadWithOverviewMode(true);//概览模式
        // An https page will not load any http subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.loadUrl(url);
        is_load= true;
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        if(is_load){
            if(webView!=null){
                // Refreshes the page every time the fragment is shown again after the first load.
                webView.reload();
            }
        }

    }


    /**
     * Methods called from page JavaScript; both check isHomeOrigin against the page currently
     * loading.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getUuid() {
            // Pages from another origin get null instead of the user's values.
            if (!isHomeOrigin()) {
                return null;
            }
            return UserBean.myInfoBean.getUuId();
        }

        @JavascriptInterface
        public String getSkey() {
            if (!isHomeOrigin()) {
                return null;
            }
            return UserBean.myInfoBean.getSkey();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this); // registered again in onAttach when the tab comes back

    }


    @Override
    public void onResume() {
        super.onResume();


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            // A cancelled pick or a missing intent hands null to the page; otherwise the single
            // chosen Uri is passed.
            mUploadMessage.onReceiveValue(intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData());
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5 && mUploadMessage5 != null) {
            // Wraps the one chosen Uri in an array for the newer callback, or passes null when the
            // pick was cancelled.
            mUploadMessage5.onReceiveValue(intent == null || resultCode != Activity.RESULT_OK ? null : new Uri[]{intent.getData()});
            mUploadMessage5 = null;
        }
    }
}
