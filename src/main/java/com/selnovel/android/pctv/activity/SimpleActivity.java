/*
 * Hosts one fragment chosen by the launching intent, whose data URI host is read as a fully
 * qualified Fragment class name, then instantiated and placed in the fragment container.
 */
package com.selnovel.android.pctv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.widget.RPProgressBar;

public class SimpleActivity extends BaseActivity {

	@InjectView(R.id.progress_bar)
	RPProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_activity);
		ButterKnife.inject(this);
		Intent intent = getIntent();
		// Without a data URI there is no fragment to show, so a toast appears and the activity
		// finishes.
		if (intent != null && intent.getData() != null) {
			onShowFragment(intent);
		} else {
			showToast(R.string.unable_to_finish);
			finish();
		}
	}

	void onShowFragment(Intent intent) {
		String fragmentClass = intent.getData().getHost();
		try {
			if (fragmentClass == null || !fragmentClass.startsWith(R.class.getPackage().getName() + ".")) {
				throw new IllegalArgumentException("Unsupported fragment class: " + fragmentClass);
			}
			// Loading without initializing defers static initializers until after the Fragment
			// check, and newInstance needs a public no-argument constructor.
			Class<?> clz = Class.forName(fragmentClass, false, getClassLoader());
			if (!Fragment.class.isAssignableFrom(clz)) {
				throw new IllegalArgumentException("Not a fragment class: " + fragmentClass);
			}
			@SuppressWarnings("unchecked")
			Class<Fragment> clzFragment = (Class<Fragment>) clz;
			Fragment fragment = clzFragment.newInstance();
			openFragment(fragment, false, true);
		} catch (Exception e) {
			// Any failure, including the rejections above, is rethrown unchecked and ends onCreate
			// with an exception.
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected RPProgressBar getRPProgressBar() {
		return mProgressBar;
	}
}
