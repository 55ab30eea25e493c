// A stand-in for the WeChat SDK's JumpToBizProfile (WeChat, not here): opening an official
// account in the WeChat app.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class JumpToBizProfile {

    public static final int JUMP_TO_NORMAL_BIZ_PROFILE = 0;

    public static class Req extends BaseReq {
        public String toUserName;
        public int profileType;
    }
}
