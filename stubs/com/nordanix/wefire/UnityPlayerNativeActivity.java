/*
 * Stand-in for the Unity engine's native activity: creates the player view and shows it.
 */
package com.nordanix.wefire;

import android.os.Bundle;

import com.tsf4g.apollo.ApolloPlayerActivity;

public class UnityPlayerNativeActivity extends ApolloPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}
}
