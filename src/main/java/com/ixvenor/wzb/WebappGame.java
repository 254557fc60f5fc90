/*
 * Hosts a web page in a WebView and exposes a JavaScript bridge named Android, through which the
 * page reads the user's uuid and skey and starts an order payment. onCreate takes url, share_url
 * and web_title from the intent extras or from the serialized info map. initView then wires the
 * header buttons, and initWebView configures and loads the page. orderPay asks the server for a
 * new order, stores orderid and hands the signed reply to the WeChat or Alipay SDK, while
 * paySuccess polls the order status on mHandler. EventBus login and pay events reload the page or
 * trigger a status check, and onDestroy unregisters and cancels the poll.
 */
package com.ixvenor.wzb;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.api.MessageLogin;
import com.ixvenor.wzb.api.MessagePay;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.AuthResult;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.tools.PayResult;
import com.ixvenor.wzb.util.T;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class WebappGame extends ConnectionManager {

	/**
	 * Request codes passed to startActivityForResult. onActivityResult matches them to route the
	 * picked file to the single-Uri callback (5173) or to the array callback from
	 * onShowFileChooser (5174).
	 */
	public static final int FILECHOOSER_RESULTCODE = 5173;
	public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;

	protected String webapp_class = "Webapp";
	protected Context mContext = this;
	/**
	 * Filled from the intent's info extra. url and share_url fall back to its entries when no
	 * direct extra was given.
	 */
	HashMap<String, Object> info=new HashMap<>();

//加载信息
	private String url = "",share_url="";
	/**
	 * The header back button finishes the activity while backup_type is normal, and otherwise
	 * loads backup_url in the WebView.
	 */
	private String backup_type="normal";
	private String backup_url="";
	ArrayList<String> items_type=new ArrayList<String>();
	ArrayList<String> items_mem=new ArrayList<String>();
	private HashMap<String,Object> repeat_info=new HashMap<String,Object>();
	private HashMap<String,Object> finish_info=new HashMap<String,Object>();

	private WebView webView;
	protected static ACache mcache;
	/**
	 * Pending WebView file-chooser callbacks. Each is answered once in onActivityResult and then
	 * set to null, so a later result is not delivered to a request the page already closed.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessage5;

	private String web_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcache= ACache.get(this);
		if (getIntent().hasExtra("url")) url = getIntent().getStringExtra("url");
		if (getIntent().hasExtra("share_url")) share_url = getIntent().getStringExtra("share_url");

		Intent getintent = getIntent();
		if(!getintent.equals(null)) {
			Bundle bundle = getintent.getExtras();
			if(bundle!=null){
				if (bundle.containsKey("info")) { //用户信息
					info=(HashMap<String, Object>)bundle.getSerializable("info");
				}
				// A direct url extra wins, and the info map is consulted only while url is still
				// empty. For example, with no url extra and info holding a url entry, that entry's
				// value is loaded.
				if (url.equals("") && info.containsKey("url")) url = info.get("url").toString(); //started from a menu item
				if (share_url.equals("") && info.containsKey("share_url")) share_url = info.get("share_url").toString();
				if (bundle.containsKey("web_title")) {
					web_title=bundle.getString("web_title");
				}
			}
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);//硬件加速
		setContentView(R.layout.act_goods_detail);
		initView();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetMessage(MessageLogin msg) {
		if (msg.type.equals("success")) {
			if(webView!=null) webView.reload();
		}
	}

	private Handler mHandler;
	private void initView(){

		// Registration here is paired with unregister in onDestroy, and both onGetMessage
		// overloads are delivered on the main thread.
		EventBus.getDefault().register(this);
		mHandler=new Handler(Looper.getMainLooper());
		// Starts the payment poll 500 ms after setup. paySuccess keeps re-posting myTask every
		// 3000 ms until an order id has been stored.
		mHandler.postDelayed(myTask, 500);

		TextView header_title=(TextView)findViewById(R.id.header_title);
		header_title.setText("详情");
		Button header_left_btn=(Button) findViewById(R.id.header_left_btn);
		header_left_btn.setVisibility(View.VISIBLE);
		header_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e("----","b:"+backup_type+","+backup_url);

				if(backup_type.equals("normal")){

					finish();
				}else{
					webView.loadUrl(backup_url);
				}

			}
		});

		TextView header_right_text=(TextView) findViewById(R.id.header_right_text);
		header_right_text.setText("分享");
		header_right_text.setVisibility(View.VISIBLE);
		header_right_text.setClickable(true);
		header_right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e("====share_url",share_url);
				ClipboardManager myClipboard;
				// Copies share_url to the clipboard as plain text, so an empty share_url copies an
				// empty string.
				myClipboard = (ClipboardManager)getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
				ClipData myClip;
				String text = share_url;
				myClip = ClipData.newPlainText("app", text);
				myClipboard.setPrimaryClip(myClip);
				T.show(WebappGame.this,"链接已复制到剪切板，快去分享吧",1);
			}
		});

		webView=(WebView)findViewById(R.id.user_webview);

		initWebView();


	}

	private void initWebView() {
		webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				// Delegates to the String overload below, which returns null, so the WebView
				// fetches every resource itself.
				return shouldInterceptRequest(view, request.getUrl().toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
				String url = request.getUrl().toString();
				Log.d("重定向", "URL: " + url);

				// Links containing the install address go to an external ACTION_VIEW activity, and
				// the WebView does not load them.
				if(url.contains("https://www.app.example/install")){
					Intent it = new Intent();
					it.setAction(Intent.ACTION_VIEW);
					it.setData(Uri.parse(url));
					startActivity(it);

				}else if(url.startsWith("http://")||url.startsWith("https://")||url.startsWith("/")||url.startsWith("javascript")){
					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, request);

				}else {
					// 非网页链接交给系统处理
					try{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}


				// Returning true tells the WebView that this client handled the navigation.
				return true;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				return null;
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			// For Android  >= 4.1
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
				mUploadMessage = uploadFile;
				openImageChooserActivity();

			}

			// For Android   < 3.0
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "*/*");
			}

			// For Android > 4.1.1
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				openFileChooser(uploadMsg, acceptType, null);
			}

			private void openImageChooserActivity() {
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// A chooser that is still pending is answered with null first, so the page's
				// earlier request completes before the new callback replaces it.
				if (mUploadMessage5 != null) {
					mUploadMessage5.onReceiveValue(null);
					mUploadMessage5 = null;
				}

				mUploadMessage5 = filePathCallback;

				Intent intent = fileChooserParams.createIntent();
				try {
					startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
				} catch (ActivityNotFoundException e) {
					// The callback is cleared and false is returned to tell the WebView that no
					// chooser was shown.
					mUploadMessage5 = null;
					return false;
				}

				return true;
			}
		});
		WebSettings ws=webView.getSettings();

		ws.setJavaScriptEnabled(true);
		// Removes any searchBoxJavaBridge_ object before the page's own Android bridge is added.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.addJavascriptInterface(new WebAppInterface(), "Android");
		ws.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
		ws.setDatabaseEnabled(true);

		ws.setDomStorageEnabled(true);
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		// No-cache mode together with clearCache(true), which also clears disk files, makes each
		// visit fetch fresh page content.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.clearCache(true);

		webView.loadUrl(url);
	}

	private void initWebViewSettings() {
	}

	/**
	 * Returns true only for a non-empty string that contains http and does not contain s.click. A
	 * null string, an empty string, or one with both substrings returns false.
	 */
	private boolean checkUrlValid(String test_url) {
		if(test_url==null) return false;
		if(test_url.equals("")) return false;
		if(test_url.contains("http")&&(!test_url.contains("s.click"))) {
			return true;
		}
		return false;
	}


	/**
	 * Reports whether PackageManager knows the package, and the GET_UNINSTALLED_PACKAGES flag also
	 * matches apps uninstalled with their data kept. A null or empty name returns false without a
	 * lookup.
	 */
	public boolean checkPackage(String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mHandler != null) mHandler.removeCallbacks(myTask);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode== FILECHOOSER_RESULTCODE){
			if (null == mUploadMessage) return;
			// A cancelled pick or a missing intent gives null to the single-Uri callback.
			// parseResult does the same conversion for the array callback.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}else if(requestCode== FILECHOOSER_RESULTCODE_FOR_ANDROID_5){
			if (null == mUploadMessage5) return;
			mUploadMessage5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			mUploadMessage5 = null;
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetMessage(MessagePay msg) {
		// A successful pay event starts an immediate status check on top of the scheduled poll.
		if (msg.type.equals("success")) {
			paySuccess();
		}
	}


	private String orderid="";
	private int reply_num=0;
	Runnable myTask=new Runnable() {
		@Override
		public void run() {
			paySuccess();
		}
	};
	/**
	 * With no orderid, this waits 3000 ms and retries. With an orderid, it posts {orderid} to
	 * Order/getstatus and re-posts myTask after 1000 ms until success is yes, then shows a toast
	 * and schedules nothing more. An onError call or an unparsable response also schedules
	 * nothing, so polling ends there.
	 */
	private void paySuccess(){
		//轮询订单支付状态
		if(orderid.equals("")){
			mHandler.postDelayed(myTask, 3000);
		}else{
			try {
				JSONStringer mJson2 = new JSONStringer();
				mJson2.object();
				mJson2.key("orderid").value(orderid);
				mJson2.endObject();
				Log.e("----mJson2.toStri",mJson2.toString());
				ClientPost(mJson2.toString(), "Order/getstatus", new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Log.e("----","eee："+e.getMessage());
					}

					@Override
					public void onResponse(String response) {
						Log.e("----","rrr:"+response);
						try {
							JSONObject data = new JSONObject(response);
							if(data.getString("success").equals("yes")){
								T.show(WebappGame.this,"支付成功",1);
							}else{
								mHandler.postDelayed(myTask, 1000);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			} catch (JSONException e) {
				Log.e("----","rrr:77777");
				e.printStackTrace();
			}catch (Exception e){
				Log.e("----","rrr:88888");

			}
		}
	}


	private int is_submit=0;
	private void orderPay(String type,String price) {
		// Re-entry guard: a second call while a request is in flight returns at once. The flag is
		// cleared in the response callback, or when building or sending the request throws.
		if(is_submit>0) return;
		is_submit=1;
		hud= ProgressHUD.show(mContext,"正在提交，请稍后……",true,true,null);

		try {
			JSONStringer mJson = new JSONStringer();
			mJson.object();
			mJson.key("type").value(type);
			mJson.key("price").value(""+price);
			mJson.endObject();
			ClientPostV2(mJson.toString(), "Order/getnew", new JsonResponseListener() {

				@Override
				public void onResponse(JsonMap rejo, Exception error) {
					Log.e("----","reout:"+rejo);
					is_submit=0;
					if(hud!=null&&hud.isShowing()) hud.dismiss();
					// Only a non-empty response without an error is read. When success is yes, the
					// orderid stored here makes the running poll in paySuccess switch from waiting
					// to querying Order/getstatus.
					if(error==null&&!rejo.isEmpty()){
						if(rejo.getString("success").equals("yes")){
							String need_pay = rejo.getString("need_pay");
							orderid=rejo.getString("orderid");
							if(need_pay.equals("yes")){
								// The fields come from the server's prepay reply, and packageValue
								// is the fixed Sign=WXPay value that WeChat app payment requires.
								if(rejo.getString("pay_type").equals("wechat")){
									PayReq request = new PayReq();
									request.appId = "YOUR_WECHAT_APP_ID";
									request.partnerId = rejo.getString("partnerid");
									request.prepayId= rejo.getString("prepayid");
									request.packageValue = "Sign=WXPay";
									request.nonceStr= rejo.getString("noncestr");
									request.timeStamp= rejo.getString("timestamp");
									request.sign= rejo.getString("sign");
									MspApp.getApplication().getWxApi().sendReq(request);

								}else if(rejo.getString("pay_type").equals("alipay")) {
									final String sign_info = rejo.getString("sign_info");

									// PayTask.payV2 blocks until the Alipay flow ends, so it runs
									// on a new thread. Its result map is posted to mHandlerAlipay
									// under SDK_PAY_FLAG.
									Runnable payRunnable = new Runnable() {

										@Override
										public void run() {
											mHandlerAlipay.obtainMessage(SDK_PAY_FLAG, new PayTask(WebappGame.this).payV2(sign_info, true)).sendToTarget();
										}
									};

									Thread payThread = new Thread(payRunnable);
									payThread.start();
								}
							}
						}

					}else{
						Log.e("----","error:"+(error==null?"empty response":error.getMessage()));
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
			is_submit=0;
		}catch (Exception e){
			is_submit=0;

		}
	}

	/**
	 * Page script calls these methods as Android.getUuid(), Android.getSkey() and
	 * Android.orderPay(type, price). They run on a WebView background thread, so orderPay hops to
	 * the UI thread before it touches the progress dialog and the handlers.
	 */
	public class WebAppInterface {
		@JavascriptInterface
		public String getUuid() { return UserBean.myInfoBean.getUuId(); }
		@JavascriptInterface
		public String getSkey() { return UserBean.myInfoBean.getSkey(); }
		@JavascriptInterface
		public void orderPay(final String type, final String price) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WebappGame.this.orderPay(type, price);
				}
			});
		}
	}

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	/**
	 * A Handler built without a Looper binds to the creating thread's looper. Here that is the
	 * main thread, because fields are initialized with the activity, so Alipay results are handled
	 * on the UI thread.
	 */
	private Handler mHandlerAlipay = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Whatever status the SDK returns, paySuccess is called, so the final order state
				// comes from the server query.
				case SDK_PAY_FLAG: {
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					/**
					 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					payResult.getResult();
					payResult.getResultStatus();
					paySuccess();
					break;
				}
				case SDK_AUTH_FLAG: {
					@SuppressWarnings("unchecked")
					AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
					String resultStatus = authResult.getResultStatus();

					if (TextUtils.equals(resultStatus, "9000")) {
						TextUtils.equals(authResult.getResultCode(), "200");
					}
					break;
				}
				default:
					break;
			}
		};
	};


}
