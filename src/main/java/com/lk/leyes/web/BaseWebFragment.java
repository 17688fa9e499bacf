/*
 * Shows one page in a WebView. onCreate takes the "Web_URL" argument and falls back to a fixed
 * portal address when it is empty. onCreateView then configures the view with JavaScript, DOM
 * storage, an app cache and a database under private app directories, and onActivityCreated loads
 * the page. The inner clients keep link navigation inside the view, drive and hide the progress
 * bar, and unblock network images once a page finishes. webView is assigned only in onCreateView,
 * so onPause and onResume depend on that having run.
 */
package com.lk.leyes.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lk.leyes.R;
import com.lk.leyes.common.LogCore;
import com.lk.leyes.frag.BaseFragment;

import org.apache.commons.lang.StringUtils;

public class BaseWebFragment extends BaseFragment {

	private String url;
	private ProgressBar load_progress;
	private WebView webView;

	public static BaseWebFragment newInstance(Bundle args) {
		BaseWebFragment newFragment = new BaseWebFragment();
		if (args != null) {
			newFragment.setArguments(args);
		}
		return newFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle mBundle = getArguments();
		// If the arguments lack Web_URL, url stays null and onActivityCreated only logs an invalid
		// address instead of loading anything.
		if (mBundle != null && mBundle.containsKey("Web_URL")) {
			url = mBundle.getString("Web_URL");
			if (StringUtils.isEmpty(url)) {
				url = "http://www.home-portal.example/";
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frag_webview, container, false);
		load_progress = (ProgressBar) rootView.findViewById(R.id.load_progress);

		webView = (WebView) rootView.findViewById(R.id.webView);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.requestFocus();
		webView.requestFocusFromTouch();

		WebSettings webSetting = webView.getSettings();
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images are held back until onPageFinished clears this flag, so the page text can
		// render first.
		webSetting.setBlockNetworkImage(true);
		webSetting.setBuiltInZoomControls(false);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setAllowFileAccess(true);

		// getDir creates the private directory if it is missing; its path becomes the WebView app
		// cache location.
		String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSetting.setAppCacheEnabled(true);
		webSetting.setAppCachePath(appCacheDir);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

		String dbPath = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSetting.setDatabaseEnabled(true);
		webSetting.setDatabasePath(dbPath);

		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		// Page scripts reach JsInterface under the global name "leyes".
		webView.addJavascriptInterface(new JsInterface(), "leyes");

		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (StringUtils.isNotEmpty(url)) {
			LogCore.print("浏览器地址:" + url);
			webView.loadUrl(url);
		} else {
			LogCore.printE("无效URL");
		}
	}

	/**
	 * 定义WebView对象与JS交互接口
	 */
	class JsInterface {
		@JavascriptInterface
		public void NativeCall(final String command) {
			// Runs on a thread owned by the WebView rather than the UI thread, so any view work
			// belongs inside the runnable posted to the UI thread.
			LogCore.print("VX-Native-Call-1-Param:------command=" + command);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * 定义WebView的WebViewClient对象
	 */
	class MyWebViewClient extends WebViewClient {
		/**
		 * 加载页面中的链接地址
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			LogCore.print("加载页面中的链接地址-----" + url);
			// A link such as "tel:123" goes to the system through an ACTION_VIEW intent. Every
			// other URL loads in this same view, and returning true tells the WebView the
			// navigation was handled here.
			if (url != null && url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		/**
		 * 定义网页加载WebView过程中显示Loading动画
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogCore.print("页面加载开始-----" + url);
			if (load_progress != null) {
				load_progress.setVisibility(View.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * WebView加载页面结束移除loading动画
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			LogCore.print("页面加载结束-----" + url);
			if (load_progress != null) {
				load_progress.setVisibility(View.GONE);
			}
			// Lifts the image block set in onCreateView; once cleared it stays off for every later
			// page in this view.
			view.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) {
			LogCore.print("页面加载失败-----" + errorCode);
			// 网络类错误不提示
			switch (errorCode) {
			case ERROR_FILE_NOT_FOUND:
			case ERROR_TIMEOUT:
			case ERROR_IO:
			case ERROR_CONNECT:
			case ERROR_HOST_LOOKUP:
			case ERROR_UNKNOWN:
				break;
			default:
				Toast.makeText(getActivity(), "ErrorCode: " + errorCode + " Description: " + description, Toast.LENGTH_SHORT).show();
				break;
			}

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			LogCore.print("证书校验失败,取消加载");
			// Cancelling stops the load on every certificate failure, whatever the error kind, and
			// nothing is shown to the user.
			handler.cancel();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@SuppressLint({ "NewApi" })
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}
	}

	/**
	 * 定义 WebChromeClient 对象处理 WebView 渲染加载
	 */
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			LogCore.print("页面加载进的: " + newProgress);
			if (load_progress != null) {
				// newProgress runs from 0 to 100, which fits a progress bar left at its default
				// maximum of 100.
				load_progress.setProgress(newProgress);
			}
		}

		/**
		 * Grants twice the estimated size, e.g. an estimated 5 MB yields a 10 MB quota, before
		 * also calling the default handler.
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// 增加WebSQL数据库大小限制
			quotaUpdater.updateQuota(estimatedSize * 2);
			super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	}

}
