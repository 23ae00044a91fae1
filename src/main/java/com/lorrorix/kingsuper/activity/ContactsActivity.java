package com.lorrorix.kingsuper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.contacts.AiTaWoView;
import com.lorrorix.kingsuper.activity.contacts.LiaoTianView;
import com.lorrorix.kingsuper.activity.contacts.PingLunView;
import com.lorrorix.kingsuper.activity.contacts.TongZhiView;
import com.lorrorix.kingsuper.activity.contacts.ZanView;
import com.lorrorix.kingsuper.activity.contacts.friend.MyFriendListActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Messages tab of MainActivity: chats, notices, comments, likes and @me in a pager under a row of
 * titles, each title with the number of its unread items.
 */
public class ContactsActivity extends BaseActivity {
    CustViewPager viewPager;
    LinearLayout contentTab;
    List<BaseView> viewList = new ArrayList<>();
    TongZhiView tongZhiView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_contacts_new);
        contentTab = (LinearLayout) findViewById(R.id.contentTab);
        viewPager = (CustViewPager) findViewById(R.id.viewPager);

        // refreshUnReadCount fills the titles by these positions.
        tongZhiView = new TongZhiView(this);
        viewList.add(new LiaoTianView(this).setPageTitle("聊天"));
        viewList.add(tongZhiView.setPageTitle("通知"));
        viewList.add(new PingLunView(this).setPageTitle("评论"));
        viewList.add(new ZanView(this).setPageTitle("赞"));
        viewList.add(new AiTaWoView(this).setPageTitle("@我"));
        addPageTitles(contentTab, viewPager, viewList);
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }
        });
        changeTab(0);
    }

    /**
     * Highlights the title at index. Marking all read is offered on the notices page, the one page
     * that can do it.
     */
    private void changeTab(int index) {
        for (int i = 0; i < contentTab.getChildCount(); i++) {
            TextView txtTitle = getTextView(R.id.txtTitle, contentTab.getChildAt(i));
            txtTitle.setTextColor(i == index ? 0xFF222222 : 0xFF999999);
            txtTitle.setTextSize(i == index ? 17 : 15);
        }
        findViewById(R.id.btnReadAll).setVisibility(viewList.get(index) == tongZhiView ? View.VISIBLE : View.GONE);
    }

    public void readAll(View view) {
        viewList.get(viewPager.getCurrentItem()).setRead();
    }

    public void toFriendList(View view) {
        startActivity(new Intent(this, MyFriendListActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUnReadCount();
    }

    /**
     * Recounts the unread items of every page from the same sources the pages list: the chat
     * client's conversations, and the first page of each server list read in one large page.
     */
    public void refreshUnReadCount() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                int count = 0;
                if (conversations != null) {
                    for (Conversation conversation : conversations) {
                        count += conversation.getUnreadMessageCount();
                    }
                }
                setUnReadCount(0, count);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        String[] limitPage = new String[]{"limit", "page"};
        String[] all = new String[]{"1000000", "1"};
        countUnRead(1, "apiMessage/findMessageByType", "smStatus",
                ToolUtil.createMap(new String[]{"pageSize", "pageNum", "type"}, new String[]{"1000000", "1", "0"}));
        countUnRead(2, "apiMsgDynamic/findMsgDynamicByUserId", "isRead", ToolUtil.createMap(limitPage, all));
        countUnRead(3, "apiMsgZan/findMsgZanByUserId", "isRead", ToolUtil.createMap(limitPage, all));
        countUnRead(4, "apiMsgAt/findMsgAtByUserId", "isRead", ToolUtil.createMap(limitPage, all));
    }

    /**
     * Counts the rows of the list at url whose readKey is "0", asking with the list's own paging
     * parameters.
     */
    private void countUnRead(final int index, String url, final String readKey, Map<String, String> params) {
        params.put("userId", getCurrentUserId());
        HttpUtil.doPost(url, params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (!result.isSuccess() || result.getResultList() == null) return;
                int count = 0;
                for (Map<String, String> map : result.getResultList()) {
                    if ("0".equals(map.get(readKey))) count++;
                }
                setUnReadCount(index, count);
            }
        });
    }

    private void setUnReadCount(final int index, final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView txtCount = getTextView(R.id.txtCount, contentTab.getChildAt(index));
                txtCount.setText(count > 99 ? "99+" : "" + count);
                txtCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        viewList.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        for (BaseView view : viewList) {
            if (view.isCreate) view.onDestroy();
        }
        super.onDestroy();
    }
}
