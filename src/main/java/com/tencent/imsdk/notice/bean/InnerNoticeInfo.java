/*
 * Holds one notice parsed from a server JSON object, carries it between components as an Android
 * Parcel, and converts it into the public NoticeInfo. getBaseInfoFromJson fills the fields through
 * three lookup helpers that return an empty string, zero or an empty array instead of throwing
 * when a key is empty, absent or of the wrong type. writeToParcel and the Parcel constructor must
 * stay in step, writing and reading the same seventeen values in the same order. getNoticeInfo
 * copies the text and enum fields into a new NoticeInfo for outside callers.
 */
package com.tencent.imsdk.notice.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.imsdk.notice.consts.eNoticeContent;
import com.tencent.imsdk.notice.consts.eNoticeScreenDir;
import com.tencent.imsdk.notice.consts.eNoticeType;
import com.tencent.imsdk.notice.db.NoticeDBModel;
import com.tencent.imsdk.tool.etc.CommonUtil;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InnerNoticeInfo implements Parcelable {
    public String mNoticeId = ""; //  消息id
    public String mAppId = ""; //  应用id
    public String mOpenId = ""; //  用户open_id
    public String mNoticeUrl = ""; //  消息url
    public eNoticeContent mNoticeContentType; //  消息图片/web展示
    public String mNoticeScene = ""; //  公告场景代号
    public String mNoticeStartTime = ""; //  消息开始时间
    public String mNoticeEndTime = ""; //  消息结束时间
    /**
     * Filled from whichever JSON key the caller passes as timeKey to getBaseInfoFromJson; it stays
     * empty when that key is empty or absent.
     */
    public String mNoticeUpdateTime = ""; //  消息更新时间
    public eNoticeType mNoticeType; //  消息类型
    public String mNoticeTitle = ""; //  消息标题
    public String mNoticeContent = ""; //  消息内容
    public String mNoticeHImgUrl = ""; //  横屏消息图url
    public String mNoticeHImgHash = ""; //  横屏消息图hash值
    public String mNoticeVImgUrl = ""; //  竖屏消息图url
    public String mNoticeVImgHash = ""; //  竖屏消息图hash值
    public Vector<NoticePic> mNoticePics = new Vector<>(); //  消息图
    public String mNoticeContentWebUrl = ""; //  消息web页面url

    /**
     * 初始化公告信息
     */
    public InnerNoticeInfo() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so a mismatch would shift every
     * later field. The two enums travel as int codes and are mapped back through getEnum.
     * mNoticePics is neither written nor read, so it comes back as a new empty Vector.
     */
    public InnerNoticeInfo(Parcel in) {
        mNoticeId = in.readString();
        mAppId = in.readString();
        mOpenId = in.readString();
        mNoticeUrl = in.readString();
        mNoticeContentType = eNoticeContent.getEnum(in.readInt());
        mNoticeScene = in.readString();
        mNoticeStartTime = in.readString();
        mNoticeEndTime = in.readString();
        mNoticeUpdateTime = in.readString();
        mNoticeType = eNoticeType.getEnum(in.readInt());
        mNoticeTitle = in.readString();
        mNoticeContent = in.readString();
        mNoticeHImgUrl = in.readString();
        mNoticeHImgHash = in.readString();
        mNoticeVImgUrl = in.readString();
        mNoticeVImgHash = in.readString();
        mNoticeContentWebUrl = in.readString();
    }


    /**
     * Zero tells Android that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both enum fields must be non-null here because val() is called on them. An instance from the
     * default constructor, or from a null Parcel in CREATOR, has them null until they are
     * assigned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNoticeId);
        dest.writeString(mAppId);
        dest.writeString(mOpenId);
        dest.writeString(mNoticeUrl);
        dest.writeInt(mNoticeContentType.val());
        dest.writeString(mNoticeScene);
        dest.writeString(mNoticeStartTime);
        dest.writeString(mNoticeEndTime);
        dest.writeString(mNoticeUpdateTime);
        dest.writeInt(mNoticeType.val());
        dest.writeString(mNoticeTitle);
        dest.writeString(mNoticeContent);
        dest.writeString(mNoticeHImgUrl);
        dest.writeString(mNoticeHImgHash);
        dest.writeString(mNoticeVImgUrl);
        dest.writeString(mNoticeVImgHash);
        dest.writeString(mNoticeContentWebUrl);

    }

    public static final Creator<InnerNoticeInfo> CREATOR = new Creator<InnerNoticeInfo>() {
        @Override
        public InnerNoticeInfo[] newArray(int size) {
            return new InnerNoticeInfo[size];
        }

        @Override
        public InnerNoticeInfo createFromParcel(Parcel in) {
            // A null Parcel yields a default instance with empty strings and null enums rather
            // than throwing.
            if (null == in) {
                return new InnerNoticeInfo();
            } else {
                return new InnerNoticeInfo(in);
            }
        }
    };


    /**
     * 获取存入数据库的内容（当前返回空的ContentValues）
     *
     * @param noticeDBModel 本地数据库中的notice对象（未使用）
     * @return 空的ContentValues
     */
    public ContentValues getUsableContentValues(NoticeDBModel noticeDBModel) {
        ContentValues cv = new ContentValues();
        return cv;
    }

    /**
     * 将json数据中的有用数据提取出来
     */
    public void getBaseInfoFromJson(JSONObject json, String timeKey) {

        // A null json leaves every field unchanged. The helpers below need a non-null object,
        // because json.has would throw a NullPointerException that they do not catch.
        if (null != json) {

            mNoticeId = getStringInfoFromJson(json, "msgid");
            mAppId = getStringInfoFromJson(json, "appid");
            mOpenId = getStringInfoFromJson(json, "openid");
            mNoticeUrl = getStringInfoFromJson(json, "msgUrl");
            // A missing or non-integer noticeType becomes 0 before getEnum maps it; contentType
            // below works the same way.
            mNoticeType = eNoticeType.getEnum(getIntInfoFromJson(json, "noticeType"));
            mNoticeScene = getStringInfoFromJson(json, "scene");
            mNoticeStartTime = getStringInfoFromJson(json, "beginTime");
            mNoticeEndTime = getStringInfoFromJson(json, "endTime");
            //计算是否更新的时间选择字段
            mNoticeUpdateTime = getStringInfoFromJson(json, timeKey);
            mNoticeContentType = eNoticeContent.getEnum(getIntInfoFromJson(json, "contentType"));
            mNoticeTitle = getStringInfoFromJson(json, "title");
            mNoticeContent = getStringInfoFromJson(json, "msgContent");

            // A missing picUrlList gives an empty array, so the loop simply does not run.
            JSONArray picList = getJSONArrayInfoFromJson(json, "picUrlList");
            try {
                // Entries are applied in order, so a later entry with the same orientation
                // overwrites an earlier one's URL and hash. Any exception, such as an element that
                // is not an object or lacks picUrl or hashValue, stops the remaining entries but
                // keeps fields already set. Parsing then continues with contentUrl.
                for (int i = 0; i < picList.length(); i++) {
                    JSONObject subJson = picList.getJSONObject(i);
                    if (subJson.has("screenDir")) {
                        int screenDir = subJson.getInt("screenDir");
                        eNoticeScreenDir picScreenDir = eNoticeScreenDir.getEnum(screenDir);
                        // Only LANDSCAPE selects the horizontal fields; every other direction,
                        // SENSOR included, goes to the vertical ones.
                        if (eNoticeScreenDir.LANDSCAPE == picScreenDir) {
                            mNoticeHImgUrl = subJson.getString("picUrl");
                            mNoticeHImgHash = subJson.getString("hashValue");
                        } else {
                            mNoticeVImgUrl = subJson.getString("picUrl");
                            mNoticeVImgHash = subJson.getString("hashValue");
                        }
                    } else {
                        IMLogger.e("Error picList, no screen dir");
                    }
                }
            } catch (Exception e) {
                IMLogger.w("JSONException");
            }
            mNoticeContentWebUrl = getStringInfoFromJson(json, "contentUrl");
        }
    }

    /**
     * 从Json中安全取出String数据
     */
    public String getStringInfoFromJson(JSONObject json, String key) {
        // Returns an empty string when the key is empty or absent, or when its value cannot be
        // read as a string. It logs a warning for the empty key and for the read failure.
        String result = "";
        if (CommonUtil.ckIsEmpty(key)) {
            IMLogger.w("json key is empty");
        } else {
            try {
                if (json.has(key)) {
                    result = json.getString(key);
                }
            } catch (JSONException e) {
                IMLogger.w("JSONException");
            }
        }
        return result;
    }

    /**
     * Uses the same fallback pattern for arrays: a new empty JSONArray lets callers use length()
     * without a null check.
     */
    public JSONArray getJSONArrayInfoFromJson(JSONObject json, String key) {
        JSONArray result = new JSONArray();
        if (CommonUtil.ckIsEmpty(key)) {
            IMLogger.w("json key is empty");
        } else {
            try {
                if (json.has(key)) {
                    result = json.getJSONArray(key);
                }
            } catch (JSONException e) {
                IMLogger.w("JSONException");
            }
        }
        return result;
    }

    /**
     * 从Json中安全取出Int数据
     */
    public int getIntInfoFromJson(JSONObject json, String key) {
        // Falls back to 0 for an empty, absent or non-integer key, so a caller cannot tell a
        // missing field from a real 0.
        int result = 0;
        if (CommonUtil.ckIsEmpty(key)) {
            IMLogger.w("json key is empty");
        } else {
            try {
                if (json.has(key)) {
                    result = json.getInt(key);
                }
            } catch (JSONException e) {
                IMLogger.w("JSONException");
            }
        }
        return result;
    }

    /**
     * 将内部Notice数据转换成对外Notice数据
     *
     * @return 对外展示的消息对象
     */
    public NoticeInfo getNoticeInfo() {
        // Copies twelve fields. The image URLs and hashes, mNoticePics and mNoticeContentWebUrl
        // are not copied, so the result keeps NoticeInfo's initial values for them. Strings are
        // immutable, so sharing them is harmless.
        NoticeInfo tempInfo = new NoticeInfo();
        tempInfo.mNoticeId = mNoticeId;
        tempInfo.mAppId = mAppId;
        tempInfo.mOpenId = mOpenId;
        tempInfo.mNoticeUrl = mNoticeUrl;
        tempInfo.mNoticeType = mNoticeType;
        tempInfo.mNoticeScene = mNoticeScene;
        tempInfo.mNoticeStartTime = mNoticeStartTime;
        tempInfo.mNoticeEndTime = mNoticeEndTime;
        tempInfo.mNoticeUpdateTime = mNoticeUpdateTime;
        tempInfo.mNoticeContentType = mNoticeContentType;
        tempInfo.mNoticeTitle = mNoticeTitle;
        tempInfo.mNoticeContent = mNoticeContent;
        return tempInfo;
    }

}
