/*
 * Shows the current user's sign relations as a list of cards. On each resume it posts the user id
 * to the server, and on success it replaces dataList and calls initView, which builds one inflated
 * row per record. Each row shows the record's status text and badges, and its service modules
 * grouped two per sub-layout with colored or gray icons. Rows with status 1 open a detail screen
 * when tapped, and toInfo opens another screen keyed by the tapped view's tag.
 */
package com.lorrorix.kingsuper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.userSign.UserSignInfoActivity;
import com.lorrorix.kingsuper.activity.userSign.UserSignInfomationActivity;
import com.lorrorix.kingsuper.model.UserSignRelation;
import com.lorrorix.kingsuper.model.UserSignService;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSignActivity extends BaseActivity
{
	/**
	 * Container that initView clears and refills with one row per record.
	 */
	LinearLayout contentList;
	
	/**
	 * Raw records from the last successful response; initView reads each map both through
	 * UserSignRelation and directly for the logo URL.
	 */
	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	
	AsyncLoader loader = null;
	
	/**
	 * Set before a request is sent and cleared in its callback, so a resume that happens while a
	 * request is in flight does not start a second one.
	 */
	boolean isload = false;
	
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_user_sign);
        
        // Image loader whose placeholder is the default user drawable, used for each row's product
        // logo.
        loader = new AsyncLoader(this, R.drawable.default_image_sport_user, false);
        
        contentList = (LinearLayout) findViewById(R.id.contentList);
        
        if (this.isOrgOrCounselor())
        {
        	// 经纪人，机构的话去掉添加按钮
        	findViewById(R.id.imgAddArticle).setVisibility(View.GONE);
        	
        }
      
    }
    
    protected void onResume()
    {
    	super.onResume();
    	
    	if (isload)
        {
        	return;
        }
    	isload = true;
    	
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", this.getCurrentUserId());
        
        HttpUtil.doPost("apiUserSignRelation/selectUserSignList", param, new OnHttpResultListener()
        {
			@Override
			public void onResult(ActionResult result)
			{
				// Cleared first so that the next onResume reloads, whether this call succeeded or
				// failed.
				isload = false;
				if (result.isSuccess())
				{
					dataList = result.getResultList();
					
					// With an empty or null list the method returns before initView, so rows from
					// an earlier load stay on screen.
					if (dataList == null || dataList.size() <= 0)
					{
						return;
					}
					
					initView();
				}
				else
				{
					showToast(result.getMessage());
				}
			}
        });
    }
    
    /**
     * 增加
     * @param v
     */
    public void showAdd(View v)
    {
    	((MainActivity) getParent()).showAdd(v);
    }
    
    /**
     * 详情
     * @param v
     */
    public void toInfo(View v)
    {
    	// The view's tag must hold an integer as text; any other tag makes parseInt throw
    	// NumberFormatException.
    	int signType = Integer.parseInt(v.getTag().toString());
    	// 跳转到详情界面
    	Intent intent = new Intent(this, UserSignInfomationActivity.class);
        intent.putExtra("serviceType", signType);
    	startActivity(intent);
    }
    
    private void initView()
    {
    	// Clears the list so that a reload replaces the rows instead of appending to them.
    	contentList.removeAllViews();
    	
    	for (int i = 0; i < dataList.size(); i++)
    	{
    		Map<String, String> data = dataList.get(i);
    		// Declared final because the status-1 click listener captures it to read the sign id.
    		final UserSignRelation userSign = new UserSignRelation(data);
    		List<UserSignService> modelList = userSign.getUserSignServiceVosList();
    		
    		View view = getLayoutInflater().inflate(R.layout.app_user_sign_list_item, null);
    		
    		// 分割线
    		if (i == 0)
    		{
    			// The divider is shown only on the first row.
    			view.findViewById(R.id.viewTemp).setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			view.findViewById(R.id.viewTemp).setVisibility(View.GONE);
    		}
    		
    		// 公共部分
    		ImageView logo = (ImageView) view.findViewById(R.id.imgProductLogo);
    		loader.displayImage(data.get("productLogo"), logo);
    		
    		setTextView(R.id.txtServiceTitle, userSign.getServiceTitle(), view);
    		// The same title and the same custom name are written into several views; which of
    		// them end up visible depends on the org or individual block chosen below.
    		setTextView(R.id.txtServiceTitle2, userSign.getServiceTitle(), view);
    		setTextView(R.id.txtServiceOrgName, userSign.getServiceCustomName(), view);
    		setTextView(R.id.txtCounselorName, userSign.getServiceCustomName(), view);
    		setTextView(R.id.txtSportUserName, userSign.getServiceCustomName(), view);
    		
    		// All badges start hidden and each status branch shows its own; a status other than 0,
    		// 1 or 2 leaves every badge hidden and no status text set.
    		view.findViewById(R.id.contentLockOff).setVisibility(View.GONE);
    		view.findViewById(R.id.contentLockOn).setVisibility(View.GONE);
    		view.findViewById(R.id.btnGray).setVisibility(View.GONE);
    		view.findViewById(R.id.btnBlue).setVisibility(View.GONE);
    		
    		// 0 终止保障，1 开启保障， 2 完成保障
    		if (userSign.getStatus() == 2)
    		{
    			view.findViewById(R.id.btnGray).setVisibility(View.VISIBLE);
    			
    			setTextView(R.id.txtStatus, "已完成保障", view);
    			setTextView(R.id.txtStatus2, "已完成保障", view);
    			
    			view.findViewById(R.id.contentLockOff).setVisibility(View.VISIBLE);
    		}
    		else if (userSign.getStatus() == 1)
    		{
    			view.findViewById(R.id.btnBlue).setVisibility(View.VISIBLE);
    			
    			setTextView(R.id.txtStatus, "已开启保障", view);
    			setTextView(R.id.txtStatus2, "已开启保障", view);
    			
    			view.findViewById(R.id.contentLockOn).setVisibility(View.VISIBLE);
    			
    			view.setOnClickListener(new View.OnClickListener()
    			{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(UserSignActivity.this, UserSignInfoActivity.class);
						
						intent.putExtra("signId", userSign.getSignId());
						
						startActivity(intent);
					}
    			});
    		}
    		else if (userSign.getStatus() == 0)
    		{
    			view.findViewById(R.id.btnGray).setVisibility(View.VISIBLE);
    			
    			setTextView(R.id.txtStatus, "已终止保障", view);
    			setTextView(R.id.txtStatus2, "已终止保障", view);
    			
    			view.findViewById(R.id.contentLockOff).setVisibility(View.VISIBLE);
    		}
    		
    		// 机构服务模块列表
    		LinearLayout tempModel = (LinearLayout) view.findViewById(R.id.contentOrgModelList);
    		tempModel.removeAllViews();
    		
    		if (modelList != null && modelList.size() > 0)
    		{
    			LinearLayout tempModelRow = null;
    			
    			for (int j = 0; j < modelList.size(); j++)
    			{
    				// A new vertical sub-layout starts at every even index, so 5 modules give
    				// sub-layouts holding 2, 2 and 1 items; index 0 always creates one, so
    				// tempModelRow is set before first use.
    				if (j % 2 == 0)
    				{
    					tempModelRow = new LinearLayout(this);
    					tempModelRow.setOrientation(LinearLayout.VERTICAL);
    					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    					tempModelRow.setLayoutParams(param);
    					tempModel.addView(tempModelRow);
    				}
    				
    				UserSignService model = modelList.get(j);
    				
    				View temp = getLayoutInflater().inflate(R.layout.app_user_sign_list_item_model, null);
    				
    				setTextView(R.id.txtServiceName, model.getServiceName(), temp);
    				
    				ImageView tempImg = (ImageView) temp.findViewById(R.id.imgIcon);
    				
    				// Only rows with status 1 get colored icons; every other status uses the gray
    				// set.
    				if (userSign.getStatus() == 1)
    				{
    					tempImg.setImageDrawable(this.getResources().getDrawable(getIcon(model.getServiceType())));
    				}
    				else
    				{
    					tempImg.setImageDrawable(this.getResources().getDrawable(getIconGray(model.getServiceType())));
    				}
    				
    				tempModelRow.addView(temp);
    			}
    			
    		}
    		
    		// Both blocks are hidden first, then exactly one is shown: the org block when
    		// serverType is 1, otherwise the individual block.
    		view.findViewById(R.id.contentOrg).setVisibility(View.GONE);
    		view.findViewById(R.id.contentSportUser).setVisibility(View.GONE);
    		
    		// 服务类型: 1 机构，其他 个人
    		if (userSign.getServerType() == 1)
    		{
    			// 机构
    			view.findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			// 个人
    			view.findViewById(R.id.contentSportUser).setVisibility(View.VISIBLE);
    		}
    		
    		contentList.addView(view);
    	}
    }
    
    /**
     * Maps service types 1 to 5 to colored icons; any other value falls back to the type 5 icon.
     */
    private int getIcon(int serviceType)
	{
		if (serviceType == 1)
		{
			return R.drawable.icon_jianguan_zijintuoguan;
		}
		else if (serviceType == 2)
		{
			return R.drawable.icon_baozhengjinbaozhang;
		}
		else if (serviceType == 3)
		{
			return R.drawable.icon_jianguan_liuxueguanjia;
		}
		else if (serviceType == 4)
		{
			return R.drawable.icon_jianguan_liuxuewu;
		}
		else if (serviceType == 5)
		{
			return R.drawable.icon_jianguan_fuwuweiquan;
		}
		else
		{
			return R.drawable.icon_jianguan_fuwuweiquan;
		}
	}
    
    /**
     * Gray counterpart of getIcon with the same mapping and the same fallback to the type 5 icon.
     */
    private int getIconGray(int serviceType)
	{
		if (serviceType == 1)
		{
			return R.drawable.icon_jianguan_zijintuoguan_gray;
		}
		else if (serviceType == 2)
		{
			return R.drawable.icon_baozhengjinbaozhang_gray;
		}
		else if (serviceType == 3)
		{
			return R.drawable.icon_jianguan_liuxueguanjia_gray;
		}
		else if (serviceType == 4)
		{
			return R.drawable.icon_jianguan_liuxuewu_gray;
		}
		else if (serviceType == 5)
		{
			return R.drawable.icon_jianguan_fuwuweiquan_gray;
		}
		else
		{
			return R.drawable.icon_jianguan_fuwuweiquan_gray;
		}
	}
}
