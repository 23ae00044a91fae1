/*
 * Shows one user's diary posts in a two-column staggered grid that loads page by page. onCreate
 * builds the views, three image loaders, the adapter and a SmartRecycleLoadMoreView, and hands the
 * same dataList object to both the adapter and the load-more view. getData fetches one page for a
 * zero-based page index. For each post it stores the mentioned user ids in an "atUserIds" string
 * and records their nicknames in atUserNames, a map the adapter also receives. notifyDataSet
 * switches between the grid and the no-result view, depending on whether dataList is empty.
 */
package com.lorrorix.kingsuper.activity.user.fragment;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseVideoFragment;
import com.lorrorix.kingsuper.activity.defaultPageNew.DynamicStaggeredGridAdapter;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CoordRecycleView;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiaryFragment extends BaseVideoFragment {


  /**
   * Set only by newInstance and sent as toUserId in every request, so a fragment built another way
   * sends null.
   */
  String dataUserId;
  CoordRecycleView listView;
  private SmartRefreshLayout refreshLayout;
  SmartRecycleLoadMoreView loadMoreView;
  BaseActivity baseActivity;
  List<Map<String, String>> dataList = new ArrayList<>();
  DynamicStaggeredGridAdapter adapter;
  User user;
  UserInfo userInfo;

  AsyncLoader loaderUserHead = null;
  AsyncLoader loaderImage = null;
  AsyncLoader loaderVideo = null;

  int screenWidth = 0;
  int dp10 = 0;

  /**
   * Grows across every page and reload and is never cleared here, so a repeated id just overwrites
   * its nickname.
   */
  Map<String, String> atUserNames = new HashMap<>();   //@用户：id 昵称


  public static DiaryFragment newInstance(String dataUserId) {
    DiaryFragment fragment = new DiaryFragment();
    fragment.dataUserId = dataUserId;
    return fragment;

  }


  @Override
  protected void onCreate() {
    baseActivity = (BaseActivity) getActivity();
    screenWidth = ToolUtil.getScreentWidth(baseActivity);
    dp10 = ToolUtil.dip2px(baseActivity, 10);
    setContentView(R.layout.user_default_page_diary_list);
    userInfo = getCurrentUserInfo();
    user = getCurrentUser();
    listView = (CoordRecycleView) findViewById(R.id.listView);
    refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
    // Pull-to-refresh is off. The listener below also closes the header whenever the user drags
    // it.
    refreshLayout.setEnableRefresh(false);
    refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
      @Override
      public void onHeaderMoving(RefreshHeader header, boolean fromUser, float startHeight, int movingHeight,
          int maxHeaderHeight, int footerHeight) {
        if (fromUser) {
          refreshLayout.closeHeaderOrFooter();
        }
      }

    });
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshlayout) {
        // Refresh goes through the load-more view's reload, as onRefresh does.
        loadMoreView.reload();
      }
    });

    loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
    loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
    loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

    // Two vertical columns, so items of different heights are packed into a staggered grid.
    listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    adapter = new DynamicStaggeredGridAdapter(baseActivity, null, dataList, atUserNames);
    loadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, listView, adapter, dataList);
    loadMoreView.init(refreshLayout);

  }


  /**
   * Notifies the host activity first, then shows the grid when dataList has rows and the
   * contentNoResult view when it is empty.
   */
  @Override
  public void notifyDataSet() {
    ((BaseActivity) getActivity()).notifyDataSet();
    // Any exception while switching visibility is ignored.
    try {
      if (dataList.size() > 0) {
        listView.setVisibility(View.VISIBLE);
        findViewById(R.id.contentNoResult).setVisibility(View.GONE);
      } else {
        listView.setVisibility(View.GONE);
        findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {
    }
  }

  @Override
  public void onRefresh() {
    loadMoreView.reload();
  }

  @Override
  public List getData(int currentPage) {
    try {
      Map<String, String> mapRequest = new HashMap<>();
      mapRequest.put("pageSize", SysConstant.PAGE_LIMIT);
      // The server page number is one-based: currentPage 0 is sent as "1", currentPage 2 as "3".
      mapRequest.put("pageNum", "" + (currentPage + 1));
      mapRequest.put("toUserId", dataUserId);
      mapRequest.put("userId", this.getCurrentUserId());
      mapRequest.put("type", "2");    //2、日记
      ActionResult result = HttpUtil.doPost("apiMyDynamic/personalHomepage", mapRequest);
      if (result.getResultList() != null && result.getResultList().size() > 0) {
        for (Map<String, String> map : result.getResultList()) {
          //动态对应的@用户列表
          String atUserIds = "";
          List<Map<String, String>> atUserVoList = ToolUtil.jsonToList(map.get("atUserVoList"));
          if (atUserVoList != null && atUserVoList.size() > 0) {
            String userIds = "";
            // Collects every mentioned id into a comma-joined string and records each nickname
            // under its id.
            for (int i = 0; i < atUserVoList.size(); i++) {
              ((Map) atUserNames).put(atUserVoList.get(i).get("userId"), atUserVoList.get(i).get("userNickName"));
              userIds += atUserVoList.get(i).get("userId") + ",";
            }
            // Drops the trailing comma: ids 5 and 9 build "5,9," and become "5,9". A post with no
            // mentions keeps "".
            atUserIds = userIds.substring(0, userIds.length() - 1);
          }
          map.put("atUserIds", atUserIds);
        }
      }
      // Only the first page sets the data count: 999999 if it returned rows, 0 if it returned
      // none.
      if (currentPage == 0) {
        if (result.getResultList() != null && result.getResultList().size() > 0) {
          loadMoreView.setDataCount(999999);
        } else {
          loadMoreView.setDataCount(0);
        }
      }
      // Returns the server list as is, which is null when the result has no list.
      return result.getResultList();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // Any exception, including in the mention parsing, yields an empty page.
    return new ArrayList();
  }


}
