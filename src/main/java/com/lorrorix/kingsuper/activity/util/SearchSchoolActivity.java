/*
 * Filters a school list as the user types and returns the picked entry as intent extras. The
 * caller supplies the data through the static tempList before starting. tempList is cleared when
 * an entry is picked, when finish(View) runs and in onDestroy. Each text change rebuilds dataList
 * from tempList and refreshes the adapter, which binds "schoolName" into txtDesc.
 */
package com.lorrorix.kingsuper.activity.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.util.AsyncLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchSchoolActivity extends BaseActivity {
    public static final int RESULT_CODE_SELECT_OK = 122345248;
    /**
     * Static input shared with the caller. It must be filled before this activity starts, because
     * onCreate copies it only once.
     */
    public static List<Map<String, String>> tempList = new ArrayList<>();


    @Override
    protected void onDestroy() {
        super.onDestroy();
        tempList.clear();
    }

    @Override
    public void finish(View view) {
        tempList.clear();
        hideInput(txtSeachTxt);
        super.finish(view);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_search_school_list);
        txtSeachTxt = (EditText) findViewById(R.id.txtSeachTxt);
        txtSeachTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows every entry. Otherwise the match is a case-sensitive substring
                // test on "schoolName", and entries without that key are skipped. For example,
                // "Hill" matches "North Hill School" but not "north hill".
                dataList.clear();
                if (txtSeachTxt.getText().toString().length() > 0) {
                    for (int i = 0; i < tempList.size(); i++) {
                        Map<String, String> map = tempList.get(i);
                        if (map.get("schoolName") != null) {
                            if (map.get("schoolName").contains(txtSeachTxt.getText().toString())) {
                                dataList.add(map);
                            }
                        }
                    }
                } else {
                    dataList.addAll(tempList);
                }
                // The no-result view is visible exactly when the filtered list is empty.
                if (dataList.size() > 0) {
                    findViewById(R.id.contentNoResult).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Opens the keyboard after a 500 ms delay, once the layout has had time to come up.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showInput(txtSeachTxt);
            }
        }.sendEmptyMessageDelayed(0, 500);
        // Starts with the unfiltered list, the same state as empty search text.
        dataList.addAll(tempList);
        listView = (ListView) findViewById(R.id.listView);
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        adapter = new SimpleAdapter(this,
                dataList,
                R.layout.public_select_base_info_list_render,
                new String[]{"schoolName"},
                new int[]{R.id.txtDesc}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View currentView = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);
                currentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every key of the picked map becomes a string extra on the result intent.
                        Iterator<String> keys = map.keySet().iterator();
                        Intent intent = new Intent();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            intent.putExtra(key, map.get(key));
                        }
                        // The shared list is cleared before finishing so that stale data is not
                        // shown on the next launch.
                        tempList.clear();
                        setResult(RESULT_CODE_SELECT_OK, intent);
                        hideInput(txtSeachTxt);
                        finish();
                    }
                });
                return currentView;
            }
        };
        listView.setAdapter(adapter);
    }

    List<Map<String, String>> dataList = new ArrayList<>();
    EditText txtSeachTxt;
    ListView listView;
    SimpleAdapter adapter;
    AsyncLoader loader = null;
}
