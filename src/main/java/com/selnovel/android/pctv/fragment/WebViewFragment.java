/*
 * Shows a web page, with the URL taken from the fragment arguments, in a dialog that fills the
 * window. onCreateView builds the WebView, enables JavaScript and installs a client, and
 * onViewCreated loads the URL. The activity's progress bar is shown while a page loads and is
 * hidden when the page finishes or fails. Links starting with tel:, mailto: or http are handed to
 * other apps instead of being loaded in place. The WebView is paused and resumed with the fragment
 * on API 11 and later, and is destroyed in onDestroy.
 */
package com.selnovel.android.pctv.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.activity.BaseActivity;

public class WebViewFragment extends DialogFragment
{
	public static final String TITLE = "TITLE";
	/**
	 * Argument key written by newInstance and read by getUrl.
	 */
	static final String URL = "URL";

	private WebView mWebView;
	private boolean mIsWebViewAvailable;

	public static WebViewFragment newInstance(String url)
	{
		WebViewFragment wvf = new WebViewFragment();
		Bundle b = new Bundle();
		b.putString(URL, url);
		wvf.setArguments(b);
		return wvf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Makes the dialog window fill the screen. getDialog() is only non-null when the fragment
		// is shown as a dialog.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// A WebView left over from an earlier view creation is destroyed before it is replaced.
		if (mWebView != null)
		{
			mWebView.destroy();
		}

		getDialog().setTitle(R.string.new_version);

		View v = inflater.inflate(R.layout.webview, null);

		mWebView = (WebView)v.findViewById(R.id.webview);

		mWebView.setBackgroundColor(getResources().getColor(R.color.webview_background));

		onSetupWebView(mWebView.getSettings());
		mWebView.setWebViewClient(onCreateClient());
		// From here until onDestroyView, getWebView returns the view instead of null.
		mIsWebViewAvailable = true;
		return v;
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Loads the page again after a configuration change.
		openUrl(getUrl());
	}

	public void onSetupWebView(WebSettings settings)
	{
		settings.setJavaScriptEnabled(true);
	}

	//tel:, mailto: and http links open in external apps; progressbar is hidden when loading ends
	WebViewClient onCreateClient()
	{
		return new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				showProgressBar(false);
			}

			@Override public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				boolean handled = true;
				BaseActivity activity = getBaseActivity();
				if (activity != null)
				{
					try
					{
						if (url.startsWith("tel:"))
						{
							startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
						}
						else if (url.startsWith("mailto:"))
						{
							Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
							// Lets the user pick the mail app; the chooser has no title.
							startActivity(Intent.createChooser(emailIntent, null));
						}
						else if (url.startsWith("http"))
						{
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivity(i);
						}
						else
						{
							handled = false;
						}
					}
					catch (Exception e)
					{
						// For example, when no app can handle the intent; the link is still
						// reported as handled.
						activity.showToast(R.string.unable_to_finish);
					}
				}
				return handled;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// Without this, a failed load would leave the progress bar shown.
				showProgressBar(false);
			}
		};
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		openUrl(getUrl());
	}

	public void openUrl(String url)
	{
		// A null or empty URL loads nothing and leaves the progress bar unchanged.
		if (!TextUtils.isEmpty(url))
		{
			showProgressBar(true);
			getWebView().loadUrl(url);
		}
	}

	public String getUrl()
	{
		String url = null;
		Bundle b = getArguments();
		if (b != null && b.containsKey(URL))
		{
			url = b.getString(URL);
		}
		return url;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// WebView.onPause and onResume exist only from API 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			mWebView.onPause();
		}
	}

	@Override
	public void onResume()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			mWebView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onDestroyView()
	{
		mIsWebViewAvailable = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		if (mWebView != null)
		{
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	public WebView getWebView()
	{
		// Null outside the span between onCreateView and onDestroyView.
		return mIsWebViewAvailable ? mWebView : null;
	}

	public void showProgressBar(boolean show)
	{
		BaseActivity activity = getBaseActivity();
		if (activity != null)
		{
			activity.showProgressBar(show);
		}
	}

	public BaseActivity getBaseActivity()
	{
		// Assumes the host is a BaseActivity; returns null while the fragment is detached.
		return (BaseActivity)getActivity();
	}
}
