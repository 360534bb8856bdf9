/* Stand-in for the Alibaba feedback SDK (not served by any registry): records nothing, sends nothing. */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

public class FeedbackAPI {

	public static void init(Application application, String appKey, String appSecret) {
	}
}
