/*
 * Shows a community's members as an alphabetically grouped list with a checkbox per member, and
 * posts the checked members' ids for deletion. onCreate reads "scNumber", wires the right-hand
 * letter bar, builds a SimpleAdapter over dataList and starts DataTask. DataTask parses the
 * "roleItemMembers" extra, groups members by the first pinyin initial of their nickname, puts a
 * header row before each group and appends the result to dataList. Tapping a member toggles its
 * userId in selectUserIds, which drives the checkbox images, the counter in refreshTitle and the
 * ids that submit sends.
 */
package com.lorrorix.kingsuper.activity.community;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.navRight.RightCharacterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

public class CommunityDeleteUserListActivity extends BaseActivity {
    //圈子成员数据
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    SimpleAdapter adapter;
    ListView listView;

    String scNumber;

    AsyncLoader loader;

    private RightCharacterListView letterListView;
    /**
     * The same array feeds the side bar and, through letterList, decides in getSortList which
     * first letters get their own group; any other letter falls into "#".
     */
    String[] letters = new String[]{"", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z", "#"};
    List<String> letterList=null;

    /**
     * Ids of the checked members; the row click adds an id only when it is absent, so the list
     * never holds duplicates.
     */
    ArrayList<String> selectUserIds = new ArrayList<>();

    /**
     * Passed to setResult only after the server confirms the delete, so the caller can tell a
     * completed delete from a plain back press.
     */
    public static final int RESULT_CODE_DELETE_OK = 324222;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_delete_user_list);

        scNumber=getIntent().getStringExtra("scNumber");

        loader=new AsyncLoader(this, R.drawable.user_head_normal,true);

