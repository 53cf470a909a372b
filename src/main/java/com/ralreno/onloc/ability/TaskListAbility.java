/*
 * Reads task, feedback and customer rows through a TaskDbAdapter and turns them into list-item and
 * detail entries for the task screens, and writes feedback and visit records back through the same
 * adapter. initDatabase must run before any query or save, because every method uses the dbAdapter
 * field it sets. Each query opens a cursor, walks it row by row reading columns by fixed index,
 * builds entries, closes the cursor and returns the result. Feedback list entries carry click
 * listeners that open one of three activities chosen by a type argument, passing the row id. A
 * static helper caps EditText input length and shows an error when it is exceeded.
 */
package com.ralreno.onloc.ability;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.activity.CustVisitViewActivity;
import com.ralreno.onloc.activity.TaskFeedbackActivity;
import com.ralreno.onloc.activity.TaskFeedbackOfFeeActivity;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;
import com.ralreno.onloc.adapter.entry.SimpleListViewItemEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.common.util.ImageUtil;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.database.TaskDbAdapter;
import com.ralreno.onloc.entry.CustomerInfo;
import com.ralreno.onloc.entry.Task;
import com.ralreno.onloc.entry.TaskFeedback;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on mActivity from BaseActivity via BaseAbility for string lookups, intents and toasts;
 * the preference and destroy hooks below are left empty.
 */
public class TaskListAbility extends BaseAbility {

    /**
     * Null until initDatabase runs, so calling a query or save method before it ends in a
     * NullPointerException.
     */
    private TaskDbAdapter dbAdapter;
    Bitmap b;

    public TaskListAbility(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void initDatabase() {
        // Fetches the adapter registered under this name from the shared DatabaseMan; the cast
        // assumes that name maps to a TaskDbAdapter.
        dbAdapter = (TaskDbAdapter) DatabaseMan.getInstance(mActivity).getDbAdapter("TaskDbAdapter");
    }

    @Override
    public void initPreferences() {

    }

    @Override
    public void onDestroy() {

    }

    /** 根据条件查询任务列表 */
    public ArrayList<CommonListItemEntry> findTaskList4Query(String key, String value) {
        // The key/value pair goes straight to the adapter, which decides how rows are filtered.
        Cursor cursor = dbAdapter.fetchAllData4Query(key, value);

        ArrayList<CommonListItemEntry> entries = new ArrayList<CommonListItemEntry>();

        // moveToFirst is false on an empty result, so an empty list is returned and the cursor is
        // still closed below.
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                CommonListItemEntry entry = new CommonListItemEntry();
                // Column 10 holds a status code: "5" gets the closed icon, while "4" and every
                // other value get the completed icon.
                if ("5".equalsIgnoreCase(cursor.getString(10))) {
                    entry.setIconResId(R.drawable.w_ic_task_closed);
                }
                else if ("4".equalsIgnoreCase(cursor.getString(10))) {
                    entry.setIconResId(R.drawable.w_ic_task_completed);
                }
                else {
                    entry.setIconResId(R.drawable.w_ic_task_completed);
                }
                // Info comes from column 12, the right text stacks columns 4 and 5 on two lines,
                // the title is column 2, and the id (column 0) and number (column 1) are stored as
                // tags on the entry.
                entry.setInfo(StringUtil.repNull(cursor.getString(12)));
                // The concatenation runs before repNull sees it, so a null column shows up as the
                // text null inside the combined string.
                entry.setRightText(StringUtil.repNull(cursor.getString(4) + "\n" + cursor.getString(5)));
                entry.setTitle(StringUtil.repNull(cursor.getString(2)));
                entry.setTagId(cursor.getInt(0));
                entry.setTagNumber(cursor.getString(1));
                entries.add(entry);
            }
        }

        cursor.close();

