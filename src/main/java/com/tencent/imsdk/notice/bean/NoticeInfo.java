/*
 * Plain data holder for a notice handed to outside callers and filled by
 * InnerNoticeInfo.getNoticeInfo. Its strings start empty and its two enums start null.
 * getNoticeInfo sets only the identity, timing, type, title and content fields, so the picture
 * list and web URL keep their initial values.
 */
package com.tencent.imsdk.notice.bean;

import com.tencent.imsdk.notice.consts.eNoticeContent;
import com.tencent.imsdk.notice.consts.eNoticeType;

import java.util.Vector;

/**
 * 消息对象
 */
public class NoticeInfo {
    public String mNoticeId = ""; //  消息id
    public String mAppId = ""; //  应用id
    public String mOpenId = ""; //  用户open_id
    public String mNoticeUrl = ""; //  消息url
    public eNoticeContent mNoticeContentType; //  消息图片/web展示
    public String mNoticeScene = ""; //  公告场景代号
    public String mNoticeStartTime = ""; //  消息开始时间
    public String mNoticeEndTime = ""; //  消息结束时间
    public String mNoticeUpdateTime = ""; //  消息更新时间
    public eNoticeType mNoticeType; //  消息类型
    public String mNoticeTitle = ""; //  消息标题
    public String mNoticeContent = ""; //  消息内容
    public Vector<NoticePic> mNoticePics = new Vector<>(); //  消息图
    public String mNoticeContentWebUrl = ""; //  消息web页面url

}