        letterList= ToolUtil.arrayToList(letters);
        //右边字母导航
        letterListView=(RightCharacterListView)findViewById(R.id.rightCharacterListView);
        letterListView.setData(letters);
        letterListView.setOnTouchingLetterChangedListener(this,new RightCharacterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Scans from the top for the first header whose prefix equals the touched letter;
                // if no member starts with that letter there is no such header and the list stays
                // where it is.
                for(int k=0;k<dataList.size();k++){
                    String str=dataList.get(k).get("prefix");
                    if(ToolUtil.stringNotNull(str) && str.equals(s)){
                        listView.setSelection(k);
                        return;
                    }
                }
            }
        });

        listView=(ListView)findViewById(R.id.listView);
        // The three keys fill the letter, nickname and school TextViews; getView then decides per
        // row whether it is shown as a header or as a member.
        adapter=new SimpleAdapter(this,dataList,R.layout.community_delete_user_list_render,new String[]{"prefix","userNickName","schoolName"},new int[]{R.id.txtTemp,R.id.txtNickName,R.id.txtSchoolName}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                final Map<String, String> map = dataList.get(position);

                //选框
                ImageView imgCheckBox = (ImageView)v.findViewById(R.id.imgCheckBox);
                if(selectUserIds.contains(map.get("userId"))) {
                    imgCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.input_checkbox_select));
                }else{
                    imgCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.input_checkbox_unselect));
                }
                // Divider, member content and letter are hidden first because a recycled
                // convertView may keep the visibility of another row; each branch below shows only
                // what it needs.
                v.findViewById(R.id.split).setVisibility(View.GONE);

                final ImageView imgHead=(ImageView)v.findViewById(R.id.imgHead);

                v.findViewById(R.id.content).setVisibility(View.GONE);
                v.findViewById(R.id.txtTemp).setVisibility(View.GONE);

                String remark = map.get("prefix");
                // A header row shows only its letter, gets no click listener and loads no image.
                if(ToolUtil.stringNotNull(remark)){
                    v.findViewById(R.id.txtTemp).setVisibility(View.VISIBLE);
                }else{
                    // The divider is shown only when the next row is also a member, so no divider
                    // sits right above a header; for the last row get(position+1) throws and the
                    // empty catch leaves the divider hidden.
                    try{
                        String remarkTemp = dataList.get(position+1).get("prefix");
                        if(ToolUtil.stringIsNull(remarkTemp)){
                            v.findViewById(R.id.split).setVisibility(View.VISIBLE);
                        }
                    }catch(Exception e){

                    }

                    v.findViewById(R.id.content).setVisibility(View.VISIBLE);

                    loader.displayImage(map.get("userImg"),imgHead);

                    // The listener captures this row's map, so the toggle always acts on the
                    // member that was drawn here even after the view is reused.
                    v.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //如果该用户已经在已选中列表中
                            if(selectUserIds.contains(map.get("userId"))){
                                selectUserIds.remove(map.get("userId"));
                            }else {//未选中的
                                selectUserIds.add(map.get("userId"));
                            }
                            // Redrawing the whole list updates this row's checkbox image from
                            // selectUserIds, and refreshTitle updates the count.
                            adapter.notifyDataSetChanged();
                            refreshTitle();
                        }
                    });
                }


                return v;
            }
        };

        listView.setAdapter(adapter);

        new DataTask().execute();
    }


    /**
     * Shows the number of checked members, for example "3" after three taps on different members,
     * and hides the counter when none are checked.
     */
    private void refreshTitle(){
        TextView txtNumber=(TextView)findViewById(R.id.txtNumber);

        if(this.selectUserIds!=null && this.selectUserIds.size()>0){
            txtNumber.setVisibility(View.VISIBLE);
            txtNumber.setText(""+this.selectUserIds.size());
        }else{
            txtNumber.setVisibility(View.GONE);
        }
    }

    public void submit(View view){
        // With nothing checked only a toast is shown and no request is made.
        if(selectUserIds!=null && selectUserIds.size()>0) {
            showDialog("提示", "确定要删除吗？", new onDialogClick() {
                @Override
                public void onClick() {
                    Map<String, String> map = new HashMap<>();
                    // Sends the current user's id, the community number and the checked ids joined
                    // by ToolUtil.listToString in one POST.
                    map.put("userId", getCurrentUserId());
                    map.put("scNumber", scNumber);
                    map.put("userIds",ToolUtil.listToString(selectUserIds));

                    HttpUtil.doPost("apiCommunityItem/delMember", map, new OnHttpResultListener("正在删除成员...") {
                        @Override
                        public void onResult(ActionResult ret) {
                            // On failure the server message is shown and the activity stays open
                            // with the selection kept, so the user can try again.
                            if (ret.isSuccess()) {
                                showToast("删除成功");

                                setResult(RESULT_CODE_DELETE_OK);
                                finish();
                            } else {
                                showToast(ret.getMessage());
                            }
                        }
                    });
                }
            });
        }else{
            showToast("请选择要删除的成员");
        }
    }

    /**
     * doInBackground only fills loadedList; dataList is changed only in onPostExecute, where the
     * adapter is notified right after.
     */
    class DataTask extends AsyncTask {
        private List<Map<String, String>> loadedList;

        @Override
        public String doInBackground(String[] str) {
            try {

                // Members come from the intent extra rather than from a request; a parse failure
                // lands in the catch, and the returned text becomes the error shown by
                // onPostExecute.
                String listJson=getIntent().getStringExtra("roleItemMembers");
                List<Map<String, String>> list = ToolUtil.jsonToList(listJson);

                List<Map<String, String>> sortList = getSortList(list);

                //加载数据
                loadedList = sortList;

                Thread.sleep(500);

                return "success";
            } catch (Exception ex) {
                ex.printStackTrace();
                return "获取好友信息失败";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // loadedList stays null when doInBackground failed before assigning it, so nothing is
            // appended in that case.
            if (loadedList != null) {
                dataList.addAll(loadedList);
            }

            // Any result other than "success" is treated as an error message and shown both in
            // txtDesc and as a toast; a successful but empty list shows the empty panel.
            if (result.equals("success")) {
                if (dataList.size() > 0) {
                    findViewById(R.id.contentNoResult).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtDesc, "没有获取到好友信息");
                }
            } else {
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
                setTextView(R.id.txtDesc, result);
                showToast(result);
            }

            adapter.notifyDataSetChanged();

            refreshTitle();
        }

        /**
         * Buckets members by the upper-cased first character of their pinyin initials. For
         * example, "Tom" gives "Tom", so it goes to "T"; "7up" gives "7", which is not in
         * letterList, so it goes to "#"; a null nickname gives "" and also goes to "#". Within a
         * bucket, members keep their input order.
         */
        private List<Map<String, String>> getSortList(List<Map<String, String>> list){
            List<Map<String, String>> newList=new ArrayList<>();
            Map<String,List<Map<String,String>>> map=new HashMap<String,List<Map<String,String>>>();
            List<Map<String,String>> emptyList=new ArrayList<Map<String,String>>();
            // The "#" bucket exists from the start so the map.get("#") calls below never return
            // null; its header is added only with its first member, so an unused "#" adds no rows.
            map.put("#",emptyList);
            if(list!=null && list.size()>0){
                for(Map<String,String> vo:list){
                    String pinyin=getPinYinHeadChar(vo.get("userNickName"));
                    if(ToolUtil.stringNotNull(pinyin)){
                        String str=pinyin.substring(0,1).toUpperCase();
                        // Excluding "#" here sends a nickname that starts with '#' to the else
                        // branch, which adds the "#" header; otherwise the member would join the
                        // pre-made "#" bucket without a header.
                        if(letterList.contains(str) && !"#".equals(str)) {
                            if(map.get(str)!=null){
                                map.get(str).add(vo);
                            }else{
                                List<Map<String,String>> l=new ArrayList<Map<String,String>>();
                                // The header's prefix is the same letter the side bar sends, which
                                // lets the touch listener find it.
                                l.add(ToolUtil.createMap("prefix",str.toUpperCase()));
                                l.add(vo);
                                map.put(str,l);
                            }
                        } else{
                            if(map.get("#").size()<=0){
                                map.get("#").add(ToolUtil.createMap("prefix","#"));
                            }
                            map.get("#").add(vo);
                        }
                    }else{
                        if(map.get("#").size()<=0){
                            map.get("#").add(ToolUtil.createMap("prefix","#"));
                        }
                        map.get("#").add(vo);
                    }
                }
            }
            //封装结果
            try{
                newList.addAll(map.get("A"));
            }catch(Exception e){

            }
            try{
                newList.addAll(map.get("B"));
            }catch(Exception e){

            }
            try{
                newList.addAll(map.get("C"));
            }catch(Exception e){

            }
            try{
                newList.addAll(map.get("D"));
            }catch(Exception e){

            }
            try{
                newList.addAll(map.get("E"));
            }catch(Exception e){

            }
            try{
                newList.addAll(map.get("F"));
            }catch(Exception e){

            }
            try{
                newList.addAll(map.get("G"));
            }catch(Exception e){

            }
            try{
                newList.addAll(map.get("H"));
            }catch(Exception e){

            }
            try{
                newList.addAll(map.get("I"));
            }catch(Exception e){

            }
            try{
                newList.addAll(map.get("J"));
            }catch(Exception e){

            }

            try{
                newList.addAll(map.get("K"));
            }catch(Exception e){

            }

            try{
                newList.addAll(map.get("L"));
            }catch(Exception e){

            }

            try{
                newList.addAll(map.get("M"));
            }catch(Exception e){

            }

            try{
                newList.addAll(map.get("N"));
            }catch(Exception e){

            }

            try{
                newList.addAll(map.get("O"));
            }catch(Exception e){

            }

            try{
                newList.addAll(map.get("P"));
            }catch(Exception e){

            }

            try{
                newList.addAll(map.get("Q"));
            }catch(Exception e){

            }

            try{
                newList.addAll(map.get("R"));
            }catch(Exception e){

            }

            try{
                newList.addAll(map.get("S"));
            }catch(Exception e){

            }

            try{
                newList.addAll(map.get("T"));
            }catch(Exception e){

            }

            try{
                newList.addAll(map.get("U"));
            }catch(Exception e){

            }

            try{
                newList.addAll(map.get("V"));
            }catch(Exception e){

            }

            try{
                newList.addAll(map.get("W"));
            }catch(Exception e){

            }

            try{
                newList.addAll(map.get("X"));
            }catch(Exception e){

            }

            try{
                newList.addAll(map.get("Y"));
            }catch(Exception e){

            }

            try{
                newList.addAll(map.get("Z"));
            }catch(Exception e){

            }
            try{
                newList.addAll(map.get("#"));
            }catch(Exception e){

            }
            return newList;
        }

        /**
         * For each character, PinyinHelper returns readings for a Chinese character, and the first
         * letter of the first reading is taken (lowercase, hence the toUpperCase in getSortList);
         * a character with no reading is copied unchanged, so "张a" gives "za".
         */
        public String getPinYinHeadChar(String str) {
            String convert = "";
            if (str == null) {
                return convert;
            }
            for (int j = 0; j < str.length(); j++) {
                char word = str.charAt(j);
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
