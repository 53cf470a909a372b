/*
 * Shows the detail screen of an ordinary lucky packet passed in the launching intent under the key
 * "data". onCreate wires the views, then bindData fills the header, the amount, a summary line and
 * the sorted list of grabbers, and markLuckiest flags the top grabber. A pull-down on the scroll
 * view runs DetailLoadTask, which queries the packet detail off the main thread. When the returned
 * code is "0" it calls bindData again on the same packet field. The packet, the receivers list and
 * the adapter are shared by all these steps.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshScrollView;
import com.ralreno.oncon.api.core.util.network.StringUtils;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.HeadRoundImageView;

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
public class PacketDetailActivity extends BaseActivity {

    TitleView titleView;
    HeadRoundImageView headView;
    TextView msgView;
    TextView wishingView;
    TextView moneyView;
    TextView myPacketButton;
    TextView packetDetailView;

    ListView listView;
    PullToRefreshScrollView refreshLayout;
    PayUserAdapter adapter;
    /**
     * Backing list of the adapter; bindData clears and refills this same instance, so the adapter
     * never needs to be replaced.
     */
    ArrayList<LuckyPacketGrabber> receivers = new ArrayList<>();

    ContactNameResolver phoneFormatter;
    LuckyPacketController packetManager;
    /**
     * Created lazily on the background thread the first time a refresh runs, then reused for later
     * refreshes.
     */
    OnconPayApiClient packetSender;

    LuckyPacket packet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.app_luckypacket_detail);
        // Views must be bound before bindData, and bindData also reads phoneFormatter and packet,
        // so these steps keep this order.
        initViews();
        phoneFormatter = ChatSessionManager.getInstance().getContactHelper();
        packetManager = new LuckyPacketController(this);
        packet = (LuckyPacket) getIntent().getSerializableExtra("data");
        bindData();
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setBG(R.color.luckypacket_my_head_bg);
        headView = (HeadRoundImageView) findViewById(R.id.head);
        msgView = (TextView) findViewById(R.id.msg);
        wishingView = (TextView) findViewById(R.id.wishing);
        moneyView = (TextView) findViewById(R.id.money);

        listView = (ListView) findViewById(R.id.list);

        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scrollView);
        // Only pull-down is enabled, so only onPullDownToRefresh fires; onPullUpToRefresh is left empty.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 下拉刷新
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // No parameters are passed; load reads the packet field directly.
                new DetailLoadTask().execute();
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
                Intent intent = new Intent(PacketDetailActivity.this, MyPacketActivity.class);
                startActivity(intent);
            }
        });
        packetDetailView = (TextView) findViewById(R.id.packet_detail);

    }

    /**
     * 展示数据
     */
    private void bindData() {
        headView.setMobile(packet.sendMobile);
        msgView.setText(getString(R.string.luckypacket_send_msg, phoneFormatter.getDisplayName(packet.sendMobile)));
        // totalCount carries the memo text that PacketView stores there when a packet is sent, not
        // a number.
        wishingView.setText(packet.totalCount);

        // When title is empty the money line keeps its layout visibility; otherwise title is shown
        // followed by the currency unit.
        if (!TextUtils.isEmpty(packet.title)) {
            moneyView.setVisibility(View.VISIBLE);
            moneyView.setText(packet.title + getString(R.string.luckypacket_yuan));
        }
        receivers.clear();
        // addAll copies the grabber references, so the mostLucky flag that markLuckiest sets on
        // packet.grabbers is also seen through receivers.
        receivers.addAll(packet.grabbers);
        Collections.sort(receivers, new LuckyOrderComparator());
        // The flag is set before notifyDataSetChanged, so the redrawn rows include it.
        markLuckiest();
        adapter.notifyDataSetChanged();
        ListViewHelper.adjustHeight(listView);
        // PacketView stores the person count in creatorMobile and the money in status, so the
        // format arguments below carry those values. In the default mode the sender sees the send
        // summary. Other users see the receive-all text when userMobile equals creatorMobile, and
        // the partial-receive text otherwise. Any other mode uses the person-welfare text.
        if (LuckyPacket.STATUS_DEFAULT.equals(packet.mode)) {
            if (StringUtils.repNull(AccountData.getInstance().getBindphonenumber()).equals(packet.sendMobile)) {
                packetDetailView.setText(getString(R.string.luckypacket_detail_send, packet.userMobile, packet.creatorMobile, packet.status));
            } else {
                if (packet.creatorMobile.equals(packet.userMobile)) {
                    packetDetailView.setText(getString(R.string.luckypacket_detail_receive_all, packet.creatorMobile, packet.status));
                } else {
                    packetDetailView.setText(getString(R.string.luckypacket_detail_receive, packet.creatorMobile, packet.status, packet.userMobile));
                }
            }
        } else {
            packetDetailView.setText(getString(R.string.luckypacket_detail_person, packet.creatorMobile, packet.status));
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Ids other than the two title buttons get only the BaseActivity handling.
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            packetManager.showHelp();
        }

    }

    /**
     * Flags the grabber with the largest amount, but only when creatorMobile equals userMobile and
     * creatorMobile is not "1". The comparison is strictly greater, so on ties the earlier grabber
     * keeps the flag: amounts "1.20", "3.50", "3.50" flag the second. A non-numeric amount or a
     * null field throws; the exception is printed and this call sets no flag.
     */
    private void markLuckiest() {
        try {
            if ("1".equals(packet.creatorMobile)) {
                return;
            }
            if (packet.creatorMobile.equals(packet.userMobile)) {
                LuckyPacketGrabber luckiest = null;
                for (LuckyPacketGrabber grabber : packet.grabbers) {
                    if (luckiest == null || Double.parseDouble(grabber.amount) > Double.parseDouble(luckiest.amount)) {
                        luckiest = grabber;
                    }
                }
                if (luckiest != null) {
                    luckiest.mostLucky = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 红包详情加载
     */
    class DetailLoadTask extends AsyncTask<LuckyPacket, Integer, String> {

        @Override
        protected String doInBackground(LuckyPacket... params) {
            return load(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        /**
         * Runs on the worker thread. Any exception is logged and turned into an empty code, which
         * handleResult treats as failure.
         */
        protected String load(LuckyPacket... params) {
            try {
                if (packetSender == null) {
                    packetSender = new OnconPayApiClient(PacketDetailActivity.this);
                }
                //服务接口请求
                return packetSender.queryCouponDetail(packet).getCode();
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            return "";
        }

        protected void handleResult(String packetResult) {
            // The refresh indicator is stopped first, so it ends on both success and failure.
            refreshLayout.onRefreshComplete();
            // Only code "0" counts as success; bindData then rebuilds every view from the packet
            // field.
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
