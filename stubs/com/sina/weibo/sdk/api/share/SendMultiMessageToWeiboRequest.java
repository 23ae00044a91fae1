/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: a request to share
 * several objects.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
