/*
 * Collects an optional topic title and location for a long-graphic post, then opens the preview
 * screen. The extras this screen was started with are read once into data; submit adds "address"
 * and "topicTitle" to that map and copies every entry into the preview intent. All three child
 * screens are started with request code 100, so onActivityResult tells them apart by result code
 * alone. A release-success result from the preview is passed back to this screen's caller, and
 * then this screen closes.
 */
package com.lorrorix.kingsuper.activity.longGraphic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.util.SelectLocationActivity;
import com.lorrorix.kingsuper.activity.util.SelectTopicTitleActivity;
import com.lorrorix.kingsuper.model.sys.LocationInfo;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.Map;

public class LongGraphicSelectActivity extends BaseActivity {

    /**
     * Stays null until a topic is picked; submit checks for null and sends an empty title in that
     * case.
     */
    Map<String, String> topicTitle = null;
    Map<String, String> data = null;

    /**
     * 页面初始化
     *
     * @param savedInstanceState 参数
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for submit, which adds its own keys to this map and forwards all of it to the
        // preview.
        data = this.getIntentData();
        setContentView(R.layout.long_graphic_select);
    }

    public void selectLocation(View v) {
        Intent intent = new Intent(this, SelectLocationActivity.class);
        // Coordinates are sent only after a location has been chosen, so the picker can start from
        // the earlier choice.
        if (locationInfo != null) {
            intent.putExtra("lat", locationInfo.getLat());
            intent.putExtra("lng", locationInfo.getLng());
        }
        startActivityForResult(intent, 100);
    }

    public void selectTopicTitle(View v) {
        startActivityForResult(new Intent(this, SelectTopicTitleActivity.class), 100);
    }

    public void selectJiGou(View v) {
        showToast("暂未开放");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch depends on resultCode alone, so the three result constants must differ from
        // each other.
        if (resultCode == SelectTopicTitleActivity.RESULT_CODE_SELECT_OK) {
            topicTitle = this.getIntentData(data);
            setTextView(R.id.txtTopicTitle, topicTitle.get("topicTitle"));
        } else if (resultCode == SelectLocationActivity.RESULT_CODE_SELECT_OK) {
            // This data is the returned Intent parameter, which hides the data field.
            String title = data.getStringExtra("title");
            if (ToolUtil.stringIsNull(title)) {
                // An empty title clears any earlier locationInfo, so submit sends no address.
                locationInfo = null;
                setTextView(R.id.txtLocation, "不显示位置");
            } else {
                locationInfo = new LocationInfo(this.getIntentData(data));
                setTextView(R.id.txtLocation, locationInfo.getPoiName());
            }
        } else if (resultCode == LongGraphicPreviewActivity.RESULT_CODE_RELEASE_SUCCESS) {
            // The preview's result and extras are handed on to the screen that opened this one.
            this.setResult(resultCode, data);
            this.finish();
        }
    }

    public void submit(View v) {
        // When a piece is missing it is sent as an empty string, so both keys are always present
        // in the preview extras.
        if (locationInfo != null && ToolUtil.stringNotNull(locationInfo.getPoiName())) {
            this.data.put("address", locationInfo.getPoiName());
        } else {
            this.data.put("address", "");
        }
        if (topicTitle != null && ToolUtil.stringNotNull(topicTitle.get("topicTitle"))) {
            this.data.put("topicTitle", topicTitle.get("topicTitle"));
        } else {
            this.data.put("topicTitle", "");
        }
        Intent intent = new Intent(this, LongGraphicPreviewActivity.class);
        // Each entry goes in as a String extra under the same key.
        for (String key : this.data.keySet()) {
            intent.putExtra(key, this.data.get(key));
        }
        startActivityForResult(intent, 100);
    }


}
