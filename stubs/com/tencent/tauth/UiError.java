/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: a failed QQ call. The
 * stand-in's shares do not fail, so it makes none.
 */
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
}
