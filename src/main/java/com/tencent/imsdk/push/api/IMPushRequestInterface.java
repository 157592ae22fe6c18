package com.tencent.imsdk.push.api;

/**
 * setTag && deleteTag
 * 设置标签和删除标签的结果回调
 * 在回调中作一些提示操作，比如loading的关闭
 */
public abstract class IMPushRequestInterface {
    /**
     * setTag,deleteTag 施行成功之后的提示操作
     */
    public abstract void onRequestSuccess();

    /**
     * setTag,deleteTag 施行失败之后的提示操作
     */
    public abstract void onRequestFail();
}
