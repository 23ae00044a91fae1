/*
 * Shows the current user's communities as a list grouped under letter headings, with a side letter
 * bar for jumping between groups. DataTask fetches all communities in one request, groups them by
 * the upper-cased first letter of the pinyin initials of scName into A–Z and "#" buckets, and
 * flattens them in that order. Each bucket starts with a header row whose map holds only "prefix".
 * The adapter shows header rows as letter labels and other rows as community items; tapping an
 * item opens a RongIM group conversation. dataList is the single list shared by the adapter, the
 * letter bar and the task.
 */
package com.lorrorix.kingsuper.activity.contacts.friend;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.IData;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.navRight.RightCharacterListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

public class MyCommunityListView extends BaseView implements IData {

    /**
     * Set only by the one-argument constructor, which casts the context and so requires a
     * MyFriendListActivity; the loader and adapter in onCreate use it.
     */
    MyFriendListActivity baseActivity;

    ListView listView;
    AsyncLoader loader;
    SimpleAdapter adapter;
    /**
     * Rows are replaced only in onPostExecute, followed by notifyDataSetChanged, so the adapter
     * and the letter search both see the same list.
     */
    List<Map<String, String>> dataList = new ArrayList();
    private RightCharacterListView letterListView;
    String[] letters = new String[]{"","A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L","M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Built in onCreate before DataTask starts; getSortList uses it to check whether a prefix is a
     * known letter.
     */
    List<String> bList = null;

    public MyCommunityListView(Context context) {
        super(context);
        baseActivity = (MyFriendListActivity) context;
    }

    public MyCommunityListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCommunityListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LayoutInflater.from(getContext()).inflate(R.layout.contact_friend_list_user, this);
        // R.drawable.user_head_normal is passed in and used as the loader's placeholder image for
        // community logos.
        loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);

        bList = ToolUtil.arrayToList(letters);

