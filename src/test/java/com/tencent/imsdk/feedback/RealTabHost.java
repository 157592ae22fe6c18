package com.tencent.imsdk.feedback;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the real TabHost run under Robolectric (named in robolectric.properties). Robolectric's own TabHost shadow
 * calls the tab listener on every setCurrentTab, even for the tab already shown (the real TabHost does not, and
 * IMFeedbackActivity's listener sets the current tab again: endless), and puts the tab indicators on the TabHost
 * instead of its TabWidget.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * An empty shadow for TabSpec replaces Robolectric's own one, so the real TabSpec code runs
	 * and the indicators land in the TabWidget.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