        return entries;

    }

    /** 查询客户拜访任务列表 */
    public ArrayList<CommonListItemEntry> findTaskList4CustVisit() {
        Cursor cursor = dbAdapter.fetchAllData4CustVisit();
        ArrayList<CommonListItemEntry> entries = new ArrayList<CommonListItemEntry>();

        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                CommonListItemEntry entry = new CommonListItemEntry();
                entry.setIconResId(R.drawable.w_ic_task_list);
                // The title is column 9 followed by a space and the cust_visit_record label; the
                // row's id and number are kept as tags.
                entry.setTitle(StringUtil.repNull(cursor.getString(9)) + " " + mActivity.getString(R.string.cust_visit_record));
                entry.setTagId(cursor.getInt(0));
                entry.setTagNumber(StringUtil.repNull(cursor.getString(1)));
                entries.add(entry);

            }

        }

        cursor.close();
        return entries;

    }

    /** 根据任务ID查询任务 */
    public ArrayList<BaseSelfControlInfoEntry> findTaskList4QueryById(long id) {
        Cursor cursor = dbAdapter.fetchAllData4QueryById(id);
        ArrayList<BaseSelfControlInfoEntry> entries = new ArrayList<BaseSelfControlInfoEntry>();
        if (cursor.moveToFirst()) {
            // A null id in column 0 means no usable task, and the empty list is returned at once.
            if (cursor.isNull(0)) {
                return entries;
            }
            cursor.getString(1);
            // Detail rows appear in this order: sender (column 5), sender phone (6), title (11),
            // content (3), then the finish time (9) only when it is present.
            entries.add(new SimpleTextViewEntry(mActivity
                .getString(R.string.task_send_person), cursor.getString(5), mActivity));
            entries.add(new SimpleTextViewEntry(mActivity
                .getString(R.string.task_send_phone), cursor.getString(6), mActivity));
            entries.add(new SimpleTextViewEntry(mActivity.getString(R.string.task_title), cursor.getString(11),
                mActivity));

            entries.add(new SimpleTextViewEntry(mActivity.getString(R.string.task_content), cursor.getString(3),
                mActivity));
            String finTime = StringUtil.repNull(cursor.getString(9));
            if(!StringUtil.isNull(finTime)){
                
                //时间格式化
                if (finTime.length() >= 11) {
                    finTime = finTime.substring(0, 10);
                }
                finTime = finTime.replaceAll("-", ".");
                entries.add(new SimpleTextViewEntry(mActivity
                    .getString(R.string.task_fin_time), finTime, mActivity));
            }
        }

        cursor.close();
        
        return entries;

    }

    /** 根据回执ID查询任务回执 */
    public TaskFeedback findTaskFeedback4QueryById(long id) {
        // When no row matches, an empty TaskFeedback is returned; null is returned only when the
        // matching row has a null column 0.
        TaskFeedback entry = new TaskFeedback();
        Cursor cursor = dbAdapter.fetchFeedBackDataByTaskFeedbackId(id);
        if (cursor.moveToFirst()) {
            if (cursor.isNull(0)) {
                return null;
            }
            entry.setCustName(cursor.getString(8));
            entry.setCustPost(cursor.getString(9));
            entry.setAck_stautus(cursor.getString(5));
            entry.setAck_content(cursor.getString(6));
            
            //时间格式化
            String time = StringUtil.repNull(cursor.getString(4));
            // Values of at least 19 characters, such as yyyy-MM-dd HH:mm:ss, are cut to 16
            // characters, giving yyyy-MM-dd HH:mm; shorter values pass through unchanged.
            if(time.length() >= 19){
                time = time.substring(0, 16);
                
            }
            entry.setAck_time(time);
            // The three picture paths come from columns 7, 10 and 11.
            entry.setPicaPath(cursor.getString(7));
            entry.setPicaPath1(cursor.getString(10));
            entry.setPicaPath2(cursor.getString(11));
            
        }
        cursor.close();
        return entry;

    }
    /** 根据任务号查询回执 */
    public ArrayList<BaseSelfControlInfoEntry> findTaskList4CustVisitById(String taskNo, final int type) {
        
        ArrayList<BaseSelfControlInfoEntry> entries = new ArrayList<BaseSelfControlInfoEntry>();

        // A null task number skips the query and returns an empty list.
        if (taskNo != null) {
            Cursor cursor = dbAdapter.fetchAllFeedBackDataByTaskNo(taskNo);
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    String ackTime = cursor.getString(4);
                    // For a non-empty time shaped yyyy-MM-dd HH:mm:ss, characters 11 to 15 are
                    // kept, leaving HH:mm.
                    if(!StringUtil.isNull(ackTime)){
                        //时间格式化
                        ackTime = ackTime.substring(11, 16);
                    }
                    // The title is the customer name (column 8) plus column 9, the subtitle is the
                    // content (column 6) and the right text is the time; the no-photo icon stays
                    // unless column 7 holds a picture path.
                    SimpleListViewItemEntry entry = new SimpleListViewItemEntry(R.drawable.w_common_no_photo,
                        cursor.getString(8) + " " + StringUtil.repNull(cursor.getString(9)), cursor.getString(6),
                        ackTime, mActivity);
                    // Copied into a final local so the anonymous listener captures this row's id;
                    // the cursor can't be read at click time because it is closed after the loop.
                    final int tagId = cursor.getInt(0);
                    entry.setTagId(cursor.getInt(0));
                    entry.setTagNumber(cursor.getString(1));
                    if(!StringUtil.isNull(cursor.getString(7))){
                        // Loads the picture from the stored path with 50 as the size argument; a
                        // null result swaps in the lost-photo icon instead.
                        Bitmap bitmap = ImageUtil.loadFromPath(cursor.getString(7), 50);
                        if (bitmap != null) {
                            entry.setBitmap(bitmap);
                        }
                        else {
                            entry.setIconResId(R.drawable.w_common_lose_photo);
                        }
                    }
                    
                    entry.getView();
                    // Only types 0, 1 and 2 open a screen, and any other value makes the tap do
                    // nothing; each branch passes the feedback id as TASK_FEEDBACK_ID and slides
                    // the new activity in from the bottom.
                    entry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //type==0代表跳转到任务回执类型 type==1代表跳转到费用回执类型 type==2代表跳转到客户回执类型
                            if(type==0) {
                            Intent intent = new Intent(mActivity, TaskFeedbackActivity.class);
                            intent.putExtra("TASK_FEEDBACK_ID", tagId);
                            mActivity.startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
                            }
                            else if(type==1) {
                                Intent intent = new Intent(mActivity, TaskFeedbackOfFeeActivity.class);
                                intent.putExtra("TASK_FEEDBACK_ID", tagId);
                                mActivity.startActivity(intent);
                                mActivity.overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
                                }
                            else if(type==2) {
                                Intent intent = new Intent(mActivity, CustVisitViewActivity.class);
                                intent.putExtra("TASK_FEEDBACK_ID", tagId);
                                mActivity.startActivity(intent);
                                mActivity.overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
                                }

                        }
                    });
                    entries.add(entry);

                }

            }

            cursor.close();

        }
        return entries;

    }
    /** 根据任务号查询任务回执列表 */
    public ArrayList<BaseSelfControlInfoEntry> findTaskFeedbackList4TaskInfoByNo(String taskNo, final int type) {
        
        // Builds the list by the same walk as findTaskList4CustVisitById, but it keeps a longer
        // time, appends a status label to the name and does not read column 9.
        ArrayList<BaseSelfControlInfoEntry> entries = new ArrayList<BaseSelfControlInfoEntry>();

        if (taskNo != null) {
            Cursor cursor = dbAdapter.fetchAllFeedBackDataByTaskNo(taskNo);
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    //时间格式化
                    String ackTime = StringUtil.repNull(cursor.getString(4));
                    // Keeps up to yyyy-MM-dd HH:mm of a longer timestamp; strings shorter than 16
                    // characters stay as they are.
                    if (ackTime.length() >= 16) {
                        ackTime = ackTime.substring(0, 16);
                    }
                    
                    String status = StringUtil.repNull(cursor.getString(5));
                    // When StringUtil.isNull reports the status empty, nothing follows the name;
                    // "1" shows the normal label and any other value the abnormal one, in
                    // parentheses, e.g. "(normal label)".
                    if(StringUtil.isNull(status)){
               
                        status = "";
                    }else{
                        status = "("+((status.equals("1")?mActivity
                            .getString(R.string.task_feedback_status_normal):mActivity
                            .getString(R.string.task_feedback_status_unormal)))+")";
                        
                    }

                    SimpleListViewItemEntry entry = new SimpleListViewItemEntry(R.drawable.w_common_no_photo,
                        cursor.getString(8) + " " + status, cursor.getString(6),
                        ackTime, mActivity);
                    
                    
                    // Captured for the click listener, because the cursor is closed before any tap
                    // happens.
                    final int tagId = cursor.getInt(0);
                    entry.setTagId(cursor.getInt(0));
                    entry.setTagNumber(cursor.getString(1));
                    if(!StringUtil.isNull(cursor.getString(7))){
                        Bitmap bitmap = ImageUtil.loadFromPath(cursor.getString(7), 50);
                        if (bitmap != null) {
                            entry.setBitmap(bitmap);
                        }
                        else {
                            entry.setIconResId(R.drawable.w_common_lose_photo);
                        }
                    }
                    
                    entry.getView();
                    entry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //type==0代表跳转到任务回执类型 type==1代表跳转到费用回执类型 type==2代表跳转到客户回执类型
                            if(type==0) {
                            Intent intent = new Intent(mActivity, TaskFeedbackActivity.class);
                            intent.putExtra("TASK_FEEDBACK_ID", tagId);
                            mActivity.startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
                            }
                            else if(type==1) {
                                Intent intent = new Intent(mActivity, TaskFeedbackOfFeeActivity.class);
                                intent.putExtra("TASK_FEEDBACK_ID", tagId);
                                mActivity.startActivity(intent);
                                mActivity.overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
                                }
                            else if(type==2) {
                                Intent intent = new Intent(mActivity, CustVisitViewActivity.class);
                                intent.putExtra("TASK_FEEDBACK_ID", tagId);
                                mActivity.startActivity(intent);
                                mActivity.overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
                                }

                        }
                    });
                    entries.add(entry);

                }

            }
            cursor.close();
        }
        return entries;

    }
    
    /** 根据条件查询待回执任务列表 */
    public ArrayList<CommonListItemEntry> findTaskList4FeedBack(String key, String value) {
        // Maps rows exactly as findTaskList4Query does, except every entry gets the plain
        // task-list icon whatever its status.
        Cursor cursor = dbAdapter.fetchAllData4FeedBack(key, value);
        ArrayList<CommonListItemEntry> entries = new ArrayList<CommonListItemEntry>();
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                CommonListItemEntry entry = new CommonListItemEntry();
                entry.setIconResId(R.drawable.w_ic_task_list);
                entry.setInfo(StringUtil.repNull(cursor.getString(12)));
                entry.setRightText(StringUtil.repNull(cursor.getString(4) + "\n" + cursor.getString(5)));
                entry.setTitle(StringUtil.repNull(cursor.getString(2)));
                entry.setTagId(cursor.getInt(0));
                entry.setTagNumber(cursor.getString(1));
                entries.add(entry);

            }

        }
        cursor.close();
        return entries;

    }
    /** 根据任务ID查询任务 */
    public ArrayList<BaseSelfControlInfoEntry> findTaskList4FeedBackById(long id) {
        // Reads the same row as findTaskList4QueryById, but it ends with a validity range instead
        // of a finish time.
        Cursor cursor = dbAdapter.fetchAllData4QueryById(id);
        ArrayList<BaseSelfControlInfoEntry> entries = new ArrayList<BaseSelfControlInfoEntry>();
        if (cursor.moveToFirst()) {
            if (cursor.isNull(0)) {
                return entries;
            }
            cursor.getString(1);
            entries.add(new SimpleTextViewEntry(mActivity
                .getString(R.string.task_send_person), cursor.getString(5), mActivity));
            entries.add(new SimpleTextViewEntry(mActivity
                .getString(R.string.task_send_phone), cursor.getString(6), mActivity));
            entries.add(new SimpleTextViewEntry(mActivity.getString(R.string.task_title), cursor.getString(11),
                mActivity));
            entries.add(new SimpleTextViewEntry(mActivity.getString(R.string.task_content), cursor.getString(3),
                mActivity));
            //时间格式化
            String time = StringUtil.repNull(cursor.getString(8));
            // Column 8 is cut to its date part and its dashes are turned into dots, so yyyy-MM-dd
            // HH:mm:ss becomes yyyy.MM.dd.
            if (time.length() >= 11) {
                time = time.substring(0, 10);
            }
            time = time.replaceAll("-", ".");
            
            // Column 13 is not truncated, only re-punctuated, so a longer timestamp keeps its time
            // portion in the range text.
            String time1 = StringUtil.repNull(cursor.getString(13));
            
            time1 = time1.replaceAll("-", ".");
            
           // The range reads start then end: column 13, a dash, then column 8, e.g.
           // yyyy.MM.dd-yyyy.MM.dd.
           entries.add(new SimpleTextViewEntry(mActivity
                .getString(R.string.task_valid_time), time1 + "-" + time, mActivity));
        }

        cursor.close();
        
        return entries;

    }
    
    /**
     * Each string is the customer name (column 3) with the number (column 1) in parentheses, e.g.
     * name A and number 7 give A(7).
     */
    public ArrayList<String> findCustList4FeeAdd(String taskno) {
        Cursor cursor = dbAdapter.fetchAllCustData4FeeByTaskNo(taskno);
        ArrayList<String> stings = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                stings.add(cursor.getString(3) + "(" + cursor.getString(1)+")");
            }
        }
        cursor.close();
        return stings;
    }
    
    /**
     * Object form of the same adapter query as findCustList4FeeAdd: name from column 3 and number
     * from column 1.
     */
    public ArrayList<CustomerInfo> findCustList4FeeAdd1(String taskno) {
        Cursor cursor = dbAdapter.fetchAllCustData4FeeByTaskNo(taskno);
        ArrayList<CustomerInfo> stings = new ArrayList<CustomerInfo>();
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                CustomerInfo custInfo = new CustomerInfo();
                custInfo.setName(cursor.getString(3));
                custInfo.setNumber(cursor.getString(1));
                // The default-customer flag in column 6 is set only when the column is not null,
                // otherwise it stays at CustomerInfo's own default.
                if (!cursor.isNull(6))
                    custInfo.setIsDefaultCustomer(cursor.getString(6));
                stings.add(custInfo);
            }
        }
        cursor.close();
        return stings;
    }

    /**
     * Each string is column 0, then column 1 in parentheses, then column 2 appended directly, e.g.
     * values A, 7 and 1 give A(7)1.
     */
    public ArrayList<String> findCustList4CustVisitAdd() {
        Cursor cursor = dbAdapter.fetchAllCustData4CustVisitAdd();
        ArrayList<String> stings = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                stings.add(cursor.getString(0) + "(" + cursor.getString(1)+")"+cursor.getString(2));
            }
        }
        cursor.close();
        return stings;
    }
    
    /**
     * Object form of findCustList4CustVisitAdd's query: name is column 0, number is column 1, and
     * the default flag is column 2 when non-null.
     */
    public ArrayList<CustomerInfo> findCustList4CustVisitAdd1() {
        Cursor cursor = dbAdapter.fetchAllCustData4CustVisitAdd();
        ArrayList<CustomerInfo> stings = new ArrayList<CustomerInfo>();
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                CustomerInfo custInfo = new CustomerInfo();
                custInfo.setName(cursor.getString(0));
                custInfo.setNumber(cursor.getString(1));
                System.out.println("cursor.getString(2)===="+cursor.getString(2));
                if (!cursor.isNull(2))
                    custInfo.setIsDefaultCustomer(cursor.getString(2));
                stings.add(custInfo);
            }
        }
        cursor.close();
        return stings;
    }

    
    /** 保存任务回执   */
    public long saveTaskFeedBack(TaskFeedback taskFeedback) {
        // Returns the adapter's result unchanged.
        return dbAdapter.saveFeedBack(taskFeedback);
    }
    
    /**
     * A null or empty list does nothing; otherwise each task goes to the adapter one at a time, in
     * list order.
     */
    public void updateTaskStatus(List<Task> tasks){
        if(tasks!=null&&tasks.size()>0){
            for(Task task:tasks){
                dbAdapter.updateTaskStatus(task);
            }
        
        }
       
    }
    
    /** 保存拜访记录   */
    public long saveCustVisit(TaskFeedback taskFeedback) {
        // Stamps the feedback with the current date-time before the task lookup, then finds or
        // creates today's visit task and saves the feedback under its number.
        taskFeedback.setAck_time(DateUtil
            .getFullDateTimeString("-", ":"));
        Task task = new Task();
        String missionId="";
        String todateStr = DateUtil
                .getDateString("-");
        task.setTaskFinTime(todateStr);
        // Looks up a visit task by today's dash-separated date; when one exists, its number from
        // column 1 is reused, so visits saved on the same day share one task.
        Cursor cursor = dbAdapter.fetchData4CustVisitByFinTime(task.getTaskFinTime());
        if (cursor.moveToFirst() && cursor!=null&&cursor.getCount()>0) {
            cursor.moveToPosition(0);
            missionId = cursor.getString(1);
        }else{
        // With no task for today, a local one is created: its number is LOCAL_ followed by today's
        // date string, its type is the cust_visit label and its from-type is "2".
        missionId="LOCAL_"+todateStr;
        task.setTaskType(mActivity
            .getString(R.string.cust_visit));
        task.setTaskFromType("2");
        task.setTaskNumber(missionId);

        dbAdapter.saveTask(task);
        }
        cursor.close();
        
        // If the reused number counts as empty under StringUtil.isNull, a failure toast is shown
        // and -1 is returned without saving the feedback.
        if(StringUtil.isNull(missionId)){
            Toast.makeText(mActivity, mActivity.getString(R.string.task_feedback_fail), Toast.LENGTH_SHORT).show();
            return -1;
        }

        // Links the feedback to the task number, then saves it and passes the adapter's return
        // value back.
        taskFeedback.setMissionId(missionId);
        return dbAdapter.saveFeedBack(taskFeedback);
    }
    
    /** 根据任务号查询客户列表 */
    public ArrayList<BaseSelfControlInfoEntry> findTaskList4CustById(String taskNo) {
        
        ArrayList<BaseSelfControlInfoEntry> entries = new ArrayList<BaseSelfControlInfoEntry>();

        if (taskNo != null) {
            // Each customer row shows the name (column 3), the visit time (column 2) after a fixed
            // label, and the remark (column 4), plus a picture decoded from the blob in column 5
            // when present.
            Cursor cursor = dbAdapter.fetchAllCustDataByTaskNo(taskNo);
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                  
                    String remark = cursor.getString(4);

                    SimpleListViewItemEntry entry = new SimpleListViewItemEntry(R.drawable.w_ic_cus_list,
                        cursor.getString(3), "拜访时间:" + cursor.getString(2), remark, mActivity);
                    if(cursor.getBlob(5)!=null){
                        entry.setBitmap(ImageUtil.bytesToBimap(cursor.getBlob(5)));
                    }
                    
                    entry.getView();
                    
                    entries.add(entry);

                }

            }

            cursor.close();

        }
        return entries;

    }
    

    //限制EditText输入的长度，超出时提示错误信息
    public static void lengthFilter(final Context context, final EditText editText, final int max_length
                    ,final String err_msg) {
        // Installs a single filter, replacing any filters already on the EditText.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(max_length) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // The overridden filter never calls the LengthFilter logic; it adds the whole
                // current text to the new source, measured by StringUtil.length, and rejects the
                // entire edit rather than truncating it, e.g. with max 10, existing 8 and input 3,
                // 11 > 10, so nothing is inserted and the error is shown.
                if (StringUtil.length(dest.toString())
                                + StringUtil.length(source.toString()) > max_length) {
                    editText.setError(err_msg);
                    return "";
                } else
                    return source;
            }
        };
        editText.setFilters(filters);

    }

    

}
