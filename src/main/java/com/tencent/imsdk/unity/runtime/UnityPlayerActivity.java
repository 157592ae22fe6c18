package com.tencent.imsdk.unity.runtime;

// Note: this activity is mostly a placeholder,
// the actual Java code is in UnityPlayerNativeActivity.java
public class UnityPlayerActivity extends UnityPlayerNativeActivity{
    
}
