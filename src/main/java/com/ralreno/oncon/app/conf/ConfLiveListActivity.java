package com.ralreno.oncon.app.conf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConfInfo;
import unnamed.ContactNameResolver;
import unnamed.LiveMember;

/**
 * 会议直播列表：列出会议中正在推送视频的成员，点选一人后把其手机号（"mobile"）交回打开本页的界面。
 * Extras: "conf" the ConfInfo, "from" who opened the list (handed back with the choice).
 */
public class ConfLiveListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private final List<LiveMember> members = new ArrayList<LiveMember>();
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_conf_live_list);
        ConfInfo conf = (ConfInfo) getIntent().getSerializableExtra("conf");
        from = getIntent().getStringExtra("from");
        if (conf != null) {
            members.addAll(conf.videoMembers);
        }
        ContactNameResolver names = new ContactNameResolver(this);
        List<String> labels = new ArrayList<String>();
        for (LiveMember member : members) {
            String name = member.name;
            if (name == null || name.length() == 0) {
                name = names.getDisplayName(member.mobile);
            }
            labels.add(name == null || name.length() == 0 ? member.mobile : name);
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
        TextView empty = (TextView) findViewById(R.id.no_data);
        empty.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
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
        Intent data = new Intent();
        data.putExtra("mobile", members.get(position).mobile);
        data.putExtra("from", from);
        setResult(RESULT_OK, data);
        finish();
    }
}
