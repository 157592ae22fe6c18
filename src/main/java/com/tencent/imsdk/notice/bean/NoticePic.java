/*
 * Holds one notice picture's URL, hash and screen direction, which defaults to SENSOR.
 */
package com.tencent.imsdk.notice.bean;

import com.tencent.imsdk.notice.consts.eNoticeScreenDir;

/**
 * 消息持有对应的图片信息
 */
public class NoticePic {
    public String mNoticeId = ""; //  消息ID
    public String mPicUrl = ""; //  消息图信息
    public eNoticeScreenDir mScreenDir = eNoticeScreenDir.SENSOR;
    public String mPicHash = ""; //  消息图哈希值
}
