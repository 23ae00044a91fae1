/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: a request to share.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
