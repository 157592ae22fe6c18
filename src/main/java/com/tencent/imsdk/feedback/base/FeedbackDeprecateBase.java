/*
 * Contract for a feedback sender: initialize with a Context, then send text.
 */
package com.tencent.imsdk.feedback.base;

import android.content.Context;

public abstract class FeedbackDeprecateBase {

	abstract public void initialize(Context ctx);
	abstract public void send(String feedback);

}
