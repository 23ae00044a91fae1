/*
 * Creates a new community from a name, a type, a description and a logo image. The type comes
 * either from a bottom menu built from the server's type list, or as a result from
 * SelectCommunityTypeActivity; both paths set stId. submit checks the fields before starting
 * SubmitTask. SubmitTask uploads the logo first and then posts the community with the returned
 * logo name. On success it refreshes the RongIM group cache with the new community's number, name
 * and logo URI.
 */
package com.lorrorix.kingsuper.activity.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.OnImageSelectListener;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lorrorix.kingsuper.activity.util.SelectCommunityTypeActivity;

public class CommunityAddActivity extends BaseActivity {
    ImageView imgLogo;
    AsyncLoader loader = null;
    /**
     * stId and logoPath start empty, so submit rejects the form until a type and a logo have been
     * chosen.
     */
    String stId = "", logoPath = "";
    TextView txtCommunityType;
    EditText txtCommunityName, txtDesc;
    public final static int RESULT_CODE_ADD_SUCCESS = 398222;
    /**
     * typeList is kept from the last type request so the menu callback can map the chosen position
     * back to its stId.
     */
    List<Map<String, String>> typeList = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_add);
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);

        imgLogo = findViewById(R.id.imgLogo);
        txtCommunityType = findViewById(R.id.txtCommunityType);
        txtCommunityName = findViewById(R.id.txtCommunityName);
        txtDesc = findViewById(R.id.txtDesc);
    }

    public void selectType(View view) {
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", "1");
        map.put("pageSize", "99999");
        // Fetches the first page of community types each time the type row is tapped; the result
        // arrives through the listener.
        HttpUtil.doPost("apiType/findCommunityType", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    typeList = result.getResultList();
                    // types is filled in the same order as typeList, so a menu position indexes
                    // both lists alike.
                    String[] types = new String[typeList.size()];
                    for (int i = 0; i < typeList.size(); i++) {
                        types[i] = typeList.get(i).get("stName");
                    }

                    showBottomMenu(types, new OnMenuSelectListener() {
                        @Override
                        public void onSelect(int position, String text) {
                            stId = typeList.get(position).get("stId");
                            setTextView(R.id.txtCommunityType, typeList.get(position).get("stName"));
                        }
                    });
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    public void selectLogo(View view) {
        showSelectImage(true, new OnImageSelectListener() {
            @Override
            public void onSelect(String imagePath) {
                // The logo view is shown only once a file has been picked; logoPath keeps the
                // local path for the upload.
                imgLogo.setVisibility(View.VISIBLE);
                logoPath = imagePath;
                loader.displayImageWithFile(imagePath, imgLogo);
            }
        });
    }

    public void submit(View view) {
        // Checks run in this order: name, type, description, logo. The first missing one shows its
        // toast and stops the submit.
        if (ToolUtil.stringIsNull(txtCommunityName.getText().toString())) {
            showToast("请输入社群名称");
            return;
        }
        if (ToolUtil.stringIsNull(stId)) {
            showToast("请输入社群类型");
            return;
        }
        if (ToolUtil.stringIsNull(txtDesc.getText().toString())) {
            showToast("请输入社群介绍");
            return;
        }
        if (ToolUtil.stringIsNull(logoPath)) {
            showToast("请选择社群LOGO");
            return;
        }

        SubmitTask task = new SubmitTask();
        showWaitTranslate("正在创建社群...");
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A second way to set the type, through the result from SelectCommunityTypeActivity; it
        // sets the same stId and label as the menu.
        if (resultCode == SelectCommunityTypeActivity.RESULT_CODE_SELECT_OK) {
            stId = data.getStringExtra("stId");
            setTextView(R.id.txtCommunityType, data.getStringExtra("stName"));
        }
    }

    class SubmitTask extends AsyncTask {
        @Override
        public String doInBackground(String[] strings) {
            try {
                Map<String, String> hashMap = new HashMap<>();

                Map<String, Object> fileMap = new HashMap<>();
                fileMap.put("file", new File(logoPath));
                // The logo must upload first, because the community request needs the stored name
                // the upload returns.
                ActionResult result = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", fileMap);
                if (!result.isSuccess()) {
                    return result.getMessage();
                } else {
                    String logo = result.getMapList().get("url");
                    hashMap.put("scLogo", logo);
                    // 图片保存成功，进行社群保存操作
                    hashMap.put("userId", getCurrentUserId());
                    hashMap.put("scName", txtCommunityName.getText().toString());
                    hashMap.put("scType", stId);
                    hashMap.put("scDesc", txtDesc.getText().toString());
                    ActionResult actionResult = HttpUtil.doPost("apiCommunity/createCommunity", hashMap);
                    if (actionResult.isSuccess()) {
                        // 刷新融云群组信息缓存
                        Uri uri = Uri.parse(SysConstant.SERVER_URL_SHOW_IMAGE + logo);
                        // The group id is the scNumber returned by the create request.
                        RongIM.getInstance().refreshGroupInfoCache(new Group(actionResult.getMapList().get("scNumber"), txtCommunityName.getText().toString(), uri));
                        return "success";
                    } else {
                        return actionResult.getMessage();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when an exception was thrown, because every other branch has already
            // returned.
            return "保存失败";
        }

        @Override
        protected void onPostExecute(String result) {
            hideWait();
            if (result.equals("success")) {
                showToast("社群添加成功");
                setResult(CommunityAddActivity.RESULT_CODE_ADD_SUCCESS);
                finish();
            } else {
                showToast(result);
            }
        }
    }
}
