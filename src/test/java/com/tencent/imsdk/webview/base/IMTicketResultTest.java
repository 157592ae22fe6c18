/*
 * Checks that IMTicketResult parses a ticket reply. A server retCode of 1 is expected as
 * IMErrorDef.SUCCESS, retMsg and sTicket are copied, and malformed JSON makes the constructor
 * throw JSONException.
 */
package com.tencent.imsdk.webview.base;

import static org.junit.Assert.assertEquals;

import com.tencent.imsdk.IMErrorDef;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMTicketResultTest {
	@Test
	public void replyGivesTicketAndCode() throws Exception {
		IMTicketResult result = new IMTicketResult("{\"retCode\":1,\"retMsg\":\"ok\",\"sTicket\":\"T-42\"}");
		assertEquals(IMErrorDef.SUCCESS, result.retCode);
		assertEquals("ok", result.retMsg);
		assertEquals("T-42", result.ticket);
	}

	@Test(expected = JSONException.class)
	public void malformedReplyThrows() throws Exception {
		new IMTicketResult("{\"retCode\":1,");
	}

}
