/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: a share of one media
 * object.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
