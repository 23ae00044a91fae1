/*
 * Shows the current user's friends as an alphabetical list with letter headers and a side letter
 * bar for jumping between sections. onCreate inflates the layout, wires the letter bar, sets up a
 * SimpleAdapter over dataList and then starts DataTask. DataTask fetches the friends off the UI
 * thread. getSortList groups them into A–Z and "#" sections by the first letter of the nickname's
 * pinyin initials, each section led by a header row that holds only "prefix", and onPostExecute
 * swaps the result into dataList. getView draws header rows and friend rows differently, and
 * tapping a friend opens a private chat.
 */
package com.lorrorix.kingsuper.activity.contacts.friend;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

public class MyFriendListView extends BaseView implements IData {

    ListView listView;
    AsyncLoader loaderUserHead = null;
    /**
     * The adapter is built over this very list object, so it is cleared and refilled in place and
     * never reassigned. Rows that carry a "prefix" key are section headers, and the rest are
     * friend records.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

    public MyFriendListView(Context context) {
        super(context);
        // The context must be a MyFriendListActivity or this cast throws. Only this constructor
        // sets baseActivity, which onCreate hands to the image loader, the adapter and the chat
        // launcher.
        baseActivity = (MyFriendListActivity) context;
    }

    public MyFriendListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFriendListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    MyFriendListActivity baseActivity;
    SimpleAdapter adapter;

    @Override
    public void onCreate() {
        super.onCreate();

        LayoutInflater.from(getContext()).inflate(R.layout.contact_friend_list_user, this);

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        // getSortList checks a first letter against bList to decide between a lettered section and
        // "#".
        bList = ToolUtil.arrayToList(letters);
        letterListView = (RightCharacterListView) findViewById(R.id.rightCharacterListView);
        letterListView.setData(letters);
        letterListView.setOnTouchingLetterChangedListener((TextView) findViewById(R.id.txtNavTip), new RightCharacterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Finds the first row whose prefix equals the touched letter, which is that
                // section's header. A letter with no friends has no header, so the list does not
                // move.
                for (int i = 0; i < dataList.size(); i++) {
                    String prefix = dataList.get(i).get("prefix");
                    if (ToolUtil.stringNotNull(prefix) && prefix.equals(s)) {
                        listView.setSelection(i);
                        break;
                    }
                }
            }
        });


        listView = (ListView) findViewById(R.id.listView);
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.contact_friend_list_render,
                new String[]{"prefix", "userNickName"}, new int[]{R.id.txtTemp, R.id.txtNickName}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Every visibility is reset before it is set, because a recycled convertView may
                // come from either a header row or a friend row.
                View itemView = super.getView(position, convertView, parent);

                itemView.findViewById(R.id.split).setVisibility(View.GONE);


                ImageView imgHead = (ImageView) itemView.findViewById(R.id.imgHead);

                itemView.findViewById(R.id.content).setVisibility(View.GONE);
                itemView.findViewById(R.id.txtTemp).setVisibility(View.GONE);

                final Map item = dataList.get(position);

                // A header row shows only the letter bound into txtTemp, and content stays hidden.
                if (ToolUtil.stringNotNull((String) item.get("prefix"))) {
                    itemView.findViewById(R.id.txtTemp).setVisibility(View.VISIBLE);
                } else {

                    // userJointData takes precedence over schoolName whenever it is non-empty.
                    if (ToolUtil.stringNotNull((String) item.get("userJointData"))) {
                        setTextView(R.id.txtSchoolName, (String) item.get("userJointData"), itemView);
                    } else {
                        setTextView(R.id.txtSchoolName, (String) item.get("schoolName"), itemView);
                    }

                    itemView.findViewById(R.id.imgSexNv).setVisibility(View.GONE);
                    itemView.findViewById(R.id.imgSexNan).setVisibility(View.GONE);

                    // imgSexNv shows only when gender is exactly "0". Any other value, including a
                    // missing one, shows imgSexNan.
                    if (item.get("gender") != null && ((String) item.get("gender")).equals("0")) {
                        itemView.findViewById(R.id.imgSexNv).setVisibility(View.VISIBLE);
                    } else {
                        itemView.findViewById(R.id.imgSexNan).setVisibility(View.VISIBLE);
                    }

                    // The split line is shown only when the next row is another friend in the same
                    // section. Before a header it stays hidden. On the last row, get(position + 1)
                    // throws, the exception is swallowed, and the line also stays hidden.
                    try {
                        if (ToolUtil.stringIsNull(dataList.get(position + 1).get("prefix"))) {
                            itemView.findViewById(R.id.split).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {

                    }

                    itemView.findViewById(R.id.content).setVisibility(View.VISIBLE);

                    loaderUserHead.displayImage((String) item.get("userImg"), imgHead);

                    itemView.findViewById(R.id.content).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens a RongIM private chat with the friend's userId, using
                            // userNickName as the title.
                            RongIM.getInstance().startPrivateChat(baseActivity, (String) item.get("userId"), (String) item.get("userNickName"));
                        }
                    });


                }

                return itemView;
            }
        };

        listView.setAdapter(adapter);

        // Loading starts only after the adapter exists, because onPostExecute calls
        // adapter.notifyDataSetChanged.
        new DataTask().execute();

    }

    String[] letters = new String[]{"", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    List<String> bList = null;
    private RightCharacterListView letterListView;

    /**
     * doInBackground returns either "success" or a message meant for the user, and onPostExecute
     * branches on that string.
     */
    class DataTask extends AsyncTask {

