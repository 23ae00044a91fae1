/*
 * Stand-in for the Rong IM SDK (io.rong), which no registry serves: the rows of the conversation
 * screen, one a message: the sender's name (tapping it is a portrait click) over the text, the
 * signed-in user's own messages on the right.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UIMessage> list = new ArrayList<>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(List<Message> messages) {
        list.clear();
        for (Message message : messages) {
            list.add(new UIMessage(message));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(context, position, parent);
        bindView(view, position, list.get(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.addView(new TextView(context));
        row.addView(new TextView(context));
        return row;
    }

    /**
     * Rows in this stub show only the sender's name and the text, with no portrait, and tapping
     * the name stands in for a portrait click. Long presses never reach onUserPortraitLongClick or
     * onMessageLongClick here. Rong's kit, by contrast, draws each message kind with the sender's
     * portrait and reports long clicks to that listener.
     */
    protected void bindView(View v, int position, UIMessage data) {
        final Message message = data.getMessage();
        LinearLayout row = (LinearLayout) v;
        row.setGravity(RongIMClient.getInstance().getCurrentUserId().equals(message.getSenderUserId()) ? Gravity.END : Gravity.START);
        final UserInfo sender = RongIM.getInstance().getUserInfo(message.getSenderUserId());
        TextView name = (TextView) row.getChildAt(0);
        name.setText(sender == null || sender.getName() == null ? message.getSenderUserId() : sender.getName());
        name.setOnClickListener(view -> {
            RongIM.ConversationClickListener listener = RongIM.getInstance().getConversationClickListener();
            if (listener != null && sender != null) {
                listener.onUserPortraitClick(context, message.getConversationType(), sender, message.getTargetId());
            }
        });
        TextView text = (TextView) row.getChildAt(1);
        text.setText(RongIM.contentText(message.getContent()));
        text.setOnClickListener(view -> {
            RongIM.ConversationClickListener listener = RongIM.getInstance().getConversationClickListener();
            if (listener != null) {
                listener.onMessageClick(context, view, message);
            }
        });
    }
}
