/*
 * Callback for an HTTP call that receives the parsed ActionResult; waitTip holds optional text for
 * the wait, "" by default.
 */
package com.lorrorix.kingsuper.pub;

import com.lorrorix.kingsuper.model.sys.ActionResult;

public abstract class OnHttpResultListener {
	public String waitTip = "";
	public OnHttpResultListener() {

	}
	public OnHttpResultListener(String pWaitTip) {
		waitTip = pWaitTip;
	}
	public abstract void onResult(ActionResult pResult);

	
}
