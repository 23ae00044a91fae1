/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: a share of a text, an
 * image and one media object.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
