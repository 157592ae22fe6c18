package com.tencent.imsdk.game.api;

import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;

import java.util.ArrayList;

/**
 * 游戏接口查询的回调
 *
 */
public abstract class IMGameListener {

    /**
     * 成功时回调
     *
     * @param array 结果数组
     */
    public void onSuccess(ArrayList<IMResult> array) {

    }

    /**
     * 失败时回调
     *
     * @param exception 需要处理的异常
     */
    public void onError(IMException exception) {

    }
}
