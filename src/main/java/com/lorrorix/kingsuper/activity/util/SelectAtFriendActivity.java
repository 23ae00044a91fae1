/*
 * Lets the user pick friends to mention with @ and returns them as JSON. The friends are grouped
 * under a "最近@" section for recent picks, then under pinyin initials A–Z, then #. onCreate seeds
 * selectIndex with ids passed in by the caller, wires the side letter bar to jump to a group
 * header and starts DataTask. DataTask loads the current user's friends and flattens them through
 * getSortList into dataList, with a header row before each group. Tapping a friend toggles its id
 * in selectIndex and refreshes the count badge. submit records the chosen ids in the recent cache
 * under DATA_KEY, which the next getSortList reads, and returns the matching rows.
 */
package com.lorrorix.kingsuper.activity.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.navRight.RightCharacterListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

public class SelectAtFriendActivity extends BaseActivity {
    /**
     * Result code passed to setResult by submit, together with the JSON "data" extra.
     */
    public static final int RESULT_CODE_SELECT_OK=32421343;
    /**
     * Key under which DataUtil stores the recently mentioned user ids; addCacheUser writes it and
     * getSortList reads it to build the 最近@ group.
     */
    public static final String DATA_KEY="select.at.friend.zuijin.list";

    ListView listView;
    List<Map<String,String>> dataList=new ArrayList<Map<String, String>>();
    SimpleAdapter adapter;
    TextView circle;
    EditText txtSeachTxt;

