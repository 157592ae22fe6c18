/* Stand-in for the billing service's SDK: a request to buy goods. */
package com.tencent.midas.oversea.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
}
