// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request (errCode 0 paid, -1 failed, -2 cancelled by the user).
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

public abstract class BaseResp implements Serializable {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
