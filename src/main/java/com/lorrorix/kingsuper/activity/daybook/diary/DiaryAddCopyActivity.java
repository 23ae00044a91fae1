/*
 * Builds a diary editor in which picked images are embedded inline in the text field as image
 * spans, each made by parsing an img tag with an image getter. Picking is capped so no more than
 * six images go into imageList overall. On submit, the text is converted to HTML and the image
 * sources are read from the builder's internal span array by reflection. Both are then shown
 * together in a tip dialog. The image picker's shared static selection set is cleared on creation
 * so the picker starts empty.
 */
package com.lorrorix.kingsuper.activity.daybook.diary;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.OnImageSelectListener;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.txt.HtmlImageGetterForDiary;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class DiaryAddCopyActivity extends BaseActivity {
    EditText txtValue;
    ScrollView scrollView;
    List<String> imageList = new ArrayList<>();
    SpannableStringBuilder builder = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure while clearing is swallowed so the layout is still built.
            ImageSelectorActivity2.mSelectImageStatic.clear();
        } catch (Exception ex) {
        }
        setContentView(R.layout.day_book_diary_add_copy);
        scrollView = findViewById(R.id.scrollView);
        txtValue = findViewById(R.id.txtValue);

        txtValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("", "");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("", "");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void selectVideo(View view) {

    }

    public void selectSmile(View view) {

    }

    public void selectImage(View view) {
        // The cap is the room left out of six: with four images already added the picker allows
        // two more, and with six it allows zero.
        showSelectImage2(6 - imageList.size(), new OnImageSelectListener() {
            @Override
            public void onSelect(String[] array) {
                for (int i = 0; i < array.length; i++) {
                    addImageToTextView(array[i]);
                }
                // Each batch is added to the list, so the next cap counts every image picked.
                imageList.addAll(ToolUtil.arrayToList(array));
            }
        });
    }

    private void addImageToTextView(String path) {
        String imageTag = "<img src='" + path + "'/>";
        // Works on the field's own Editable, which must be a SpannableStringBuilder for the cast
        // to hold; start marks where the new image text begins.
        builder = (SpannableStringBuilder) txtValue.getText();
        int start = builder.length();
        // 响应事件
        txtValue.setMovementMethod(LinkMovementMethod.getInstance());
        // 加载 Html标签中的图片,使用图片加载器
        Spanned image = Html.fromHtml(imageTag, new HtmlImageGetterForDiary(this.txtValue.getContext(), txtValue), null);
        builder.append(image);
        // The clickable span covers exactly the appended image: on text of length 10 it runs from
        // 10 to 11, and the exclusive flags stop it from growing when text is typed at either
        // edge.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 显示
        txtValue.setText(builder);
    }

    public void submit(View view) {
        try {
            builder = (SpannableStringBuilder) txtValue.getText();
            String html = Html.toHtml(builder);


            // mSpans is a private field of SpannableStringBuilder; its array can hold null slots,
            // which fail the instanceof test and are skipped.
            Field field = builder.getClass().getDeclaredField("mSpans");
            field.setAccessible(true);
            Object[] obj = (Object[]) field.get(builder);
            String imgList = "";
            if (obj != null && obj.length > 0) {
                for (int i = 0; i < obj.length; i++) {
                    if (obj[i] instanceof ImageSpan) {
                        ImageSpan imageSpan = (ImageSpan) obj[i];
                        // Each image source goes on its own line, in the order the spans sit in
                        // the internal array.
                        imgList += imageSpan.getSource() + "\r\n";
                    }
                }
            }

            // toHtml escapes non-ASCII characters as numeric entities, so unescaping restores
            // readable text before the HTML and the image list are shown together.
            showDialogTip("", StringEscapeUtils.unescapeHtml4(html) + "\r\n" + imgList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
