package com.lorrorix.kingsuper.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleAddActivity;
import com.lorrorix.kingsuper.activity.common.BaseTabActivity;
import com.lorrorix.kingsuper.activity.daybook.DayBookManagerActivity;
import com.lorrorix.kingsuper.activity.dynamic.AddDynamicActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicAddActivity;
import com.lorrorix.kingsuper.activity.market.AddMarketActivity;
import com.lorrorix.kingsuper.activity.treeHole.AddTreeHoleActivity;

import io.rong.imlib.RongIMClient;

/**
 * The main screen after login: a tab host whose pages are activities (home, services, sign-in,
 * messages, mine), a bottom bar that switches them, and the add menu that the pages open through
 * showAdd. "MainActivity.SYSTEM_ALERT" broadcasts show their "error" text. Opening it signs the
 * user in to the chat client.
 */
public class MainActivity extends BaseTabActivity {

	private static final Class[] TAB_PAGES = {DefaultPageActivityNew.class, OrgActivity.class,
			UserSignActivity.class, ContactsActivity.class, Mine2Activity.class};
	private static final String[] ADD_NAMES = {"发动态", "写文章", "长图文", "写日记", "树洞", "发闲置"};
	private static final Class[] ADD_PAGES = {AddDynamicActivity.class, ArticleAddActivity.class,
			LongGraphicAddActivity.class, DayBookManagerActivity.class, AddTreeHoleActivity.class,
			AddMarketActivity.class};

	TabHost tabHost;
	LinearLayout tabBar;

	BroadcastReceiver alertReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showDialogTip("提示", intent.getStringExtra("error"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_main);
		tabHost = getTabHost();
		for (int i = 0; i < TAB_PAGES.length; i++) {
			tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator("" + i)
					.setContent(new Intent(this, TAB_PAGES[i])));
		}
		tabBar = (LinearLayout) findViewById(R.id.tabBar);
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			final int index = i;
			tabBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTab(index);
				}
			});
		}
		setTab(0);
		// Signs the logged-in user in to the chat client, so messages carry their id.
		RongIMClient.connect(getCurrentUserId(), null);
		registerReceiver(alertReceiver, new IntentFilter("MainActivity.SYSTEM_ALERT"));
	}

	/**
	 * Shows page index and marks its button in the bottom bar.
	 */
	public void setTab(int index) {
		tabHost.setCurrentTab(index);
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			TextView button = (TextView) tabBar.getChildAt(i);
			button.setSelected(i == index);
			button.setTextColor(getResources().getColor(i == index ? R.color.tab_selected : R.color.tab_normal));
		}
	}

	/**
	 * The add menu: each entry opens the screen that publishes it.
	 */
	public void showAdd(View v) {
		new AlertDialog.Builder(this).setItems(ADD_NAMES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(MainActivity.this, ADD_PAGES[which]));
			}
		}).show();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(alertReceiver);
		super.onDestroy();
	}
}
