/*
 * Checks how InnerNoticeInfo reads a server notice from JSON, copies itself through an Android
 * Parcel, and narrows to a NoticeInfo, all under Robolectric so Parcel and JSONObject behave as on
 * a device. The fields helper flattens every field into one pipe-joined string, so a single
 * assertion shows which field differs. The second test feeds absent keys, a non-numeric noticeType
 * and unusual screen directions to pin down the fallbacks.
 */
package com.tencent.imsdk.notice.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.tencent.imsdk.notice.consts.eNoticeContent;
import com.tencent.imsdk.notice.consts.eNoticeType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InnerNoticeInfoTest {
	/**
	 * A complete notice with two pictures: the screenDir 2 picture is expected in the H fields and
	 * the screenDir 1 picture in the V fields.
	 */
	private static final String NOTICE = "{\"msgid\":\"m1\",\"appid\":\"a1\",\"openid\":\"o1\",\"msgUrl\":\"u\","
			+ "\"noticeType\":1,\"scene\":\"lobby\",\"beginTime\":\"100\",\"endTime\":\"200\",\"sendTime\":\"150\","
			+ "\"contentType\":2,\"title\":\"T\",\"msgContent\":\"C\",\"contentUrl\":\"w\",\"picUrlList\":["
			+ "{\"screenDir\":2,\"picUrl\":\"h.png\",\"hashValue\":\"hh\"},"
			+ "{\"screenDir\":1,\"picUrl\":\"v.png\",\"hashValue\":\"vh\"}]}";

	/**
	 * Seventeen values in a fixed order, the two enums last through String.valueOf, so every
	 * expected array must list them in exactly this order.
	 */
	private static String[] fields(InnerNoticeInfo n) {
		return new String[] {n.mNoticeId, n.mAppId, n.mOpenId, n.mNoticeUrl, n.mNoticeScene, n.mNoticeStartTime,
				n.mNoticeEndTime, n.mNoticeUpdateTime, n.mNoticeTitle, n.mNoticeContent, n.mNoticeHImgUrl,
				n.mNoticeHImgHash, n.mNoticeVImgUrl, n.mNoticeVImgHash, n.mNoticeContentWebUrl,
				String.valueOf(n.mNoticeType), String.valueOf(n.mNoticeContentType)};
	}

	@Test
	public void serverNoticeFillsEveryFieldAndSurvivesAParcel() throws Exception {
		InnerNoticeInfo info = new InnerNoticeInfo();
		// The second argument names the key that holds the update time, so 150 from sendTime ends
		// up in mNoticeUpdateTime.
		info.getBaseInfoFromJson(new JSONObject(NOTICE), "sendTime");
		// noticeType 1 is expected to print as SCROLL and contentType 2 as WEB.
		String[] expected = {"m1", "a1", "o1", "u", "lobby", "100", "200", "150", "T", "C", "h.png", "hh", "v.png",
				"vh", "w", "SCROLL", "WEB"};
		assertEquals(String.join("|", expected), String.join("|", fields(info)));

		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		// Rewinds to the start, or createFromParcel would begin reading past the written data.
		parcel.setDataPosition(0);
		assertEquals(String.join("|", expected), String.join("|", fields(InnerNoticeInfo.CREATOR.createFromParcel(parcel))));

		NoticeInfo out = info.getNoticeInfo();
		assertEquals("m1|a1|o1|u|lobby|100|200|150|T|C|SCROLL|WEB", String.join("|", out.mNoticeId, out.mAppId,
				out.mOpenId, out.mNoticeUrl, out.mNoticeScene, out.mNoticeStartTime, out.mNoticeEndTime,
				out.mNoticeUpdateTime, out.mNoticeTitle, out.mNoticeContent, String.valueOf(out.mNoticeType),
				String.valueOf(out.mNoticeContentType)));
		// getNoticeInfo carries the shared fields over, but the web URL comes through as an empty
		// string instead of w.
		assertEquals("", out.mNoticeContentWebUrl);
	}

	@Test
	public void missingOrBadKeysFallBackAndOnlyLandscapeGoesToH() throws Exception {
		InnerNoticeInfo info = new InnerNoticeInfo();
		// Trace: noticeType abc falls back to eNoticeType 0 and the missing contentType to
		// eNoticeContent 0. The picture without a screenDir appears in neither slot, and screenDir
		// 9 fills the V fields. The first screenDir 2 picture sets h.png with an empty hash, and
		// late.png does not replace it. Absent text keys, and the empty update-time key, read as
		// empty strings.
		info.getBaseInfoFromJson(new JSONObject("{\"noticeType\":\"abc\",\"contentUrl\":\"w\",\"picUrlList\":["
				+ "{\"picUrl\":\"none.png\",\"hashValue\":\"n\"},"
				+ "{\"screenDir\":9,\"picUrl\":\"odd.png\",\"hashValue\":\"o\"},"
				+ "{\"screenDir\":2,\"picUrl\":\"h.png\"},"
				+ "{\"screenDir\":2,\"picUrl\":\"late.png\",\"hashValue\":\"l\"}]}"), "");
		assertEquals("||||||||||h.png||odd.png|o|w|" + eNoticeType.getEnum(0) + "|" + eNoticeContent.getEnum(0),
				String.join("|", fields(info)));
	}
}
