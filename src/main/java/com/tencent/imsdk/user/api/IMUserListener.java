/*
 * Callback through which a user-info request delivers its result.
 */
package com.tencent.imsdk.user.api;

import com.tencent.imsdk.user.base.IMUserInfoResult;

public interface IMUserListener {
    /**
     * 用户信息结果回调
     */
    public void onUser(IMUserInfoResult result);
}
