/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: a failed Weibo call.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
