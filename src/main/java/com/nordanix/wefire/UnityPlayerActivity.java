/*
 * Declares UnityPlayerActivity as an empty subclass of UnityPlayerNativeActivity, inheriting all
 * its behaviour.
 */
package com.nordanix.wefire;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
