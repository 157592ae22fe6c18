/* Stand-in for the billing service's SDK: the answer to a purchase. resultCode 0 is paid, any other is not. */
package com.tencent.midas.oversea.api;

public class APMidasResponse {
	public int resultCode;
	public String resultInerCode;
	public String resultMsg;
	public String billno;
	public int realSaveNum;
	public String payChannel;
	public int payState;
	public int provideState;
	public String extendInfo;
	public String payReserve1;
	public String payReserve2;
	public String payReserve3;
}
