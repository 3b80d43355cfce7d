// Stand-in for the WeChat SDK request base class.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