    AsyncLoader loader;
    private RightCharacterListView letterListView;
    /**
     * indexLetters as a list; getSortList uses it to test whether an initial is a known group.
     */
    List<String> bList=null;
    /**
     * Ids of the selected friends, newest selection first; submit returns the rows in this order.
     */
    List<String> selectIndex=new ArrayList<String>();
    /**
     * Labels for the side letter bar; through bList they are also the set of accepted group
     * initials.
     */
    String[] indexLetters={"","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#",};
    ArrayList<String> atUserIds=null;//已经选过的人

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_at_friend_list);

        atUserIds=getIntent().getStringArrayListExtra("atUserIds");
        // The ids come either as a string ArrayList extra or, when that is absent or empty, as a
        // comma-separated atUserIds2 string; if neither is present, split on a null string throws
        // and the empty catch leaves an empty list.
        if(atUserIds==null || atUserIds.size()<=0){
            atUserIds=new ArrayList<String>();
            try {
                String ids=getIntent().getStringExtra("atUserIds2");
                String[] idsArray=ids.split(",");
                for(int i=0;i<idsArray.length;i++){
                    atUserIds.add(idsArray[i]);
                }
            }catch (Exception ex){}
        }
        if(atUserIds!=null && atUserIds.size()>0) {
            // Ids passed in start out selected, even ones that are not in the loaded friend list;
            // submit skips those when building the result rows but still adds them to the recent
            // cache.
            selectIndex.addAll(atUserIds);//默认选择@为选中状态
        }

        circle=(TextView)findViewById(R.id.circle);
        txtSeachTxt=(EditText)findViewById(R.id.txtSeachTxt);
        loader=new AsyncLoader(this, R.drawable.user_head_normal,true);
        bList= ToolUtil.arrayToList(indexLetters);


        letterListView= (RightCharacterListView) findViewById(R.id.rightCharacterListView);
        letterListView.setData(indexLetters);
        letterListView.setOnTouchingLetterChangedListener(this,new RightCharacterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first header row whose prefix equals the touched letter; a letter
                // with no friends has no header, so the list does not move.
                for(int i=0;i<dataList.size();i++){
                    String prefix=dataList.get(i).get("prefix");
                    if(ToolUtil.stringNotNull(prefix) && prefix.equals(s)){
                        listView.setSelection(i);
                        break;
                    }
                }
            }
        });

        listView=(ListView)findViewById(R.id.listView);
        adapter=new SimpleAdapter(this,dataList,R.layout.public_select_at_friend_list_render,new String[]{"prefix","userNickName","schoolName"},new int[]{R.id.txtTemp,R.id.txtNickName,R.id.txtSchoolName}){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final View childView = super.getView(position, convertView, parent);
                // Views may be recycled, so every optional part is hidden first and then shown
                // again only for the kind of row being bound.
                childView.findViewById(R.id.split).setVisibility(View.GONE);
                ImageView userImg=(ImageView)childView.findViewById(R.id.imgHead);
                childView.findViewById(R.id.content).setVisibility(View.GONE);
                childView.findViewById(R.id.txtTemp).setVisibility(View.GONE);

                final Map<String,String> map=dataList.get(position);
                // Rows with a prefix are group headers and show only the txtTemp title; all other
                // rows are friends.
                if(ToolUtil.stringNotNull(map.get("prefix"))){
                    childView.findViewById(R.id.txtTemp).setVisibility(View.VISIBLE);
                }else{

                    // When userJointData is present, it replaces the schoolName text that the
                    // adapter already bound.
                    if(ToolUtil.stringNotNull(map.get("userJointData"))){
                        setTextView(R.id.txtSchoolName,map.get("userJointData"),childView);
                    }else{
                        setTextView(R.id.txtSchoolName,map.get("schoolName"),childView);
                    }

                    try {
                        // The divider shows only when the next row is another friend rather than a
                        // header; for the last row get(position + 1) throws, and the empty catch
                        // leaves the divider hidden.
                        if (ToolUtil.stringIsNull(dataList.get(position + 1).get("prefix"))) {
                            childView.findViewById(R.id.split).setVisibility(View.VISIBLE);
                        }
                    }catch (Exception ex){}

                    childView.findViewById(R.id.content).setVisibility(View.VISIBLE);
                    loader.displayImage(map.get("userImg"),userImg);

                    //是否选择
                    ImageView checkBox=(ImageView)childView.findViewById(R.id.imgCheckBox);
                    // The checkbox image follows selectIndex, so after notifyDataSetChanged every
                    // visible row matches the current selection.
                    if(selectIndex.contains(map.get("userId"))){
                        checkBox.setImageDrawable(getResources().getDrawable(R.drawable.input_checkbox_select));
                    }else{
                        checkBox.setImageDrawable(getResources().getDrawable(R.drawable.input_checkbox_unselect));
                    }

                    //选择或取消
                    childView.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(selectIndex.contains(map.get("userId"))){
                                selectIndex.remove(map.get("userId"));
                            }else{
                                // New selections go to the front, keeping selectIndex ordered
                                // newest first; for example, tapping A and then B gives [B, A].
                                selectIndex.add(0,map.get("userId"));
                            }
                            adapter.notifyDataSetChanged();
                            refreshButton();
                        }
                    });
                }
                return childView;
            }
        };
        listView.setAdapter(adapter);

        //加载好友信息
        new DataTask().execute();
    }
    /**
     * Hides the count badge when nothing is selected; otherwise it shows how many ids are
     * selected.
     */
    private void refreshButton(){
        circle.setVisibility(View.GONE);
        if (selectIndex.size() > 0) {
            circle.setVisibility(View.VISIBLE);
            circle.setText(selectIndex.size()+"");
        }
    }

    /**
     *提交选中的好友
     */
    public void submit(View v){
        if(selectIndex==null || selectIndex.size()<=0){
            showToast("您还没有选择好友");
            return ;
        }
        List<Map<String ,String >> list=new ArrayList<>();
        // Walks from the oldest selection to the newest. addCacheUser puts each id at the front of
        // the cache, so the newest ends up first, and inserting each row at index 0 keeps the list
        // in selectIndex order. With selectIndex [C, B, A], the cache starts [C, B, A] and the
        // list holds rows C, B, A.
        for(int i=selectIndex.size()-1;i>=0;i--){
            String s=selectIndex.get(i);
            addCacheUser(s);
            Map<String ,String > map=getUser(s);
            if(map!=null){
                list.add(0,map);
            }
        }
        Intent intent=new Intent();
        try {
            // If the JSON conversion throws, the result is still returned, but without the data
            // extra.
            intent.putExtra("data", ToolUtil.listToJson(list));
        }catch (Exception e){}
        setResult(RESULT_CODE_SELECT_OK,intent);
        finish();
    }
    /**
     * Linear search of dataList; header rows have no userId and are skipped, and null is returned
     * when the id does not belong to a loaded friend.
     */
    private Map<String ,String > getUser(String userId){
        for (int i=0;i<dataList.size();i++){
            if(dataList.get(i).get("userId")!=null && dataList.get(i).get("userId").equals(userId)){
                return dataList.get(i);
            }
        }
        return null;
    }
    private void addCacheUser(String userId) {
        // The cache is a list of ids read from DataUtil; a repeated id is moved to the front
        // instead of being stored twice.
        List<String> c = ToolUtil.stringToList(DataUtil.getString(SelectAtFriendActivity.this, DATA_KEY));
        if (c.contains(userId)) {
            c.remove(userId);
            c.add(0, userId);
        } else {
            c.add(0, userId);
        }
        // A list of up to 6 ids is saved whole; a longer one is cut to its first 5 before saving,
        // so 7 ids become 5.
        DataUtil.putString(SelectAtFriendActivity.this, DATA_KEY,
                ToolUtil.listToString(c.size() > 6 ? c.subList(0, 5) : c));
    }

    //------------------------------------------------------------------------------------------

    /**
     *加载好友信息
     */
    class DataTask extends AsyncTask{
        List<Map<String,String>> loaded=new ArrayList<Map<String, String>>();

        @Override
        public String doInBackground(String... params) {
            try{
                // Cleared before the request and copied into dataList on the UI thread, so after
                // any failure the list is empty and the no-result panel shows the message.
                loaded.clear();
                Map<String,String> map=new HashMap<>();
                // The current user's id is sent as both userId and toUserId.
                map.put("userId",getCurrentUserId());
                map.put("toUserId",getCurrentUserId());
                ActionResult result=HttpUtil.doPost("apiFriend/findFriendByUserId",map);
                if(result.isSuccess()){
                    // getSortList runs here, so the grouped list with its header rows is ready
                    // before onPostExecute copies it.
                    List<Map<String,String>> tempList= getSortList(result.getResultList());
                    loaded.addAll(tempList);
                }else{
                    return result.getMessage();
                }
            }catch (Exception ex){
                ex.printStackTrace();
                return "获取好友信息失败";
            }
            return "success";
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            dataList.clear();
            dataList.addAll(loaded);

            // An empty successful load and a failure both show the contentNoResult panel, with
            // different text in txtDesc; only a failure also shows a toast.
            if(res.equals("success")){
                if(dataList.size()>0){
                    findViewById(R.id.contentNoResult).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtDesc,"没有获取到好友信息");
                }
            }else{
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
                setTextView(R.id.txtDesc, res);
                showToast(res);
            }
            // The adapter is notified in both branches because dataList was replaced above either
            // way.
            adapter.notifyDataSetChanged();
        }

        /**
         * 按最近@和拼音首字母分组排序，每组前加一条prefix标题项
         */
        private List<Map<String ,String >> getSortList(List<Map<String,String>> dataList) {
            // Ids found in the recent cache decide which friends go to 最近@; those friends are not
            // also placed under a letter.
            List<String> c=ToolUtil.stringToList(DataUtil.getString(SelectAtFriendActivity.this,DATA_KEY));
            List<Map<String, String>> tempDataList=new ArrayList<Map<String, String>>();
            // Maps a group key (最近@, A–Z or #) to its rows; each list starts with a prefix header
            // row, added when the group gets its first friend.
            Map<String,List<Map<String ,String >>> friendMap = new HashMap<>();
            friendMap.put("#", new ArrayList<Map<String, String>>());
            friendMap.put("最近@", new ArrayList<Map<String, String>>());
            if(dataList!=null && dataList.size()>0) {
                for (Map<String, String> all : dataList) {
                    if(c.contains(all.get("userId"))){
                        if(friendMap.get("最近@").size()<=0){
                            friendMap.get("最近@").add(ToolUtil.createMap("prefix","最近@"));
                        }
                        friendMap.get("最近@").add(all);
                    }else {
                        // Example: the nickname 北京 gives the initials bj, so its index is B; a
                        // nickname that starts with a digit, such as 1abc, keeps 1, which is not
                        // in bList, so it goes to #.
                        String pinyin = getPinYinHeadChar(all.get("userNickName"));
                        if (ToolUtil.stringNotNull(pinyin)) {
                            String index = pinyin.substring(0, 1).toUpperCase();
                            // friendMap already holds an empty # list, so the letter branch would
                            // add to it without a header row; # initials take the fallback path
                            // instead, which adds the header first.
                            if (bList.contains(index) && !index.equals("#")) {
                                if (friendMap.get(index) != null) {
                                    friendMap.get(index).add(all);
                                } else {
                                    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                                    Map map = ToolUtil.createMap("prefix", index.toUpperCase());
                                    list.add(map);
                                    list.add(all);
                                    friendMap.put(index, list);
                                }
                            } else {
                                if (friendMap.get("#").size() <= 0) {
                                    friendMap.get("#").add(ToolUtil.createMap("prefix", "#"));
                                }
                                friendMap.get("#").add(all);
                            }
                        } else {
                            // Blank initials also land in #, with the header added before the
                            // first entry.
                            if (friendMap.get("#").size() <= 0) {
                                friendMap.get("#").add(ToolUtil.createMap("prefix", "#"));
                            }
                            friendMap.get("#").add(all);
                        }
                    }
                }
            }
            // Groups are appended in a fixed order, 最近@, then A to Z, then #, independent of
            // HashMap iteration order.
            try {
                tempDataList.addAll(friendMap.get("最近@"));
            }catch (Exception ex){}

            // A letter with no friends has no map entry, so get returns null, addAll throws, and
            // the empty catch skips that letter.
            try {
                tempDataList.addAll(friendMap.get("A"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("B"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("C"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("D"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("E"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("F"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("G"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("H"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("I"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("J"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("K"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("L"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("M"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("N"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("O"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("P"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("Q"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("R"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("S"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("T"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("U"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("V"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("W"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("X"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("Y"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("Z"));
            }catch (Exception ex){}
            try {
                tempDataList.addAll(friendMap.get("#"));
            }catch (Exception ex){}
            return tempDataList;
        }

        /**
         * Builds one character for each input character: the first letter of the first Hanyu
         * Pinyin reading for a Chinese character, or the character itself otherwise; getSortList
         * uses only the first character of the result.
         */
        public String getPinYinHeadChar(String chines){
            String pinyinName = "";
            for(int i=0; i<chines.length(); i++){
                char ch = chines.charAt(i);
                String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(ch);
                // toHanyuPinyinStringArray returns null for characters without a pinyin reading,
                // such as Latin letters and digits.
                if(pinyinArray != null){
                    pinyinName += pinyinArray[0].charAt(0);
                }else{
                    pinyinName += ch;
                }
            }
            return pinyinName;
        }

    }

}
