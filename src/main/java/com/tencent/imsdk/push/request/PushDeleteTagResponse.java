/*
 * Adds nothing to PushResponse; toString prints it as PushDeleteTagResponse{code=..., desc=...}.
 */
package com.tencent.imsdk.push.request;

public class PushDeleteTagResponse extends PushResponse {
}
