/*
 * Shows the detail screen of a special lucky packet passed in the intent under "data". onCreate
 * wires the views and calls bindData. bindData shows a congratulation when the current user
 * received the packet, then the sender, the named receivers, the wish text, the amount and the
 * sorted grabber list. Pulling down runs SpecialDetailLoadTask, which queries the detail in the
 * background and calls bindData again when the code is "0". Unlike the ordinary detail screen,
 * this one marks no luckiest grabber.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshScrollView;
import com.ralreno.oncon.data.AccountData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppConfig2;
import unnamed.ChatSessionManager;
import unnamed.ContactNameResolver;
import unnamed.ListViewHelper;
import unnamed.LuckyOrderComparator;
import unnamed.LuckyPacket;
import unnamed.LuckyPacketController;
import unnamed.LuckyPacketGrabber;
import unnamed.Logger;
import unnamed.OnconPayApiClient;
import unnamed.PayUserAdapter;

/**
 * 红包详情
 */
public class PacketDetailSpecialActivity extends BaseActivity {

    TitleView titleView;
    TextView msgView;
    TextView wishingView;
    TextView moneyView;
    TextView myPacketButton;
    TextView senderView;
    TextView receiversView;
    ImageView awardView;

    ListView listView;
    PullToRefreshScrollView refreshLayout;
    PayUserAdapter adapter;
    /**
     * Backing list of the adapter; bindData clears and refills this same instance.
     */
    ArrayList<LuckyPacketGrabber> receivers = new ArrayList<>();

    ContactNameResolver phoneFormatter;
    LuckyPacketController packetManager;
    /**
     * Created lazily on the background thread on the first refresh, then reused.
     */
    OnconPayApiClient packetSender;

    LuckyPacket packet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.app_luckypacket_detail_special);
        // Views must exist before bindData, which also needs phoneFormatter and packet, so this
        // order is required.
        initViews();
        phoneFormatter = ChatSessionManager.getInstance().getContactHelper();
        packetManager = new LuckyPacketController(this);
        packet = (LuckyPacket) getIntent().getSerializableExtra("data");
        bindData();
    }

    private void initViews() {
        awardView = (ImageView) findViewById(R.id.award);

        titleView = (TitleView) findViewById(R.id.title);
        titleView.setBG(R.color.luckypacket_my_head_bg);

        senderView = (TextView) findViewById(R.id.sender);
        msgView = (TextView) findViewById(R.id.msg);
        wishingView = (TextView) findViewById(R.id.wishing);
        moneyView = (TextView) findViewById(R.id.money);
        receiversView = (TextView) findViewById(R.id.receivers);

        listView = (ListView) findViewById(R.id.list);

        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scrollView);
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 下拉刷新
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Runs without parameters; load uses the packet field.
                new SpecialDetailLoadTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        adapter = new PayUserAdapter(this, receivers);
        listView.setAdapter(adapter);

        myPacketButton = (TextView) findViewById(R.id.view);
        myPacketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PacketDetailSpecialActivity.this, MyPacketActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * 展示数据
     */
    private void bindData() {
        //是否由我领取
        if (packet.isReceivedByMe()) {
            // The award image and greeting keep their layout visibility unless isReceivedByMe is
            // true. The greeting names the current account's bound phone number through
            // phoneFormatter.
            awardView.setVisibility(View.VISIBLE);
            msgView.setVisibility(View.VISIBLE);
            msgView.setText(getString(R.string.luckypacket_congratulation,phoneFormatter.getDisplayName(AccountData.getInstance().getBindphonenumber())));
        }
        senderView.setText(getString(R.string.luckypacket_sender, phoneFormatter.getDisplayName(packet.sendMobile)));
        // Receiver names are joined with commas and no trailing separator: three mobiles give
        // "A,B,C" with the count argument 3. With a null or empty list, the receivers line keeps
        // its layout visibility.
        if (packet.receiverMobiles != null && packet.receiverMobiles.size() > 0) {
            StringBuffer receiverBuffer = new StringBuffer();
            for (int i = 0; i < packet.receiverMobiles.size(); i++) {
                String receiver = packet.receiverMobiles.get(i);
                receiverBuffer.append(phoneFormatter.getDisplayName(receiver));
                if (i != packet.receiverMobiles.size() - 1) {
                    receiverBuffer.append(",");
                }
            }
            receiversView.setVisibility(View.VISIBLE);
            receiversView.setText(getString(R.string.luckypacket_special_receivers, receiverBuffer.toString(), packet.receiverMobiles.size()));
        }
        // totalCount holds the memo text that PacketView stores on send.
        wishingView.setText(packet.totalCount);
        // creatorMobile holds the person count and status the total money, as PacketView fills
        // them. A count of 1 prints the total through Float.toString, so 50 shows as "50.0".
        // Otherwise the per-person share is rounded to two places, e.g. 10 over 3 gives "3.33". A
        // parse failure is printed and leaves the money view unchanged, while the rest of bindData
        // still runs.
        try {
            //红包金额：只有一人时显示总额，否则显示人均金额
            float count = Float.parseFloat(packet.creatorMobile);
            float total = Float.parseFloat(packet.status);
            if (count == 1) {
                moneyView.setText(total + getString(R.string.luckypacket_yuan));
            } else {
                DecimalFormat twoDec = new DecimalFormat("0.00");
                String info = twoDec.format(total / count);
                moneyView.setText(info + getString(R.string.luckypacket_yuan_person));
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        receivers.clear();
        receivers.addAll(packet.grabbers);
        // The list is only sorted here; no grabber is flagged as luckiest on this screen.
        Collections.sort(receivers, new LuckyOrderComparator());
        adapter.notifyDataSetChanged();
        ListViewHelper.adjustHeight(listView);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            packetManager.showHelp();
        }
    }


    /**
     * 红包详情加载
     */
    class SpecialDetailLoadTask extends AsyncTask<LuckyPacket, Integer, String> {

        @Override
        protected String doInBackground(LuckyPacket... params) {
            return load(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        /**
         * Runs on the worker thread. An exception is logged and yields an empty code, which
         * handleResult reports as failure.
         */
        protected String load(LuckyPacket... params) {
            try {
                if (packetSender == null) {
                    packetSender = new OnconPayApiClient(PacketDetailSpecialActivity.this);
                }
                //请求服务获取详情数据
                return packetSender.queryCouponDetail(packet).getCode();
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            return "";
        }

        protected void handleResult(String packetResult) {
            // Stopping the indicator first ends the pull-down spinner in every outcome.
            refreshLayout.onRefreshComplete();
            // Only code "0" is success; bindData then redraws everything from the packet field.
            if ("0".equals(packetResult)) {
                bindData();
            } else {
                toastToMessage(R.string.fail);
            }
        }

        protected void updateProgress(Integer... progress) {
        }
    }
}
