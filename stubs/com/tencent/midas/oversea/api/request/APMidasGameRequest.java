/* Stand-in for the billing service's SDK: a request to buy game currency. */
package com.tencent.midas.oversea.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
