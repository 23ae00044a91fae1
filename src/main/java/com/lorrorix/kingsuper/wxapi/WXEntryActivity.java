package com.lorrorix.kingsuper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorrorix.kingsuper.util.WXUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat starts to answer a request of the app. A share that WeChat reports as sent is
 * passed on as WXUtil.ACTION_WX_SHARE_SUCCESS, which the share panel waits for; then it closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXUtil.getApi(this).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		WXUtil.getApi(this).handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			sendBroadcast(new Intent(WXUtil.ACTION_WX_SHARE_SUCCESS));
		}
	}
}
