/*
 * Adds nothing to PushResponse; toString prints it as PushSetTagResponse{code=..., desc=...}.
 */
package com.tencent.imsdk.push.request;

public class PushSetTagResponse extends PushResponse {
}
