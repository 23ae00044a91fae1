/*
 * Lists the current user's friends whose nickname contains the search box text, and returns the
 * tapped friend to the calling activity as intent extras. DataTask fetches the friend list from
 * apiFriend/findFriendByUserId once and caches it in list. Later runs only filter that cache.
 * onPostExecute swaps the filtered rows into dataList, which backs the adapter. onCreate and each
 * onRefresh after creation start a new DataTask.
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
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.view.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AtFriendView extends BaseView implements ISearchTextChange {
    ListView listView;
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    SimpleAdapter adapter;
    AsyncLoader loader;

    public AtFriendView(Context context) {
        super(context);
        // The cast requires a SelectLabelActivity context; any other context throws
        // ClassCastException.
        baseActivity = (SelectLabelActivity) context;
    }

    SelectLabelActivity baseActivity;
    String text = "";

    @Override
    public void onCreate() {
        super.onCreate();

        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_select_label_at_friend_view, this);
        loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);

        listView = (ListView) findViewById(R.id.listView);

        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.dynamic_select_label_at_friend_view_item,
                new String[] {}, new int[] {}) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                view = super.getView(position, view, parent);
                // Captured when the row is bound, so the click submits the map at this position at
                // that time.
                Map map = dataList.get(position);

                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
                loader.displayImage((String) map.get("userImg"), imgHead);
                setTextView(R.id.txtNickName, (String) map.get("userNickName"), view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submit(map);
                    }
                });
                return view;
            }
        };
        listView.setAdapter(adapter);
        new DataTask().execute();
        // Shows text that onChange may have stored before creation.
        setTextView(R.id.txtLabel, text);
    }

    @Override
    public void onChange(String text) {
        this.text = text;
        if (isCreate) {
            setTextView(R.id.txtLabel, text);
        }
    }

    /**
     * Copies every map entry into the result intent, then finishes the activity with RESULT_OK.
     */
    public void submit(Map<String, String> map) {
        Iterator it = map.keySet().iterator();
        Intent intent = new Intent();
        while (it.hasNext()) {
            String key = (String) it.next();
            intent.putExtra(key, map.get(key));
        }
        baseActivity.setResult(baseActivity.RESULT_OK, intent);
        baseActivity.finish();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (isCreate) {
            new DataTask().execute();
        }
    }

    /**
     * Whole friend list from the first successful request; once it has rows, searches filter it
     * without a network call, so it is never fetched again.
     */
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    class DataTask extends AsyncTask {
        /**
         * Rows are gathered here and only copied into dataList in onPostExecute.
         */
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();

        @Override
        public String doInBackground(String... strings) {
            try {
                if (list != null && list.size() > 0) {
                    found.addAll(getSearchList(list));
                    return "success";
                }
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("userId", getCurrentUserId());
                // Both userId and toUserId are the current user.
                parameter.put("toUserId", getCurrentUserId());
                ActionResult result = HttpUtil.doPost("apiFriend/findFriendByUserId", parameter);
                if (result.isSuccess()) {
                    list = result.getResultList();
                    found.addAll(getSearchList(list));
                    return "success";
                } else {
                    return result.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a row without userNickName during filtering, becomes a
                // fixed failure message shown as a toast.
                return "获取好友信息失败";
            }
        }

        /**
         * Keeps rows whose userNickName contains the search text; empty text keeps every row,
         * since contains of an empty string is true.
         */
        private List<Map<String, String>> getSearchList(List<Map<String, String>> list) {
            List<Map<String, String>> listNew = new ArrayList<Map<String, String>>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("userNickName").contains(baseActivity.txtSearch.getText().toString())){
                    listNew.add(list.get(i));
                }
            }
            return listNew;
        }

        @Override
        protected void onPostExecute(String result) {
            // dataList is refilled even on failure, so a failed request leaves it holding only
            // what was found before the error, usually nothing.
            dataList.clear();
            dataList.addAll(found);
            if (result.equals("success")) {
                // dataList was refilled above, so the adapter must be told even when nothing matched
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
                showToast(result);
            }
        }
    }
}
