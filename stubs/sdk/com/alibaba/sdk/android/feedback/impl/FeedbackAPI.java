/* Stand-in for the Alibaba feedback SDK (not served by any registry): records nothing, sends nothing. */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FeedbackAPI {

	public static void init(Application application, String appKey, String appSecret) {
	}

	/** The feedback page for the app's own screen to host: a text field and a send button that only clears it. */
	public static Fragment getFeedbackFragment() {
		return new FeedbackFragment();
	}

	public static class FeedbackFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LinearLayout page = new LinearLayout(inflater.getContext());
			page.setOrientation(LinearLayout.VERTICAL);
			final EditText text = new EditText(inflater.getContext());
			text.setHint("Feedback");
			text.setMinLines(4);
			Button send = new Button(inflater.getContext());
			send.setText("Send");
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					text.setText("");
				}
			});
			page.addView(text);
			page.addView(send);
			return page;
		}
	}
}
