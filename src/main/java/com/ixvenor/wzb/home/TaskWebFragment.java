/*
 * Hosts a web page in a WebView inside a tab, loading the URL passed through the newInstance
 * arguments and reloading it each time the fragment resumes. shouldOverrideUrlLoading filters
 * navigation: one fixed install address goes to an external viewer, and same-host, relative and
 * javascript URLs stay in the WebView. Any other URL is handed to another app. Pages get an
 * Android JavaScript object that returns the user's uuid and skey. File inputs open a system
 * picker, and onActivityResult returns the picked file to the pending callback.
 */
package com.ixvenor.wzb.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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

public class TaskWebFragment extends AbstractSimpleLazyLifeCycleFragment {

	/**
	 * Request codes that keep the two picker paths apart: the older openFileChooser overloads and
	 * onShowFileChooser.
	 */
	public static final int FILECHOOSER_RESULTCODE = 5173;
	public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;
	/**
	 * At most one callback of each kind is pending; it is set to null once it has been answered.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessage5;
	private String url = "";
	private Context ctx;
	private View mBaseView;
	private WebView webView;
	private LinearLayout line_money;
	private LinearLayout xlist;
	/**
	 * Read by the JavaScript bridge, so it must be set before a page calls getUuid or getSkey.
	 */
	public UserBean userBean ;

	public int limit = 10;
	public int offset = 0;
	public ArrayList<HashMap<String, Object>> moneyList = new ArrayList<>();
	public HashMap<String,Object> shareDic = new HashMap<String, Object>();

	private String type = "share1";
	private int select_money = -1;
	private boolean is_load = false;

	protected ProgressHUD hud ;
	protected ACache mcache ;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.ctx = context;
		mcache = ACache.get(this.ctx);
		// Registration succeeds only because onGetMessage is annotated with @Subscribe, even
		// though its body is empty.
		EventBus.getDefault().register(this);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_bbs;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetMessage(MessageEvent event) {
	}

	/**
	 * The url argument is read in initView; if it is missing, the URL becomes an empty string.
	 */
	public static TaskWebFragment newInstance(int FragmentID, String str) {
		Bundle bundle = new Bundle();
		bundle.putInt("index", FragmentID);
		bundle.putString("url", str);
		TaskWebFragment fragment = new TaskWebFragment();
		fragment.setArguments(bundle);

		return fragment;
	}
	@Override
	protected void initView(View view) {
		View sBar = view.findViewById(R.id.statusBarView);
		ViewGroup.LayoutParams params = sBar.getLayoutParams();
		params.height = getStatusBarHeight();

		mBaseView=view;
		// getArguments() must be non-null, so instances need to be created through newInstance.
		url = getArguments().getString("url", "");
		webView = (WebView) view.findViewById(R.id.user_webview);
		initWebView();
	}

	private void initWebView(){
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				// Forwards to the String overload, which returns null, so the WebView loads every
				// resource itself.
				return shouldInterceptRequest(view, url);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				return null;
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				Log.d("重定向", "URL: " + url);

				// contains, rather than equals, means any URL that embeds the install address is
				// sent to an external viewer.
				if (url.contains("https://www.install-host.example/install")){
					Intent it = new Intent();
					it.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					it.setData(uri);
					startActivity(it);
					return  true;
				}

				// Only pages of the app's own host open in the WebView (they get the bridge); other sites go outside
				if ((url.startsWith("http://") || url.startsWith("https://"))
						&& Uri.parse(TaskWebFragment.this.url).getHost().equalsIgnoreCase(request.getUrl().getHost())
						|| url.startsWith("/")
						|| url.startsWith("javascript")
				) {
					view.loadUrl(url);//正常使用在Webview内打开
					return super.shouldOverrideUrlLoading(view, request);
				} else {
					try {
						// Schemes such as tel: go to whichever app handles them; if none does, the
						// exception is logged and true is still returned, so the WebView does not
						// try to load the URL.
						Intent it =new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						ctx.startActivity(it);//跳出webview在手机浏览器，或其他app里打开
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				// The shorter overloads chain to the three-argument one; acceptType and capture
				// are not used, and the picker always asks for any file type.
				openFileChooser(valueCallback, "*/*");
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
				openFileChooser(valueCallback, acceptType, null);
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
				mUploadMessage = valueCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// A callback still pending from an earlier chooser is answered with null first, so
				// the page is not left waiting on it.
				if (mUploadMessage5 != null) {
					mUploadMessage5.onReceiveValue(null);
					mUploadMessage5 = null;
				}
				mUploadMessage5 = filePathCallback;
				// The picker intent is built from the page's own file input parameters.
				Intent contentSelectionIntent = fileChooserParams.createIntent();
				try {
					startActivityForResult(contentSelectionIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
				} catch (ActivityNotFoundException e) {
					// With no app able to pick, the callback is dropped and false is returned,
					// which tells the WebView no chooser was shown.
					mUploadMessage5 = null;
					return false;
				}
				return true;
			}

		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);//设置webview支持javascript脚本
		// Removes the bridge name that older WebViews inject by default.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		// Pages reach this object as window.Android, and only its @JavascriptInterface methods can
		// be called from script.
		webView.addJavascriptInterface(new WebAppInterface(ctx), "Android");

		webSettings.setAllowContentAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Skips the HTTP cache, so every load and every reload goes to the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Blocks http subresources on https pages.
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

		webView.loadUrl(url);
		is_load = true;
	}

	private void initWebViewSettings() {

	}

	@Override
	protected void onFragmentResume() {
		super.onFragmentResume();
		// Reloads on every resume; webView is still null until initView has run.
		if(webView != null)
			webView.reload();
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

	public void LoadUrl(String s){
	}


	public class WebAppInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public String getUuid() {
			// WebView calls these methods on its own background thread, not the main thread.
			return userBean.myInfoBean.getUuId();
		}
		@JavascriptInterface
		public String getSkey() { return userBean.myInfoBean.getSkey(); }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
			// A cancelled pick or an empty result sends null, which resets the page's file input;
			// the callback is then cleared so the next chooser can register.
			mUploadMessage.onReceiveValue(intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData());
			mUploadMessage = null;
		} else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5 && mUploadMessage5 != null) {
			mUploadMessage5.onReceiveValue(intent == null || resultCode != Activity.RESULT_OK ? null : new Uri[]{intent.getData()});
			mUploadMessage5 = null;
		}
	}
}
