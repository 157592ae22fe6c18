/*
 * Each public field is bound to the JSON key named in its JsonProp, and those names,
 * resultInerCode included, must match the channel's text exactly. Unlike IMPayRequestInfo it
 * declares no JSON constructor, so IMMidasPayResponseInfo inherits only the empty one.
 */
package com.tencent.imsdk.pay.entity;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

/**
 * A pay channel's answer: its result code and message, and the billing state of the order.
 */
public class IMPayResponseInfo extends JsonSerializable {
	@JsonProp(name = "resultCode")
	public int resultCode;
	@JsonProp(name = "resultInerCode")
	public String resultInerCode;
	@JsonProp(name = "resultMsg")
	public String resultMsg;
	@JsonProp(name = "billno")
	public String billno;
	@JsonProp(name = "realSaveNum")
	public int realSaveNum;
	@JsonProp(name = "payChannel")
	public String payChannel;
	@JsonProp(name = "payState")
	public int payState;
	@JsonProp(name = "provideState")
	public int provideState;
	@JsonProp(name = "extendInfo")
	public String extendInfo;
	@JsonProp(name = "payReserve1")
	public String payReserve1;
	@JsonProp(name = "payReserve2")
	public String payReserve2;
	@JsonProp(name = "payReserve3")
	public String payReserve3;
}
