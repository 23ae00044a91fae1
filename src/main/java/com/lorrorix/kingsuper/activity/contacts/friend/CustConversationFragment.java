/*
 * Provides a RongIM conversation fragment that supplies its own message list adapter in place of
 * the stock one. The adapter changes no behaviour yet, since each override hands the work to
 * MessageListAdapter.
 */
package com.lorrorix.kingsuper.activity.contacts.friend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;

public class CustConversationFragment extends ConversationFragment {

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        // A new adapter is built on each call, tied to the context that is passed in.
        CustMessageListAdapter adapter = new CustMessageListAdapter(context);
        return adapter;
    }

    class CustMessageListAdapter extends MessageListAdapter{

        /**
         * 构造方法。
         *  @param context 上下文。
         */
        public CustMessageListAdapter(Context context) {
            super(context);
        }

        /**
         * Both newView and bindView only call the parent, so rows are built and bound exactly as
         * in MessageListAdapter; these are the hooks for changing row rendering.
         */
        @Override
        protected View newView(final Context context, int position, ViewGroup group) {
            return super.newView(context, position, group);
        }
        @Override
        protected void bindView(View v, int position, UIMessage data) {
            super.bindView(v, position, data);
        }
    }
}
