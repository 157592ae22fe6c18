/*
 * Callback for a ticket request: success carries the ticket string, and failure carries no detail.
 */
package com.tencent.imsdk.webview.api;

public interface IMWebviewGetTickInterface {
	public void onGetTicketSuccess(String ticket);
	public void onGetTicketFail();
}
