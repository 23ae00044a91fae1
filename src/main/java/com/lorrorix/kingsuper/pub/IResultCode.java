/*
 * String result constants; SUCCESS and TRUE match the "success" key and the "true" value that
 * ActionResult parsing checks.
 */
package com.lorrorix.kingsuper.pub;

public interface IResultCode {
    public static final String ERROR = "error";
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String SUCCESS = "success";
    public static final String NO_DATA = "no_data";
}
