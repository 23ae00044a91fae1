/*
 * Stand-in for the Rong IM SDK (io.rong), which no registry serves: the conversation screen. It
 * reads the conversation from its activity's rong:// URI (see RongIM), lists the messages kept for
 * it (marking them read) and sends the text typed below them.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.Locale;

public class ConversationFragment extends Fragment {
    private MessageListAdapter adapter;
    private Conversation.ConversationType type;
    private String targetId;

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Uri uri = getActivity().getIntent().getData();
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT));
        targetId = uri.getQueryParameter("targetId");
        adapter = onResolveAdapter(context);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // The input bar in this stub is a plain text field with a send button that sends only text
        // messages. Rong's conversation screen instead uses a fuller input bar that also offers
        // voice input, emoji and plugins such as images.
        final EditText input = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (text.trim().length() > 0) {
                RongIM.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(text)));
                input.setText("");
                refresh();
            }
        });
        LinearLayout bar = new LinearLayout(context);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        adapter.setMessages(RongIMClient.getInstance().getHistoryMessages(type, targetId));
    }
}
