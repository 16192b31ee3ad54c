/*
 * Small working replacement for the outside ad SDK: the answer of RuleManage.Checking.
 */
package com.uniplay.adsdk.interf;

import com.uniplay.adsdk.net.ErrorCode;

public interface RuleCheckCallBack {

    void adopt();

    void intercept(ErrorCode errorCode);
}
