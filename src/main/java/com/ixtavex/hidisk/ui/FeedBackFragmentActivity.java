/*
 * Puts the feedback SDK's fragment inside the app's own layout. onCreate sets the title bar text,
 * makes the left button finish the activity, and adds the fragment to fl_feedback_content.
 */
package com.ixtavex.hidisk.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.dm.hidisk.R;

/**
 * 意见反馈: the feedback SDK's page under the app's title bar, whose left button closes it.
 */
public class FeedBackFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.ui_feedback);
		findViewById(R.id.titlebar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_feedback_content, FeedbackAPI.getFeedbackFragment()).commit();
		}
	}
}
