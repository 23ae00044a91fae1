package com.lorrorix.kingsuper.activity.dynamic.view;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The content field of the publish screen. It holds @mentions, each marked with the mentioned
 * user's id; a mention that is partly deleted goes away whole, and getUserIdString lists the ids
 * of those left. The back listener hears the back key pressed while the field has the keyboard.
 */
public class MsgEditText extends EditText {

    private static final int MENTION_COLOR = 0xFF3F7BD0;

    private BackListener backListener;

    public interface BackListener {
        void back(TextView v);
    }

    private static class AtSpan extends ForegroundColorSpan {
        final String text, userId;

        AtSpan(int color, String text, String userId) {
            super(color);
            this.text = text;
            this.userId = userId;
        }
    }

    public MsgEditText(Context context) {
        this(context, null);
    }

    public MsgEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                for (AtSpan span : s.getSpans(0, s.length(), AtSpan.class)) {
                    int start = s.getSpanStart(span), end = s.getSpanEnd(span);
                    // start is -1 for a span already removed by the delete below, which runs this again.
                    if (start >= 0 && !s.subSequence(start, end).toString().equals(span.text)) {
                        s.removeSpan(span);
                        s.delete(start, end);
                    }
                }
            }
        });
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
            backListener.back(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Puts prefix and name, then a space, at the cursor, as a mention of userId.
     */
    public void addAtSpan(String prefix, String name, String userId) {
        String text = prefix + name;
        SpannableString mention = new SpannableString(text + " ");
        mention.setSpan(new AtSpan(MENTION_COLOR, text, userId), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getText().insert(Math.max(getSelectionStart(), 0), mention);
    }

    /**
     * The ids of the mentions in the text, each once, joined by commas; "" when there are none.
     */
    public String getUserIdString() {
        Editable text = getText();
        AtSpan[] spans = text.getSpans(0, text.length(), AtSpan.class);
        StringBuilder ids = new StringBuilder();
        for (AtSpan span : spans) {
            if (!("," + ids + ",").contains("," + span.userId + ",")) {
                ids.append(ids.length() > 0 ? "," : "").append(span.userId);
            }
        }
        return ids.toString();
    }
}
