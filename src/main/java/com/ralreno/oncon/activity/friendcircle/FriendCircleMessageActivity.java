package com.ralreno.oncon.activity.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.BlogComment;
import unnamed.BlogItem;
import unnamed.ContactNameResolver;
import unnamed.TimeFormatter;

/**
 * The friend-circle notices: the items that were commented on or liked (the "list" extra, newest
 * first), who acted, what they did and when. A tap opens the item. With "showFoot" a last row
 * says there is nothing more.
 */
public class FriendCircleMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ArrayList<BlogItem> notices = new ArrayList<BlogItem>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleView titleView = new TitleView(this);
        titleView.setTitle(getString(R.string.fc_message_title));
        titleView.setLeftValue("返回");
        titleView.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        Object list = getIntent().getSerializableExtra("list");
        if (list instanceof ArrayList) {
            notices = (ArrayList<BlogItem>) list;
        }
        ArrayList<String> rows = new ArrayList<String>();
        ContactNameResolver names = new ContactNameResolver(this);
        for (BlogItem item : notices) {
            StringBuilder row = new StringBuilder();
            row.append(TextUtils.isEmpty(item.operator) ? (TextUtils.isEmpty(item.nickName) ? item.mobile : item.nickName)
                    : action(item, names));
            String text = !TextUtils.isEmpty(item.content) ? item.content : item.detail;
            if (!TextUtils.isEmpty(text)) {
                row.append('\n').append(text);
            }
            if (!TextUtils.isEmpty(item.opTime)) {
                try {
                    row.append('\n').append(TimeFormatter.formatRelativeTime(this, Long.valueOf(item.opTime)));
                } catch (NumberFormatException e) {
                    row.append('\n').append(item.opTime);
                }
            }
            rows.add(row.toString());
        }
        if (getIntent().getBooleanExtra("showFoot", false)) {
            TextView foot = new TextView(this);
            foot.setText(R.string.fc_getdata_nomore);
            foot.setPadding(0, 30, 0, 30);
            foot.setGravity(android.view.Gravity.CENTER);
            listView.addFooterView(foot, null, false);
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(this);
    }

    /**
     * Who acted on the item and what they did: a like (subtype 2), else their newest comment on
     * it, a reply naming whom it answers.
     */
    private String action(BlogItem item, ContactNameResolver names) {
        String who = names.resolveName(item.operator, true, false);
        if ("2".equals(item.subType)) {
            return getString(R.string.fc_noti_like, who);
        }
        if (item.comments != null) {
            for (int i = item.comments.size() - 1; i >= 0; i--) {
                BlogComment c = item.comments.get(i);
                if (item.operator.equals(c.mobile)) {
                    return TextUtils.isEmpty(c.replyMobile) ? getString(R.string.fc_noti_comment, who, c.content)
                            : getString(R.string.fc_noti_reply, who, names.resolveName(c.replyMobile, true, false), c.content);
                }
            }
        }
        return who;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= notices.size()) {
            return;
        }
        Intent intent = new Intent(this, FriendCircleMessageDetailActivity.class);
        intent.putExtra("dynamic", notices.get(position));
        startActivity(intent);
    }
}
