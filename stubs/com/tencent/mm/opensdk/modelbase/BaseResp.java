// A stand-in for the WeChat SDK's BaseResp (WeChat sign-in, not here): the WeChat app's answer.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
