/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: a request to share one
 * media object.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
