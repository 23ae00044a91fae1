/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the outcome of a share
 * request (errCode 0 shared, 1 cancelled, 2 failed with errMsg).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
