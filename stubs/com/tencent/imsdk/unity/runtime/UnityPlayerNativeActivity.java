/*
 * Stand-in for the Unity engine's native activity under the SDK's runtime package (see the one in com.nordanix.wefire).
 */
package com.tencent.imsdk.unity.runtime;

public class UnityPlayerNativeActivity extends com.nordanix.wefire.UnityPlayerNativeActivity {
}
