package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseReq: a request sent to the WeChat client.
 */
public abstract class BaseReq {

	public String transaction;

	public abstract int getType();

	public abstract boolean checkArgs();
}
