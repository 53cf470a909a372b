/*
 * Shows a refund notice built from the key/value extension fields in the message text. The top
 * part holds a company name and avatar, a title and a time; below it come rows from a
 * Base64-encoded JSON list. setMessage parses the fields, clears the three row containers and
 * hides both dividers, then decodes and parses the list with parseItems. Each item is routed by
 * subtype to one of three add methods, which inflate a row into the matching container. Decoding,
 * parsing and inflation failures are printed and swallowed, so a bad list leaves rows missing
 * instead of ending the bind with an exception.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.LuckyPacketController;
import unnamed.StringUtils;

/**
 * 红包退款通知消息
 */
public class MsgLuckyPacketRefundView extends LinearLayout {

    HeadRoundImageView avatar;
    TextView coName;
    TextView title;
    TextView time;
    /**
     * These containers hold items whose subtype is "0", "1" and "2" respectively; the digit in
     * each name is one higher than the subtype value.
     */
    public LinearLayout subtype1Layout;
    public LinearLayout subtype2Layout;
    public LinearLayout subtype3Layout;
    /**
     * Both dividers are hidden at the start of every bind. divider1 reappears once any subtype "1"
     * item is added, and divider2 once any subtype "2" item is added.
     */
    View divider1;
    View divider2;

    LuckyPacketController refundHelper;

    public MsgLuckyPacketRefundView(Context context) {
        super(context);
        initViews();
    }

    public MsgLuckyPacketRefundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgLuckyPacketRefundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgLuckyPacketRefundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_luckypacket_refund, this);

        subtype1Layout = (LinearLayout) findViewById(R.id.subtype1_layout);
        subtype2Layout = (LinearLayout) findViewById(R.id.subtype2_layout);
        subtype3Layout = (LinearLayout) findViewById(R.id.subtype3_layout);

        avatar = (HeadRoundImageView) findViewById(R.id.coavatar);
        coName = (TextView) findViewById(R.id.coname);
        title = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time);

        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);

        refundHelper = new LuckyPacketController(getContext());
    }

    public void setMessage(SIXmppMessage msg) {
        // parseExtMsg returns a HashMap, so a missing key reads as null; this is why each text
        // goes through nullToEmpty.
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(msg.textContent);

        coName.setText(StringUtils.nullToEmpty(map.get("coname")));
        String avatarPhone = map.get("coavatar");
        // An empty or missing avatar phone hides the avatar with GONE, so it takes no space.
        // Otherwise the avatar loads by that mobile number.
        if (TextUtils.isEmpty(avatarPhone)) {
            avatar.setVisibility(View.GONE);
        } else {
            avatar.setVisibility(View.VISIBLE);
            avatar.setMobile(avatarPhone);
        }

        title.setText(StringUtils.nullToEmpty(map.get("title")));
        time.setText(StringUtils.nullToEmpty(map.get("time")));

        // Clearing matters because the view may be bound again. Without it, rows from the previous
        // message would stay and the new rows would be appended after them.
        subtype1Layout.removeAllViews();
        subtype2Layout.removeAllViews();
        subtype3Layout.removeAllViews();

        divider1.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);

        try {
            // The msglist field is Base64 text whose bytes, decoded with the platform default
            // charset, form a JSON array. A missing field throws here and is caught below, leaving
            // all three containers empty.
            String msgList = new String(Base64.decode(map.get("msglist").getBytes(), Base64.DEFAULT));
            // When parsing succeeds, items arrive sorted by tbindex, so rows are added in that
            // order within each container. For example, tbindex 3 then 1, both subtype "0", are
            // shown as 1 then 3.
            ArrayList<RefundItem> items = parseItems(msgList);
            for (RefundItem item : items) {
                // Subtypes are matched as strings, and an item with any other subtype gets no row.
                if ("0".equals(item.subtype)) {
                    addSubtype1Item(item);
                } else if ("1".equals(item.subtype)) {
                    addSubtype2Item(item);
                    if (divider1.getVisibility() == GONE) {
                        divider1.setVisibility(VISIBLE);
                    }
                } else if ("2".equals(item.subtype)) {
                    addSubtype3Item(item);
                    if (divider2.getVisibility() == GONE) {
                        divider2.setVisibility(VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A subtype "0" row shows key, value and a description line.
     */
    private void addSubtype1Item(RefundItem item) {
        try {
            // Inflating with a null parent means the row root's XML layout params are not applied;
            // addView then gives the row the container's default params.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.message_luckypacket_refund_1, null);
            TextView keyText = (TextView) v.findViewById(R.id.key);
            TextView valueText = (TextView) v.findViewById(R.id.value);
            TextView descText = (TextView) v.findViewById(R.id.desc);

            keyText.setText(StringUtils.nullToEmpty(item.key));
            valueText.setText(StringUtils.nullToEmpty(item.value));
            descText.setText(StringUtils.nullToEmpty(item.desc));

            subtype1Layout.addView(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A subtype "1" row shows only key and value.
     */
    private void addSubtype2Item(RefundItem item) {
        try {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.message_luckypacket_refund_2, null);
            TextView keyText = (TextView) v.findViewById(R.id.key);
            TextView valueText = (TextView) v.findViewById(R.id.value);

            keyText.setText(StringUtils.nullToEmpty(item.key));
            valueText.setText(StringUtils.nullToEmpty(item.value));

            subtype2Layout.addView(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A subtype "2" row shows a title, and a tap on it follows redirectValue according to
     * redirectType.
     */
    private void addSubtype3Item(RefundItem item) {
        try {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.message_luckypacket_refund_3, null);
            TextView titleText = (TextView) v.findViewById(R.id.title);

            titleText.setText(StringUtils.nullToEmpty(item.title));
            final String redirectType = item.redirectType;
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only http or https addresses go further; an empty or other value makes the
                    // tap do nothing.
                    if (!isWebUrl(item.redirectValue)) {
                        return;
                    }
                    // A redirectType of "1" hands the URL to whatever activity handles
                    // ACTION_VIEW. A value of "2" opens it in WebViewActivity under the "url"
                    // extra. Any other value does nothing.
                    if ("1".equals(redirectType)) {
                        // 用系统方式打开链接
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri url = Uri.parse(item.redirectValue);
                        intent.setData(url);
                        getContext().startActivity(intent);
                    } else if ("2".equals(redirectType)) {
                        // 使用webview方式打开网页
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("url", item.redirectValue);
                        getContext().startActivity(intent);
                    }
                }
            });

            subtype3Layout.addView(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isWebUrl(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        String scheme = Uri.parse(value.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * getInt and getString throw if tbindex or subtype is missing, so one bad object ends the loop; items
     * already parsed are still returned, but they are not sorted because the sort is skipped.
     */
    private ArrayList<RefundItem> parseItems(String msgList) {
        ArrayList<RefundItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(msgList);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                RefundItem item = new RefundItem();
                item.tbIndex = object.getInt("tbindex");
                item.subtype = object.getString("subtype");
                // The opt* getters return an empty string when a key is absent, so these fields
                // are never null, unlike the required tbindex and subtype.
                item.key = object.optString("key");
                item.value = object.optString("value");
                item.desc = object.optString("desc");
                item.title = object.optString("title");
                item.redirectType = object.optString("redirectType");
                item.redirectValue = object.optString("redirectValue");

                items.add(item);
            }
            // Collections.sort is stable, so items with equal tbindex keep their JSON order.
            Collections.sort(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * RefundItem implements raw Comparable, so compareTo receives an Object and casts it; only
     * RefundItems are meant to be compared.
     */
    class RefundItem implements Comparable {

        int tbIndex;
        // 0, 1, 2
        String subtype;
        // 子类型1和2专用，显示的key
        String key;
        // 子类型1和2专用，显示的value
        String value;
        // 子类型1专用，显示的说明文字
        String desc;
        // 子类型3专用，显示的title
        String title;
        // 1 跳转到网页, 2 跳转到webview
        String redirectType;
        // redirectType=1或2时,为要跳转的网址
        String redirectValue;

        @Override
        public int compareTo(@NonNull Object o) {
            return compareByIndex((RefundItem) o);
        }

        /**
         * Sorts ascending by tbIndex: it returns 0 when equal, 1 when this index is larger and -1
         * when it is smaller. For example, 5 compared to 2 gives 1.
         */
        public int compareByIndex(@NonNull RefundItem to) {
            try {
                if (this.tbIndex == to.tbIndex) {
                    return 0;
                }
                return (this.tbIndex > to.tbIndex) ? 1 : -1;
            } catch (Exception e) {
                return -1;
            }
        }
    }
}