        final List<Map<String, String>> loadedList = new ArrayList<Map<String, String>>();

        @Override
        public String doInBackground(String... params) {
            try {
                // The result is gathered in loadedList and copied into dataList on the UI thread.
                loadedList.clear();
                List<Map<String, String>> listRoot = new ArrayList<Map<String, String>>();

                Map<String, String> tempData = new HashMap<String, String>();
                // Both userId and toUserId are sent as the current user's id.
                tempData.put("userId", getCurrentUserId());
                tempData.put("toUserId", getCurrentUserId());

                ActionResult result = HttpUtil.doPost("apiFriend/findFriendByUserId", tempData);
                if (result.isSuccess()) {
                    listRoot = result.getResultList();
                    loadedList.addAll(getSortList(listRoot));
                    return "success";
                } else {
                    // On a server-side failure loadedList stays empty, so onPostExecute empties
                    // the list and shows this message.
                    return result.getMessage();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception, whether from the request or from sorting, ends here with a fixed
                // failure message and an empty loadedList.
                return "获取好友信息失败";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dataList.clear();
            dataList.addAll(loadedList);
            // Only the exact string "success" counts as a good load. An empty success shows the
            // no-result panel with its own text, and any other string is both shown in the panel
            // and toasted.
            if (s.equals("success")) {
                if (dataList.size() > 0) {
                    findViewById(R.id.contentNoResult).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtDesc, "没有获取到好友信息");
                }
            } else {
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
                setTextView(R.id.txtDesc, s);
                showToast(s);
            }

            // Runs in every outcome, since the list was cleared above.
            adapter.notifyDataSetChanged();
        }

        /**
         * Buckets records by the uppercased first character of getPinYinHeadChar(nickname). A
         * letter bucket is created together with its header row on first use. Initials outside
         * bList, or initials that fail stringNotNull, go to "#", whose list always exists and gets
         * its header with its first member. Example: "张三" yields "zs" and lands under "Z", "abc"
         * lands under "A", and "9x" lands under "#".
         */
        private List<Map<String, String>> getSortList(List<Map<String, String>> listRoot) {
            List<Map<String, String>> temp = new ArrayList<Map<String, String>>();

            Map<String, List<Map<String, String>>> tempList = new HashMap<String, List<Map<String, String>>>();
            tempList.put("#", new ArrayList<Map<String, String>>());

            if (listRoot != null && listRoot.size() > 0) {
                for (Map<String, String> itemMap : listRoot) {
                    String pinYinHeadChar = getPinYinHeadChar(itemMap.get("userNickName"));

                    if (ToolUtil.stringNotNull(pinYinHeadChar)) {
                        pinYinHeadChar = pinYinHeadChar.substring(0, 1).toUpperCase();
                        if (bList.contains(pinYinHeadChar) && !pinYinHeadChar.equals("#")) {
                            if (tempList.get(pinYinHeadChar) != null) {
                                tempList.get(pinYinHeadChar).add(itemMap);
                            } else {
                                List<Map<String, String>> tempAdd = new ArrayList<Map<String, String>>();
                                tempAdd.add(ToolUtil.createMap("prefix", pinYinHeadChar.toUpperCase()));
                                tempAdd.add(itemMap);
                                tempList.put(pinYinHeadChar, tempAdd);
                            }
                        } else {
                            //特殊字符加入#开头的那个列表
                            if (tempList.get("#").size() <= 0) {
                                tempList.get("#").add(ToolUtil.createMap("prefix", "#"));
                            }
                            tempList.get("#").add(itemMap);
                        }
                    } else {
                        if (tempList.get("#").size() <= 0) {
                            tempList.get("#").add(ToolUtil.createMap("prefix", "#"));
                        }

                        tempList.get("#").add(itemMap);
                    }


                }
            }

            // Sections are appended in fixed order, A to Z and then "#". A letter with no friends
            // has no list, so addAll(null) throws and the empty catch skips that letter.
            try {
                temp.addAll(tempList.get("A"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("B"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("C"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("D"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("E"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("F"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("G"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("H"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("I"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("J"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("K"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("L"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("M"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("N"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("O"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("P"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("Q"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("R"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("S"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("T"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("U"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("V"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("W"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("X"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("Y"));
            } catch (Exception ex) {
            }
            try {
                temp.addAll(tempList.get("Z"));
            } catch (Exception ex) {
            }
            try {
                // The "#" list always exists, so this append adds rows only when some name fell
                // into it.
                temp.addAll(tempList.get("#"));
            } catch (Exception ex) {
            }

            return temp;
        }

        /**
         * Builds the result one character at a time. Each character contributes the first letter
         * of its first pinyin reading, or the character itself when pinyin4j has no reading.
         * Example: "李a" becomes "la". getSortList uses only the first character and uppercases it.
         * A null str throws at length(), and doInBackground's catch turns that into the failure
         * message.
         */
        public String getPinYinHeadChar(String str) {
            String convert = "";
            for (int j = 0; j < str.length(); j++) {
                char word = str.charAt(j);
                // 提取汉字的首字母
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
