/*
 * Base class the response classes extend. It adds public code, msg, umengEvent and
 * show_topGroundAdv fields, plus protected request bookkeeping that is reached only through
 * getters and setters. mErrorCode starts at 0, and mRequestID, mErrorString and mTag start at 0 or
 * null until a setter runs. None of the setters validate their argument.
 */
package com.caltarel.meishi.netresponse;

import java.io.Serializable;

public class BaseResult implements Serializable {

    public boolean show_topGroundAdv;//控制全局广告开关
    public int code;
    public String msg;
    public String umengEvent;// 友盟统计事件id
    protected int mRequestID;
    protected int mErrorCode = 0;
    protected String mErrorString;
    protected String mTag; // 接口提供的信息，可用于跳转到指定页面

    public int getRequestID() {
        return mRequestID;
    }

    public void setRequestID(int requestID) {
        this.mRequestID = requestID;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public String getErrorString() {
        return mErrorString;
    }

    public void setErrorString(String errorString) {
        this.mErrorString = errorString;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }
}
