/*
 * Shows a one-page list of products matching the host SelectLabelActivity's search box and returns
 * the tapped row as that activity's result. onCreate builds the list and starts a DataTask;
 * onRefresh starts another once the view exists. Each DataTask posts the query in doInBackground,
 * then onPostExecute swaps the rows into the shared dataList and switches between the list and the
 * no-result panel. Tapping a row copies every field of its map into the result Intent and finishes
 * the activity, so the receiver sees the server's keys plus productTitle.
 */
package com.lorrorix.kingsuper.activity.dynamic.select.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.dynamic.select.SelectLabelActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.view.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductView extends BaseView implements ISearchTextChange {
    SimpleAdapter adapter;
    /**
     * Backing list shared with the adapter; it is only cleared and refilled in place, never
     * reassigned, so the adapter keeps seeing the current rows.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    ListView listView;
    /**
     * Last text from onChange; kept so onCreate can show it if it arrived before the layout
     * existed.
     */
    String text = "";
    SelectLabelActivity baseActivity;

    public ProductView(Context context) {
        super(context);
        baseActivity = (SelectLabelActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_select_label_product_view, this);

        listView = (ListView) findViewById(R.id.listView);
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        // The from/to arrays are empty, so SimpleAdapter binds no fields itself; getView fills
        // every widget by hand from the row map.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.public_select_product_list_render_dynamic, new String[]{
        }, new int[]{}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Final so the click listener below returns this position's row even after the
                // view is recycled for another row.
                final Map map = dataList.get(position);

                setTextView(R.id.txtProductTitle, (String) map.get("title"), view);
                setTextView(R.id.txtOrgName, (String) map.get("userNickName"), view);
                ImageView imgProductLogo = (ImageView) view.findViewById(R.id.imgProductLogo);
                loaderImage.displayImage((String) map.get("logo"), imgProductLogo);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Every key of the row goes into the Intent as a String extra, so the
                        // caller receives the whole server record plus the productTitle copy added
                        // in DataTask.
                        for (Object key : map.keySet()) {
                            intent.putExtra((String) key, (String) map.get(key));
                        }
                        baseActivity.setResult(baseActivity.RESULT_OK, intent);
                        baseActivity.finish();
                    }
                });
                return view;
            }
        };


        listView.setAdapter(adapter);
        // The first load starts here, after the adapter is attached, so onPostExecute always has
        // an adapter to notify.
        new DataTask().execute();
        setTextView(R.id.txtLabel, text);
    }

    @Override
    public void onChange(String text) {
        this.text = text;
        // Before onCreate the txtLabel view is not inflated; the text is only stored and applied
        // at the end of onCreate.
        if (isCreate)
            setTextView(R.id.txtLabel, text);
    }

    /**
     * Same result path as a row tap, for callers that already hold a product map.
     */
    public void submit(Map<String, String> data) {
        Intent intent = new Intent();
        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }
        baseActivity.setResult(baseActivity.RESULT_OK, intent);
        baseActivity.finish();
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        // listView and adapter exist only after onCreate, so a refresh before that is ignored and
        // the first load comes from onCreate.
        if (isCreate)
            new DataTask().execute();
    }


    class DataTask extends AsyncTask {
        /**
         * Each execute uses a new task, so rows never carry over from an earlier load.
         */
        List<Map<String, String>> resultList = new ArrayList<>();

        @Override
        public String doInBackground(String[] params) {
            try {
                Map<String, String> data = new HashMap<>();
                data.put("limit", SysConstant.PAGE_LIMIT);
                data.put("page", "1");
                data.put("userId", getCurrentUserId());
                // Only page "1" with PAGE_LIMIT rows is requested, filtered by the search box text
                // read when the task runs.
                data.put("searchName", baseActivity.txtSearch.getText().toString());
                ActionResult res = HttpUtil.doPost("apiProduct/findProductByMore", data);
                if (res.isSuccess()) {
                    for (Map<String, String> map : res.getResultList()) {
                        // Copies title under productTitle, the key
                        // DealImagePagerView.onActivityResult checks before userId, so a product
                        // row that also carries userId still becomes a product tag.
                        map.put("productTitle", map.get("title"));
                    }
                    resultList.addAll(res.getResultList());
                    return "success";
                }
                return res.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                return "获取好友信息失败";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs for failures too: on an error resultList is empty, so the list is emptied and
            // only a toast is shown, with visibility left as it was.
            dataList.clear();
            dataList.addAll(resultList);
            adapter.notifyDataSetChanged();
            // "success" is the sentinel from doInBackground; any other string is a message to
            // show.
            if (s.equals("success")) {
                if (dataList != null && dataList.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    findViewById(R.id.contentNoResult).setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            } else {
                showToast(s);
            }
        }
    }
}
