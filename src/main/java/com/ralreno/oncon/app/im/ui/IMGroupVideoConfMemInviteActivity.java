/*
 * Lets the user pick up to 20 group members and start a video conference with them. onCreate reads
 * channel and groupId and loads the group from ChatSessionManager. loadMembers then builds the
 * list from local data at once, while QueryMembersTask asks the server for members and calls
 * loadMembers again. loadMembers builds owner and member rows on a worker thread under a lock on
 * ownerItems, then filterContacts copies the matching rows into searchResults for the adapter. The
 * confirm button sends the comma-joined selection to VideoConferenceService.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.MyLetterListView;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppConfig2;
import unnamed.StringUtils;
import unnamed.ImManager;
import unnamed.ChatSessionManager;
import unnamed.ImGroupInfo;
import unnamed.VideoConfMemberInviteAdapter;
import unnamed.MemberComparator;
import unnamed.AppUtil;
import unnamed.ContactNameResolver;
import unnamed.LogTags;
import unnamed.VideoConferenceService;
import unnamed.ServiceResult;
import unnamed.PinyinUtils;

/**
 * 群视频会议成员邀请界面
 */

public class IMGroupVideoConfMemInviteActivity extends BaseActivity
    implements MyLetterListView.LetterTouchListener {
  // 界面控件
  ListView listView;
  MyLetterListView letterListView;
  private SearchBar searchBar;
  TextView overlayText;

  Handler handler;
  /**
   * Posted 1500 ms after each letter touch to hide the overlay; the pending one is removed first,
   * so each touch restarts the delay.
   */
  HideOverlayTask hideOverlayTask;

  private ContactNameResolver contactResolver;

  private String groupId;
  private ImGroupInfo group;

  // 数据
  ArrayList<String[]> searchResults = new ArrayList<String[]>(); // 数据结构：[号码,名称,拼音,索引]
  /**
   * Handed to the adapter at creation; this activity only reads it, for the count checks in
   * onClick and in joinSelectedIds.
   */
  ArrayList<String> selectedIds = new ArrayList<String>();// 选中的ID，<号码>

  OnNotiReceiver notiReceiver;
  VideoConfMemberInviteAdapter adapter;

  /**
   * Owner rows precede member rows in every filtered result; both lists are rebuilt and read only
   * while holding the ownerItems lock.
   */
  ArrayList<String[]> ownerItems = new ArrayList<String[]>(); // 群主 [号码,姓名,拼音,索引]
  ArrayList<String[]> memberItems = new ArrayList<String[]>(); // 群员
  private String channel = "";

  /**
   * If no group is stored yet, building the rows throws inside loadMembers' catch and an empty
   * list is shown, and refreshAfterQuery then skips the reload.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initData();
    setContentLayout();
    initViews();

    channel = getIntent().getStringExtra("channel");
    groupId = getIntent().getStringExtra("groupId");
    group = ChatSessionManager.getInstance().getGroup(groupId);

    new QueryMembersTask().execute(new String[0]);
    loadMembers();

    initListeners();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // removeView throws if the overlay was never attached, for example when addView failed in
    // initViews; the error is only logged.
    AppUtil.unregisterLocalReceiver(this, notiReceiver);

    android.view.WindowManager windowManager =
        (android.view.WindowManager) getSystemService(WINDOW_SERVICE);
    try {
      windowManager.removeView(overlayText);
    } catch (Exception e) {
      Log.e(LogTags.TAG, e.getMessage(), e);
    }
  }

  public void setContentLayout() {
    setContentView(R.layout.app_im_group_videoconf_mem_invite);
  }

  public void initData() {
    contactResolver = ChatSessionManager.getInstance().getContactHelper();

    handler = new Handler();
    hideOverlayTask = new HideOverlayTask();
  }

  public void initViews() {

    // 初始化控件
    listView = (ListView) findViewById(R.id.friend_LV);
    letterListView = (MyLetterListView) findViewById(R.id.friend_MLLV); // 字母滑块
    searchBar = (SearchBar) findViewById(R.id.search_bar);

    searchBar.searchEdit.setHint(R.string.search_memo2);

    // 初始化浮层
    overlayText = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
    overlayText.setVisibility(View.INVISIBLE);
    android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
        android.view.WindowManager.LayoutParams.TYPE_APPLICATION,
        android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT);
    android.view.WindowManager windowManager =
        (android.view.WindowManager) getSystemService(WINDOW_SERVICE);
    try {
      windowManager.addView(overlayText, lp);
    } catch (Exception e) {
      Log.e(LogTags.TAG, e.getMessage(), e);
    }
  }

  public void initListeners() {

    letterListView.setOnTouchingLetterChangedListener(this);

    // Search and clear both refilter with whatever the box now holds, so clearing shows every row
    // again.
    searchBar.searchCallback = new SearchBar.SearchCallback() {
      @Override
      public void search() {
        filterContacts();
      }

      @Override
      public void clear() {
        resetFilter();
      }
    };

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("ONCON_FRIEND_CHANGED");
    notiReceiver = new OnNotiReceiver();
    notiReceiver.addNotiListener("ONCON_FRIEND_CHANGED", this);
    AppUtil.registerLocalReceiver(this, notiReceiver, intentFilter);
  }

  public void loadMembers() {
    // A build failure is only printed, leaving the rows added so far; the UI step then refilters,
    // which shows its own wait dialog again.
    super.showProgressDialog(R.string.wait, false);
    new Thread() {
      public void run() {
        synchronized (ownerItems) {
          try {
            buildOwnerList();
            buildMemberList();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            hideProgressDialog();

            filterContacts();
          }
        });
      }
    }.start();
  }

  // 过滤联系人
  private void filterContacts() {
    // An empty query takes every owner, then every member. Otherwise a row matches when its number
    // or name contains the query as a case-sensitive substring, so "138" matches 13800001111.
    // searchResults is replaced in place, and the adapter holds that same list, so after the first
    // call notifyDataSetChanged is enough.
    super.showProgressDialog(R.string.wait, false);
    new Thread() {
      public void run() {
        String query = searchBar.searchEdit.getText().toString();
        ArrayList<String[]> tempList = new ArrayList<String[]>();
        synchronized (ownerItems) {
          try {
            if (TextUtils.isEmpty(query)) {
              tempList.addAll(ownerItems);
              tempList.addAll(memberItems);
            } else {
              for (String[] valueArray : ownerItems) {
                if (valueArray[0].indexOf(query) > -1 || valueArray[1].indexOf(query) > -1) {
                  tempList.add(valueArray);
                }
              }
              for (String[] valueArray : memberItems) {
                if (valueArray[0].indexOf(query) > -1 || valueArray[1].indexOf(query) > -1) {
                  tempList.add(valueArray);
                }
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              searchResults.clear();
              searchResults.addAll(tempList);

              if (adapter == null) {
                adapter = new VideoConfMemberInviteAdapter(IMGroupVideoConfMemInviteActivity.this,
                    searchResults, selectedIds);
                listView.setAdapter(adapter);
              } else {
                adapter.notifyDataSetChanged();
              }
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              hideProgressDialog();
            }
          }
        });
      }
    }.start();
  }

  // 重置筛选状态
  private void resetFilter() {
    // Refilters with the current text rather than forcing an empty query.
    filterContacts();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && !StringUtils.isEmpty(searchBar.searchEdit.getText().toString())) {
      searchBar.searchEdit.setText("");// 清空
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  private void startConference() {
    // Does nothing for a null or empty channel; for "confin" it opens the conference screen by the
    // action named in resources, limited to this app's package.
    if (TextUtils.isEmpty(channel))
      return;
    if ("confin".equals(channel)) {
      Intent intent = new Intent(getString(R.string.action_conf));
      intent.setPackage(getPackageName());
      startActivity(intent);
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);

    // Confirm needs 1 to 20 selected numbers: 0 or 21 shows a toast and sends nothing. Only result
    // code "0" opens the conference screen and closes this one; any other code, or a thrown
    // exception, leaves the user here with a failure toast.
    int id = v.getId();
    if (id == R.id.common_title_TV_left) {// 返回
      startConference();
      finish();
    } else if (id == R.id.common_title_TV_right) {// 确定
      // 确认已经有选择的号码
      if (selectedIds.size() == 0) {
        super.toastToMessage(R.string.please_choose_contacts);
        return;
      }
      // 确认已选号码总数小于等于20
      if (selectedIds.size() > 20) {
        super.toastToMessage(R.string.message_limit_people);
        return;
      }

      super.showProgressDialog(R.string.wait, false);
      new Thread() {
        public void run() {
          try {
            VideoConferenceService videoConferenceService = new VideoConferenceService(IMGroupVideoConfMemInviteActivity.this);
            final ServiceResult result = videoConferenceService.createVideoConference(joinSelectedIds(), groupId, MyApplication.getInstance().appPreferences.getEnterCode());
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                IMGroupVideoConfMemInviteActivity.this.hideProgressDialog();
                if ("0".equals(result.getCode())) {
                  startConference();
                  toastToMessage(R.string.success);
                  finish();
                }else{
                  toastToMessage(R.string.fail);
                }
              }
            });

          } catch (Exception e) {
             runOnUiThread(new Runnable() {
              @Override
              public void run() {
                IMGroupVideoConfMemInviteActivity.this.hideProgressDialog();
                toastToMessage(R.string.fail);
              }
            });
          }
        };
      }.start();
    }
  }

  @Override
  public void finishNoti(String updateField) {
    super.finishNoti(updateField);
    // 联系人数据更新了，刷新信息
    if ("ONCON_FRIEND_CHANGED".equals(updateField)) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          loadMembers();
        }
      });
    }
  }

  class HideOverlayTask implements Runnable {
    private HideOverlayTask() {}

    @Override
    public void run() {
      overlayText.setVisibility(View.GONE);
    }
  }

  @Override
  public void onTouchingLetterChanged(String s) {
    // Scrolls only when the index map has the letter, but the overlay shows it either way; touches
    // at 0 and 1000 ms hide the overlay at 2500 ms.
    if (adapter.getIndexMap().get(s) != null) {
      int position = adapter.getIndexMap().get(s);
      listView.setSelection(position);
    }
    overlayText.setText(s);
    overlayText.setVisibility(View.VISIBLE);
    handler.removeCallbacks(hideOverlayTask);
    handler.postDelayed(hideOverlayTask, 1500);
  }

  // 群主列表
  private void buildOwnerList() {
    // Each row is [number, display name, pinyin of the name, index]. Every owner gets the same
    // group-owner label as index instead of a letter, so owners form one section; a sort failure
    // is logged and leaves the build order.
    ownerItems.clear();
    // 群主
    ArrayList<String> nameList = new ArrayList<String>();
    nameList.addAll(group.owners);
    for (String mobile : nameList) {
      String[] valueArray = new String[4];
      valueArray[0] = mobile;
      valueArray[1] = contactResolver.getDisplayName(mobile);
      valueArray[2] = PinyinUtils.toPinyin(valueArray[1]);
      valueArray[3] = getString(R.string.group_info_master);
      ownerItems.add(valueArray);
    }
    try {
      Collections.sort(ownerItems, new MemberComparator());
    } catch (Exception e) {
      Log.e(LogTags.TAG, e.getMessage(), e);
    }
  }

  // 一般群员列表
  private void buildMemberList() {
    // The index is the upper-cased first pinyin letter, so "zhangsan" gives "Z"; an empty pinyin
    // string makes charAt(0) throw, ending the build in loadMembers' catch.
    memberItems.clear();

    // 在群群员
    ArrayList<String> nameList = new ArrayList<String>();
    nameList.addAll(group.members);
    for (String mobile : nameList) {
      String[] valueArray = new String[4];
      valueArray[0] = mobile;
      valueArray[1] = contactResolver.getDisplayName(mobile);
      valueArray[2] = PinyinUtils.toPinyin(valueArray[1]);
      valueArray[3] = String.valueOf(Character.toUpperCase(valueArray[2].charAt(0)));
      memberItems.add(valueArray);
    }
    try {
      Collections.sort(memberItems, new MemberComparator());
    } catch (Exception e) {
      Log.e(LogTags.TAG, e.getMessage(), e);
    }
  }

  // 逗号连接号码
  private String joinSelectedIds() {
    // Joins numbers with commas and no spaces, as in "13800001111,13900002222"; onClick calls it
    // only with at least one selection.
    StringBuffer targetSb = new StringBuffer();
    int size = selectedIds.size();
    for (int i = 0; i < size; i++) {
      if (i != 0) {
        targetSb.append(",");
      }
      targetSb.append(selectedIds.get(i));
    }
    return targetSb.toString();
  }

  /**
   * 查询群成员，完成后刷新列表
   */
  class QueryMembersTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] params) {
      return queryAll((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
      refreshAfterQuery((String) result);
    }

    @Override
    protected void onProgressUpdate(Object[] paramArrayOfProgress) {
      onProgress((Integer[]) paramArrayOfProgress);
    }

    protected String queryAll(String... args) {
      try {
        // The query's outcome is not inspected; failures are logged and refreshAfterQuery still
        // runs.
        ImManager.getInstance().getGroupChatManager().chatroom_members_query(groupId);
      } catch (Exception e) {
        Log.e(AppConfig2.logTag, e.getMessage(), e);
      }
      return "";
    }

    protected void onProgress(Integer... values) {
    }

    protected void refreshAfterQuery(String result) {
      // group is the value read in onCreate and is not reread after the query, so a group missing
      // at start never reloads here.
      if (group != null) {
        loadMembers();
      }
    }
  }
}