        letterListView = (RightCharacterListView) this.findViewById(R.id.rightCharacterListView);
        letterListView.setData(letters);
        letterListView.setOnTouchingLetterChangedListener((TextView) findViewById(R.id.txtNavTip), new RightCharacterListView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Only header rows carry "prefix", so the search stops at the first matching
                // header and scrolls to it; a letter with no group leaves the list where it is.
                for (int i = 0; i < dataList.size(); i++) {
                    String prefix = dataList.get(i).get("prefix");
                    if (ToolUtil.stringNotNull(prefix)) {
                        if (prefix.equals(s)) {
                            listView.setSelection(i);
                            break;
                        }
                    }
                }
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.contact_friend_list_render,
                new String[]{"prefix", "scName", "schoolName"},
                new int[]{R.id.txtTemp, R.id.txtNickName, R.id.txtSchoolName}
        ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Views are recycled, so every optional part is hidden first and then shown again
                // for the row type, which stops a reused view from keeping another row's state.
                view.findViewById(R.id.split).setVisibility(View.GONE);

                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
                view.findViewById(R.id.content).setVisibility(View.GONE);
                view.findViewById(R.id.txtTemp).setVisibility(View.GONE);

                final Map<String, String> data = dataList.get(position);
                if (ToolUtil.stringNotNull(data.get("prefix"))) {
                    view.findViewById(R.id.txtTemp).setVisibility(View.VISIBLE);
                } else {
                    try{
                        // The divider shows only when the next row is also an item. For rows [A
                        // header, item1, item2, B header], item1 gets a divider and item2 does
                        // not. On the last row, get(position+1) throws and the catch leaves it
                        // hidden.
                        if(ToolUtil.stringIsNull(dataList.get(position+1).get("prefix"))){
                            view.findViewById(R.id.split).setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
                    }

                    view.findViewById(R.id.content).setVisibility(View.VISIBLE);

                    loader.displayImage(data.get("scLogo"), imgHead);
                    view.findViewById(R.id.content).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Bundle bundle = new Bundle();
                            bundle.putString("scId", data.get("scId"));
                            // These keys match the extras that ConversationActivity reads with
                            // getStringExtra.
                            bundle.putString("scNumber", data.get("scNumber"));

                            //社群聊天
                            RongIM.getInstance().startConversation(baseActivity, Conversation.ConversationType.GROUP, data.get("scNumber"), data.get("scName"), bundle);
                        }
                    });
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        new DataTask().execute();
    }

    class DataTask extends AsyncTask {
        /**
         * Filled in doInBackground and copied into dataList in onPostExecute, so the shared list
         * is never changed while a load is running.
         */
        List<Map<String, String>> loadedList = new ArrayList<>();

        @Override
        public String doInBackground(String[] params) {
            try {
                // Cleared first, so a failed run leaves it empty and onPostExecute then empties
                // the visible list.
                loadedList.clear();

                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", getCurrentUserId());
                // A huge page size with page 1 asks for every community in a single response.
                map.put("pageSize", "1000000");
                map.put("pageNum", "1");
                ActionResult result = HttpUtil.doPost("apiCommunity/lookMyCommunity", map);
                if (result.isSuccess()) {
                    List<Map<String, String>> list = result.getResultList();

                    List<Map<String, String>> sList=getSortList(list);
                    loadedList.addAll(sList);

                    return "success";
                } else {
                    return result.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including one from sorting or pinyin conversion, is turned into
                // this fixed message, which becomes the failure text.
                return "获取好友信息失败";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dataList.clear();
            dataList.addAll(loadedList);
            // "success" works as a marker; any other string is an error message, shown both in
            // txtDesc and as a toast.
            if (result.equals("success")) {
                if (dataList.size() > 0) {
                    //找到数据
                    findViewById(R.id.contentNoResult).setVisibility(View.GONE);
                } else {
                    //未找到
                    findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtDesc, "没有获取到社群信息");
                }
            } else {
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
                setTextView(R.id.txtDesc, result);
                showToast(result);
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * Each bucket keeps the server's order, and buckets follow A–Z then "#". For example, "abc
         * club" gets prefix "A" and "9 club" goes under "#". A null or empty input gives an empty
         * result, because the "#" bucket only gets its header once it has a member.
         */
        private List<Map<String, String>> getSortList(List<Map<String, String>> list) {
            List<Map<String, String>> sList=new ArrayList<>();
            Map<String, List<Map<String, String>>> sortList=new HashMap<>();

            List<Map<String, String>> lTemp = new ArrayList<>();
            // The "#" bucket always exists but starts without a header; one is added the first
            // time a community falls into it.
            sortList.put("#", lTemp);

            if (list != null && list.size() > 0) {
                for (Map<String, String> map : list) {
                    String str = getPinYinHeadChar(map.get("scName"));

                    if (ToolUtil.stringNotNull(str)) {
                        String prefix = str.substring(0, 1).toUpperCase();
                        // "#" is sent to the else branch so it goes through the header-adding
                        // path; otherwise it would find the existing empty "#" list and be added
                        // with no header row.
                        if (bList.contains(prefix) && !prefix.equals("#")) {
                            List<Map<String, String>> l = sortList.get(prefix);
                            if (l != null) {
                                l.add(map);
                            } else {
                                List<Map<String, String>> ls = new ArrayList<>();
                                // The header map holds only "prefix", which is how the adapter and
                                // the letter bar tell it apart from a community row.
                                ls.add(ToolUtil.createMap("prefix", prefix.toUpperCase()));
                                ls.add(map);
                                sortList.put(prefix, ls);
                            }
                        } else {
                            if (sortList.get("#").size() <= 0) {
                                sortList.get("#").add(ToolUtil.createMap("prefix", "#"));
                            }
                            sortList.get("#").add(map);
                        }
                    } else {
                        if (sortList.get("#").size() <= 0) {
                            sortList.get("#").add(ToolUtil.createMap("prefix", "#"));
                        }
                        sortList.get("#").add(map);
                    }
                }
            }

            // get() returns null for a letter with no communities, addAll(null) throws, and the
            // empty catch skips that letter; the fixed sequence sets the final group order.
            try{  sList.addAll(sortList.get("A"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("B"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("C"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("D"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("E"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("F"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("G"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("H"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("I"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("J"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("K"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("L"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("M"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("N"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("O"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("P"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("Q"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("R"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("S"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("T"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("U"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("V"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("W"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("X"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("Y"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("Z"));}catch (Exception e){}
            try{  sList.addAll(sortList.get("#"));}catch (Exception e){}

            return sList;
        }

        /**
         * 获取汉字首字母，如果是非汉字，原样返回。
         *
         * @param name
         * @return
         */
        public String getPinYinHeadChar(String name) {
            // Each Chinese character adds the first letter of its first listed pinyin reading, so
            // a character with several readings always uses the first one. A null name throws here
            // and is caught in doInBackground.
            String convert = "";
            for (int j = 0; j < name.length(); j++) {
                char word = name.charAt(j);
                String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
                if (pinyinArray != null) {
                    convert += pinyinArray[0].charAt(0);
                } else {
                    convert += word;
                }
            }
            return convert;
        }
    }
}
