/*
 * Shows one web page in a WebView under a header titled "详情", loading the address from the "url"
 * extra. The header's back button steps back through the page history and closes the screen once
 * there is nothing left. JavaScript and DOM storage are enabled, and the cache is bypassed, so
 * each load fetches the page afresh.
 */
package com.ixvenor.wzb;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ixvenor.wzb.tools.ConnectionManager;

/**
 * A web page from the "url" extra (Today's menu href), shown like WebappGame shows its page.
 */
public class Webapp extends ConnectionManager {
	private String url = "";
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("url")) url = getIntent().getStringExtra("url");
		setContentView(R.layout.act_goods_detail);

		TextView header_title=(TextView)findViewById(R.id.header_title);
		header_title.setText("详情");
		Button header_left_btn=(Button) findViewById(R.id.header_left_btn);
		header_left_btn.setVisibility(View.VISIBLE);
		header_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// webView is assigned further down in onCreate, before any click can happen. Back
				// walks the history first and calls finish only when there is no page to go back
				// to.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});

		webView=(WebView)findViewById(R.id.user_webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		WebSettings ws=webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		// Together with overview mode, the wide viewport fits a page laid out for wider screens
		// into the view's width.
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl(url);
	}
}
