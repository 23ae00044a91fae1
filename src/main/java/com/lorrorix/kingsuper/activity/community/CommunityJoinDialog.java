/*
 * Shows a dialog where the current user enters a reason and applies to join the community given by
 * scNumber. show must run first, because it stores the activity, the listener and the reason field
 * that join reads. Confirming calls join, which posts the request. On success it closes the dialog
 * and calls OnJoinListener.onJoin.
 */
package com.lorrorix.kingsuper.activity.community;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class CommunityJoinDialog 
{
	Dialog dialog=null; 
	BaseActivity baseActivity;
	TextView txtDesc; 
	private OnJoinListener onJoinListener;
	String scNumber;
	public void show(final BaseActivity baseActivity, String scNumber, OnJoinListener onJoinListener)
	{
		this.baseActivity=baseActivity;  
		this.onJoinListener=onJoinListener;
		this.scNumber=scNumber;
		final View view=baseActivity.getLayoutInflater().inflate(R.layout.community_info_join_dialog, null);    
		this.txtDesc=(TextView)view.findViewById(R.id.txtDesc);	
		// A counter below the field shows the current length over 100. For example, 12 characters
		// show "12/100".
		txtDesc.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				TextView txtNumber=(TextView)view.findViewById(R.id.txtNumber);
				txtNumber.setText(txtDesc.getText().toString().length()+"/100");		
			}		 
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { 
			}			 
			@Override
			public void afterTextChanged(Editable s) {
			}
		}); 
		
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				dialog=null;
			}
		});          	
		view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				join();
			}
		});
		// dialog is assigned here. Cancel and a successful join both dismiss it and set it back to
		// null.
		dialog=baseActivity.showDialog(view);
	}
	
	/*申请加入社群*/
	public void join()
	{
	  // A blank reason shows a prompt and returns, and no request is sent.
	  if(ToolUtil.stringIsNull(txtDesc.getText().toString()))
	  {
		  baseActivity.showToast("请输入申请理由");
		  return;
	  }  
	  Map<String,String> params=new HashMap<String,String>();
	  //用户Id
	  params.put("userId",baseActivity.getCurrentUserId()); 
	  //社群编码
	  params.put("scNumber",scNumber);  
	  //申请理由
	  params.put("applyContent",txtDesc.getText().toString());	  
	  HttpUtil.doPost("apiCommunityApply/applyJoinCommunity",params, new OnHttpResultListener("正在加入社群...") { 
		  @Override
		  public void onResult(ActionResult result) {
				if(result.isSuccess())
				{	
					// On failure the dialog stays open with the server's message shown, so the
					// user can edit and retry. On success the caller's onJoin runs before the
					// confirmation message.
					if(dialog!=null)
					{
					  dialog.dismiss();
					  dialog=null;
					}
					onJoinListener.onJoin();
					baseActivity.showToast("申请社群成功");
				}else
				{
					baseActivity.showToast(result.getMessage());
				}
			}
		 }); 
	}
	
	/**
	 * The callback is invoked only after the server accepts the application.
	 */
	public interface OnJoinListener
	{
		
		public void onJoin();
	}
}
