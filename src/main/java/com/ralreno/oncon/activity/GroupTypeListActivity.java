/*
 * Lists the group kinds defined in resources and hands the chosen one back to the caller.
 * getGroupTypes builds one GroupTypeData per entry of three parallel string arrays, and the list
 * shows them through GroupTypeAdapter. A tap puts the kind's id, name and room type on an intent,
 * returns it with setResult(999) and closes the screen.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.GroupTypeData;

import java.util.ArrayList;

import unnamed.GroupTypeAdapter;

public class GroupTypeListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Loaded once when the class is initialized, from the application's resources; kindIds and
     * kindDescs are read at the same positions as kindNames, so they must be at least as long.
     */
    public static String[] kindNames = MyApplication.getInstance().getResources().getStringArray(R.array.group_kinds);
    public static String[] kindIds = MyApplication.getInstance().getResources().getStringArray(R.array.group_kindsid);
    public static String[] kindDescs = MyApplication.getInstance().getResources().getStringArray(R.array.group_kindsdesc);
    private ArrayList<GroupTypeData> groupTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initViews();
        initAdapter();
    }

    public void initLayout() {
        setContentView(R.layout.activity_group_type_list);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.group_type_lv);
    }

    private void initAdapter() {
        GroupTypeAdapter adapter = new GroupTypeAdapter(this, getGroupTypes());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public ArrayList<GroupTypeData> getGroupTypes() {
        // Built once and cached; onItemClick reads the same list by position, so its order matches
        // the rows.
        if (groupTypes == null) {
            groupTypes = new ArrayList<GroupTypeData>();
            for (int i = 0; i < kindNames.length; i++) {
                GroupTypeData groupTypeData = new GroupTypeData();
                groupTypeData.typeTitle = kindNames[i];
                groupTypeData.typeId = kindIds[i];
                groupTypeData.typeDesc = kindDescs[i];
                // Positions 0 and 1 get images grouptype_0 and grouptype_1, position 2 gets
                // grouptype_3, and any later position gets no image set here.
                switch (i) {
                    case 0:
                        groupTypeData.typeImage = R.drawable.grouptype_0;
                        break;
                    case 1:
                        groupTypeData.typeImage = R.drawable.grouptype_1;
                        break;
                    case 2:
                        groupTypeData.typeImage = R.drawable.grouptype_3;
                        break;
                }
                groupTypes.add(groupTypeData);
            }
        }
        return groupTypes;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(GroupTypeListActivity.this, CreateGroupActivity.class);
        String groupTpyeId = groupTypes.get(position).typeId;
        String groupTpyeName = groupTypes.get(position).typeTitle;
        // A kind with an empty id or name shows a toast, and the screen stays open.
        if (TextUtils.isEmpty(groupTpyeId) || TextUtils.isEmpty(groupTpyeName)) {
            toastToMessage(R.string.group_type_illegal);
            return;
        }
        intent.putExtra("groupTpyeId", groupTpyeId);
        intent.putExtra("groupTypeName", groupTpyeName);
        // The first kind gets room type "2", every other kind "3".
        if (position == 0) {
            intent.putExtra("groupRoomType", "2");
        } else {
            intent.putExtra("groupRoomType", "3");
        }
        // The intent is not started here; naming CreateGroupActivity only sets its component, and
        // the caller reads the extras from the result.
        setResult(999, intent);
        finish();

    }

}
