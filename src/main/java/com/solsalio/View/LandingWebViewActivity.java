/*
 * Shows, in a full-screen in-app browser, the URL passed in the launching Intent's "url" extra.
 * onCreate loads the page in a WebView while an animated loading image is shown, and the chrome
 * client hides that image at full progress. Load errors appear as a short toast, downloads are
 * handed to whatever app handles ACTION_VIEW for that URL, and the back button closes the
 * activity.
 */
package com.solsalio.View;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.solsalio.Public.ExchangeConstants;
import com.solsalio.View.ResourceManager.DrawableMapper;
import com.solsalio.View.ResourceManager.IdMapper;
import com.solsalio.View.ResourceManager.LayoutMapper;

public class LandingWebViewActivity extends Activity {
	Animation anim;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutMapper.exchange_webview_landing_page());
		String url = getIntent().getExtras().getString("url");
		Log.i(ExchangeConstants.LOG_TAG, url);
		// With no URL the layout is shown, but nothing is loaded and the back button is not wired.
		if (url != null) {
			showPb();
			WebView webview = (WebView) findViewById(IdMapper.webview());

			webview.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					Log.i(ExchangeConstants.LOG_TAG, String.valueOf(progress));
					if (progress == 100) {
						hidePb();
					}
				}
			});
			webview.setWebViewClient(new WebViewClient() {
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Toast.makeText(LandingWebViewActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
				}
			});
			webview.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
						long contentLength) {
					// Opens the download URL in an external viewer instead of downloading inside
					// the WebView.
					Uri uri = Uri.parse(url);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
				}
			});

			webview.loadUrl(url);
			Button backBut = (Button) findViewById(IdMapper.back());
			backBut.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					LandingWebViewActivity.this.finish();
				}
			});
		}
	}

	/**
	 * Shows the pb image and spins it with the cached animation, which is loaded on the first call
	 * only.
	 */
	public void showPb() {
		ImageView pb = (ImageView) findViewById(IdMapper.pb());
		pb.setBackgroundResource(DrawableMapper.exchange_loading());
		pb.setVisibility(View.VISIBLE);
		if (anim == null) {
			anim = AnimationUtils.loadAnimation(this, DrawableMapper.exchange_progressbar());
		}
		anim.setInterpolator(new LinearInterpolator());
		// The listener is replaced on each call and hides the image when the animation ends, so
		// the indicator disappears on whichever comes first: this end or progress reaching 100.
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hidePb();
			}
		});
		pb.startAnimation(anim);
	}

	void hidePb() {
		findViewById(IdMapper.pb()).setVisibility(View.GONE);
	}
}
