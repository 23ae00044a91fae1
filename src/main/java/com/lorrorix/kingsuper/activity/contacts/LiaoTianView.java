package com.lorrorix.kingsuper.activity.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.ContactsActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天列表
 */
public class LiaoTianView extends BaseView {
    /**
     * 列表
     */
    CustListView listView;
    /**
     * 适配器
     */
    SimpleAdapter adapter;
    /**
     * 数据
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * 加载更多数据的view
     */
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;

    User user;
    UserInfo userInfo;
    /**
     * Profile maps keyed by user id. getData fills it and the user info provider's fetch adds to
     * it; both the provider and getData read from it before asking the server.
     */
    Map<String, Map<String, String>> userList = new HashMap<>();
    /**
     * Community maps keyed by scNumber, which is also the target id of a group conversation.
     */
    Map<String, Map<String, String>> groupList = new HashMap<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    ContactsActivity baseActivity;

    public LiaoTianView(Context context) {
        super(context);
        // The cast requires a ContactsActivity context. This is the only constructor that sets
        // baseActivity, and onCreate, the adapter and the receiver all use it.
        baseActivity = (ContactsActivity) context;
    }

    public LiaoTianView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LiaoTianView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        LayoutInflater.from(getContext()).inflate(R.layout.contact_liaotian, this);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });


        //显示头像的
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.contact_liaotian_list_render, new String[]{
                "userNickName"}, new int[]{R.id.txtNickName}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View result = super.getView(position, convertView, parent);
                // Rows are recycled, so the red dot is hidden first and shown again only for a
                // positive unread count. Otherwise a reused row would keep the previous row's dot.
                result.findViewById(R.id.imgCircleRed).setVisibility(View.INVISIBLE);
                final Map<String, String> map = dataList.get(position);
                setTextView(R.id.txtDesc, map.get("lastMsg"), result);
                setTextView(R.id.txtCreateTime, map.get("createTime"), result);
                ImageView imgHead = (ImageView) result.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("userImg"), imgHead);
                // A missing or non-numeric unReadCount leaves this at 0, so no dot is shown.
                int unReadCount = 0;
                try {
                    unReadCount = Integer.parseInt(map.get("unReadCount"));
                } catch (Exception e) {

                }
                if (unReadCount > 0) {
                    result.findViewById(R.id.imgCircleRed).setVisibility(View.VISIBLE);
                }
                result.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only group rows from getData carry chatType "group"; for them userId
                        // holds the scNumber, which is the group target id. scId and scNumber
                        // travel to the conversation screen in the bundle.
                        if (map.get("chatType") != null && map.get("chatType").equals("group")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("scId", map.get("scId"));
                            bundle.putString("scNumber", map.get("scNumber"));
                            RongIM.getInstance().startConversation(baseActivity, Conversation.ConversationType.GROUP,
                                    map.get("userId"), map.get("userNickName"), bundle);
                        } else {
                            RongIM.getInstance().startPrivateChat(baseActivity, map.get("userId"), map.get("userNickName"));
                        }
                    }
                });
                return result;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
        // Answers RongIM's profile lookups from userList first, then groupList. On a miss it
        // returns null and fetches in the background.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public io.rong.imlib.model.UserInfo getUserInfo(String s) {
                Map<String, String> map = userList.get(s);
                // Entries without an image fall through, so a cached user with an empty userImg is
                // fetched again on every lookup.
                if (map != null && ToolUtil.stringNotNull(map.get("userImg"))) {
                    Uri uri = Uri.parse(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("userImg"));
                    return new io.rong.imlib.model.UserInfo(map.get("userId"), map.get("userNickName"), uri);
                }
                map = groupList.get(s);
                if (map != null && ToolUtil.stringNotNull(map.get("scLogo"))) {
                    Uri uri = Uri.parse(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("scLogo"));
                    return new io.rong.imlib.model.UserInfo(map.get("scNumber"), map.get("scName"), uri);
                }
                Map<String, String> params = new HashMap<>();
                params.put("toUserId", s);
                // The result comes after null has been returned. It is cached in userList, so the
                // next lookup is answered at the first check. refreshUserInfoCache hands it to
                // RongIM.
                HttpUtil.doPost("apiUser/findUserDetail", params, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult response) {
                        if (response.isSuccess()) {
                            User user = new User(ToolUtil.jsonToMap(response.getMapList().get("user")));
                            userList.put(user.getUserId(), ToolUtil.jsonToMap(response.getMapList().get("user")));
                            Uri uri = Uri.parse(SysConstant.SERVER_URL_SHOW_IMAGE + user.getUserImg());
                            io.rong.imlib.model.UserInfo userInfo = new io.rong.imlib.model.UserInfo(user.getUserId(), user.getUserNickName(), uri);
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                        }
                    }
                });
                return null;
            }
        }, false);
        // Never fetches. An unknown group, or one without a logo, gets the requested id, the name
        // "群组" and no image.
        RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {

            @Override
            public Group getGroupInfo(String s) {
                Map<String, String> map = groupList.get(s);
                if (map != null && ToolUtil.stringNotNull(map.get("scLogo"))) {
                    Uri uri = Uri.parse(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("scLogo"));
                    return new Group(map.get("scNumber"), map.get("scName"), uri);
                }
                return new Group(s, "群组", null);
            }
        }, false);
        RongIM.getInstance().setConversationClickListener(new RongIM.ConversationClickListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, io.rong.imlib.model.UserInfo userInfo, String s) {
                // Returning false leaves the click to RongIM's own handling after the profile page
                // is opened.
                UserDefaultPageActivity.start(baseActivity, userInfo.getUserId());
                return false;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, io.rong.imlib.model.UserInfo userInfo, String s) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });

        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                // Reloads the list so the conversation being sent to moves up with its new last
                // message. The message is returned unchanged, so it is sent as is.
                loadMoreView.refresh();
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                return false;
            }
        });
        //注册消息未读时的广播 获取已读未读-未读时消息通知
        IntentFilter intentFilter = new IntentFilter("RONGIM_MESSAGE_READ");
        // Registered on baseActivity, so onDestroy must unregister on the same activity.
        baseActivity.registerReceiver(receiver, intentFilter);

    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any RONGIM_MESSAGE_READ broadcast reloads the whole list so unread dots follow read
            // state.
            loadMoreView.refresh();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        baseActivity.unregisterReceiver(receiver);


    }

    @Override
    public void notifyDataSet() {
        baseActivity.refreshUnReadCount();
    }

    @Override
    public void onRefresh() {
        // onRefresh may come before onCreate has built loadMoreView.
        if (loadMoreView != null) {
            loadMoreView.refresh();

        }
    }

    List<Conversation> conversationList = null;

    /**
     * Turns RongIM's callback into a blocking call by spinning until a callback assigns the field.
     * Both callbacks assign a non-null list, so an error yields an empty list. It must not run on
     * the thread that delivers the callback, or the wait never ends.
     */
    private List<Conversation> getConversationList() {
        // Cleared first so the wait is for this request's answer, not a list left from an earlier
        // call.
        conversationList = null;
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> cvs) {
                conversationList = cvs;
                if (conversationList == null) {
                    conversationList = new ArrayList<>();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (conversationList == null) {
                    conversationList = new ArrayList<>();
                }
            }
        });
        // 等待回调返回会话列表
        while (conversationList == null) {

        }
        return conversationList;
    }


    /**
     * pageIndex is not used. Every call builds the full list from all conversations, and the data
     * count is set to their number. Example: 7 conversations give 7 rows and a count of 7.
     */
    @Override
    public List getData(int pageIndex) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userId", getCurrentUserId());
            params.put("toUserId", getCurrentUserId());
            // The current user is cached so lookups of the own id need no request.
            userList.put(getCurrentUserId(), getCurrentUser().toMap());
            params.put("pageSize", "1000000");
            params.put("pageNum", "1");
            // pageSize 1000000 on page 1 loads every community in one request, so groupList covers
            // all groups.
            ActionResult resultCommunity = HttpUtil.doPost("apiCommunity/lookMyCommunity", params);
            if (resultCommunity.isSuccess()) {
                for (int i = 0; i < resultCommunity.getResultList().size(); i++) {
                    groupList.put(resultCommunity.getResultList().get(i).get("scNumber"), resultCommunity.getResultList().get(i));
                }
            }
            List<Map<String, String>> resultLisst = new ArrayList<>();
            List<Conversation> conversationList = getConversationList();
            if (conversationList != null && conversationList.size() > 0) {

                loadMoreView.setDataCount(conversationList.size());
                //转换成列表使用的数据
                for (int i = 0; i < conversationList.size(); i++) {
                    Conversation conversation = conversationList.get(i);
                    Map<String, String> map = new HashMap<>();
                    Map<String, String> userOrGroupInfo = null;
                    // For a private chat the other party is the target when the current user sent
                    // the last message, and the sender otherwise. Example: A views a chat where B
                    // wrote last, so A looks up B's id. Group chats always use the target id.
                    if (conversation.getSenderUserId().equals(user.getUserId())) {
                        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                            userOrGroupInfo = groupList.get(conversation.getTargetId());
                        } else {
                            userOrGroupInfo = userList.get(conversation.getTargetId());
                        }
                    } else {
                        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                            userOrGroupInfo = groupList.get(conversation.getTargetId());
                        } else {
                            userOrGroupInfo = userList.get(conversation.getSenderUserId());
                        }
                    }
                    if (userOrGroupInfo != null) {
                        //融云聊天群组
                        if (ToolUtil.stringNotNull(userOrGroupInfo.get("scNumber"))) {
                            // A non-empty scNumber marks community data; its fields are mapped
                            // onto the user columns the adapter shows.
                            map.put("userId", userOrGroupInfo.get("scNumber"));
                            map.put("scId", userOrGroupInfo.get("scId"));
                            map.put("scNumber", userOrGroupInfo.get("scNumber"));
                            map.put("userImg", userOrGroupInfo.get("scLogo"));
                            map.put("userNickName", userOrGroupInfo.get("scName"));
                            map.put("chatType", "group");
                        } else {
                            map.put("userId", userOrGroupInfo.get("userId"));
                            map.put("userImg", userOrGroupInfo.get("userImg"));
                            map.put("userNickName", userOrGroupInfo.get("userNickName"));

                        }
                    } else {
                        // The row map itself is the request body, so toUserId stays in the row.
                        if (conversation.getSenderUserId().equals(user.getUserId())) {
                            map.put("toUserId", conversation.getTargetId());
                        } else {
                            map.put("toUserId", conversation.getSenderUserId());
                        }

                        ActionResult result = HttpUtil.doPost("apiUser/findUserDetail", map);
                        if (result.isSuccess()) {
                            Map<String, String> user = ToolUtil.jsonToMap(result.getMapList().get("user"));
                            if (conversation.getSenderUserId().equals(this.user.getUserId())) {
                                // Cached under the other party's id, so the next reload skips this
                                // request.
                                userList.put(conversation.getTargetId(), user);

                            } else {
                                userList.put(conversation.getSenderUserId(), user);
                            }
                            map.put("userId", user.get("userId"));
                            map.put("userImg", user.get("userImg"));
                            map.put("userNickName", user.get("userNickName"));
                        } else {
                            //查不到这个人时显示发送者名称或匿名
                            map.put("userNickName", ToolUtil.stringIsNull(conversation.getSenderUserName()) ? "匿名用户" : conversation.getSenderUserName());
                            //设置一下id
                            if (conversation.getSenderUserId().equals(getCurrentUserId())) {
                                // With no profile the id still comes from the conversation, so a
                                // tap can open the chat.
                                map.put("userId", conversation.getTargetId());
                            } else {
                                //用户
                                map.put("userId", conversation.getSenderUserId());
                            }
                        }
                    }
                    MessageContent latestMessage = conversation.getLatestMessage();
                    map.put("createTime", ToolUtil.timeToStr(conversation.getSentTime()));
                    // Stored as text; getView parses it back and treats anything unparsable as 0.
                    map.put("unReadCount", conversation.getUnreadMessageCount() + "");
                    if (latestMessage != null) {

                        if (latestMessage instanceof TextMessage) {
                            // Only text, image and voice messages get a lastMsg; other types leave
                            // it absent.
                            map.put("lastMsg", ((TextMessage) latestMessage).getContent());
                        } else if (latestMessage instanceof ImageMessage) {
                            map.put("lastMsg", "[图片]");
                        } else if (latestMessage instanceof VoiceMessage) {
                            map.put("lastMsg", "[语音]");
                        }

                    }
                    resultLisst.add(map);
                }
                return resultLisst;
            } else {
                loadMoreView.setDataCount(0);
                return new ArrayList();
            }
        } catch (Exception e) {
            // Any failure while building the list gives an empty list.
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
