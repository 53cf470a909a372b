/*
 * Abstract base for the send-packet form views. Each constructor creates a LuckyPacketController
 * and then calls initLayout, where a subclass inflates its layout and calls the init helpers it
 * needs. MoneyInputFilter limits the money field to a non-negative amount with at most two
 * decimals. AmountWatcher recomputes the total shown on the submit button and keeps personCount in
 * step with the count view. On submit, the amount is read back from the button text, checked
 * against personCount, copied into a new LuckyPacket with category, type, scene and memo, and
 * handed to payForPacket.
 */
package com.ralreno.oncon.app.luckypacket;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.GroupMemberData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.LuckyPacket;
import unnamed.LuckyPacketController;

/**
 * 发送红包界面
 */
public abstract class PacketView extends LinearLayout {
    LuckyPacketController packetManager;
    TextView memberCountView;
    EditText moneyInput;
    TextView submitView;
    EditText memoInput;
    ArrayList<GroupMemberData> members;
    /**
     * Copied into LuckyPacket.remark on submit.
     */
    String scene;
    //红包类别
    String category;
    //红包类型
    String type;

    //人数Edit控件的value
    String personCount;
    /**
     * On submit of a special packet, its keys become receiverMobiles; its values are not read in
     * this class.
     */
    HashMap<String, GroupMemberData> memberMap = new HashMap<>();

    public PacketView(Context context) {
        super(context);
        // initManager must precede initLayout so packetManager exists while the subclass builds
        // its layout. Both run inside this superclass constructor, so fields with initializers
        // declared in a subclass are not yet set when initLayout runs.
        initManager();
        initLayout();
    }

    public PacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initManager();
        initLayout();
    }

    public PacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initManager();
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PacketView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initManager();
        initLayout();
    }

    protected void initManager(){
        packetManager=new LuckyPacketController(getContext());
    }

    protected void initMoneyInput(){
        moneyInput = ((EditText) findViewById(R.id.money));
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new MoneyInputFilter();
        // This replaces any filters the field already had with this single one.
        moneyInput.setFilters(filters);
    }

    protected void initSubmit(){
        submitView = ((TextView) findViewById(R.id.submit));
        // The button starts with an empty amount; AmountWatcher rewrites it with the total as the
        // inputs change.
        submitView.setText(getResources().getString(R.string.luckypacket_delive, ""));
        submitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送红包数据字段赋值
                //金额
                String information = submitView.getText().toString().replace(getResources().getString(R.string.luckypacket_delive_desc), "");
                // The amount is recovered from the button text by removing the description and
                // currency strings. It is therefore the total that AmountWatcher last wrote, not
                // the raw money field.
                String money = information.replace(getResources().getString(R.string.luckypacket_yuan), "");

                //红包类型
                boolean lucky = LuckyPacket.TYPE_LUCKY.equals(type);
                // Any parse failure or other throwable abandons the submit silently, without a
                // message.
                try {
                    if (lucky) {//拼手气类型
                        if (TextUtils.isEmpty(personCount)) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_person_num);
                            return;
                        }
                        // A non-numeric count throws here; the catch below then stops the submit.
                        double personCountNew = Double.parseDouble(personCount);
                        if (personCountNew == 0) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_person_num);
                            return;
                        }
                        if (TextUtils.isEmpty(money)) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money);
                            return;
                        }
                        double moneyNum = Double.parseDouble(money);
                        // A lucky packet needs at least 0.01 per person: 0.05 over 10 people gives
                        // 0.005 and is refused.
                        if (moneyNum == 0) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money);
                            return;
                        } else if (moneyNum / personCountNew < 0.01) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money_enough);
                            return;
                        }
                    } else {//特殊红包类型，普通类型
                        // Other types need only a non-empty, non-zero count and amount; there is
                        // no per-person minimum.
                        if (TextUtils.isEmpty(personCount)) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_person);
                            return;
                        }
                        if (Double.parseDouble(personCount) == 0) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_person);
                            return;
                        }
                        if (TextUtils.isEmpty(money)) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money);
                            return;
                        }
                        if (Double.parseDouble(money) == 0) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money);
                            return;
                        }
                    }
                } catch (Throwable th) {
                    return;
                }
                //设置红包数据字段
                LuckyPacket packet = new LuckyPacket();
                // status carries the amount and creatorMobile the person count; the detail screens
                // read these fields back with those meanings.
                packet.status = money;
                packet.creatorMobile = personCount;
                packet.subType = type;
                packet.mode=category;
                packet.remark = scene;
                packet.totalCount = memoInput.getText().toString();
                // Personal packets get the person label and sendTime "2". Group packets use type
                // as sendTime, and only special ones copy every memberMap key into
                // receiverMobiles.
                if (LuckyPacket.TYPE_PERSON.equals(category)) {//个人福利
                    packet.count = getResources().getString(R.string.luckypacket_person);
                    packet.sendTime = "2";
                } else {//群
                    if (LuckyPacket.TYPE_SPECIAL.equals(packet.subType)) {//特殊
                        packet.count = getResources().getString(R.string.luckypacket_special);
                        packet.receiverMobiles.addAll(memberMap.keySet());
                        packet.sendTime = type;
                    } else {//拼手气
                        packet.count = getResources().getString(R.string.luckypacket_lucky);
                        packet.sendTime = type;
                    }
                }
                packetManager.payForPacket(packet);
            }
        });
    }

    protected void initMemoInput(){
        memoInput = (EditText) findViewById(R.id.memo);
        // memberCountView is only looked up here, so setMemberCount must not be called before
        // initMemoInput.
        memberCountView = (TextView) findViewById(R.id.member_count_memo);
    }

    protected void bindReceiverCount(TextView countView) {
        // One watcher serves both the money field and the count view. It holds moneyInput and
        // submitView, so initMoneyInput and initSubmit must run first.
        AmountWatcher watcher = new AmountWatcher(countView, moneyInput, submitView);
        moneyInput.addTextChangedListener(watcher);
        if (countView != null) {
            countView.addTextChangedListener(watcher);
            // Seeded with the raw text, unit included; the watcher strips the unit from the next
            // change on.
            personCount=countView.getText().toString();
        }else {//约定个人福利时count=1
            personCount="1";
        }
    }
    public void setMemberCount(String count) {
        memberCountView.setText(getResources().getString(R.string.luckypacket_members_count, count));
    }

    /**
     * 初始化布局
     */
    protected abstract void initLayout();

    /**
     * 金额输入框过滤
     */
    class MoneyInputFilter implements InputFilter {

        /**
         * Matches any run of digits and dots in any order and count, including the empty string;
         * the rules below handle the dot.
         */
        Pattern numberPattern = Pattern.compile("([0-9]|\\.)*");

        public MoneyInputFilter() {

        }

        /**
         * Returning an empty string drops the typed text, and returning dest.subSequence(dstart,
         * dend) keeps whatever was being replaced, so both reject the change. Accepted input
         * returns the replaced range followed by the new text, which for a plain insertion is just
         * the typed text. Deletions pass through because an empty source returns the same empty
         * replacement.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            String oldStr = dest.toString();
            String newStr = source.toString();
            if (TextUtils.isEmpty(newStr)) {
                return "";
            }
            Matcher m = numberPattern.matcher(source);
            //已经输入小数点的情况下，只能输入数字
            if (oldStr.contains(".")) {
                if (!m.matches()) {
                    return "";
                } else {
                    if (".".equals(source.toString())) {
                        return "";
                    }
                }
                //小数点后最多是两位
                if (dend - oldStr.indexOf(".") > 2) {
                    // The check uses the edit position, not the typed length. In "12.34", typing
                    // at the end gives 5 - 2 = 3 and is refused, while "12.3" gives 4 - 2 = 2 and
                    // becomes "12.34". An edit before the dot passes.
                    return dest.subSequence(dstart, dend);

                }
            } else {
                if (!m.matches()) {
                    return "";
                } else {
                    // A dot cannot start an empty field, and after a lone "0" only a dot is
                    // accepted, so "05" is refused while "0." is allowed.
                    if (".".equals(source.toString()) && TextUtils.isEmpty(oldStr)) {
                        return "";
                    } else if (!".".equals(source.toString()) && "0".equals(oldStr)) {
                        return "";
                    }
                }
            }
            // The value is checked as the old text with the new text appended, whatever the cursor
            // position. Pasting "2.3.4" after "1" gives "12.3.4", which fails to parse and is
            // refused. Anything above Integer.MAX_VALUE is refused too, e.g. "2147483647" followed
            // by "0".
            double d;
            try {
                d = Double.parseDouble(oldStr + newStr);
            } catch (NumberFormatException e) {
                return dest.subSequence(dstart, dend);
            }
            if (d > Integer.MAX_VALUE) {
                return dest.subSequence(dstart, dend);
            } else {
                return dest.subSequence(dstart, dend) + newStr;
            }
        }

    }

    /**
     * 红包金额监听
     */
    class AmountWatcher implements TextWatcher {
        /**
         * Null means a single-person form, counted as one.
         */
        TextView receiverCountView;//多人参与数
        TextView moneyView;//红包金额
        TextView totalView;//显示总额的发送按钮

        public AmountWatcher(TextView receiverCountView, TextView moneyView, TextView totalView) {
            this.receiverCountView = receiverCountView;
            this.moneyView = moneyView;
            this.totalView = totalView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null count view counts as one person; otherwise the unit text is stripped from the
            // count. personCount is updated on every change, even when the input is invalid.
            String count = receiverCountView == null ? "1" : receiverCountView.getText().toString().replace(getResources().getString(R.string.luckypacket_receiver_count_unit), "");
            personCount = count;
            String money = moneyView.getText().toString();
            // A count containing any non-digit, including a decimal point, resets the button to no
            // amount.
            if (TextUtils.isEmpty(count) || TextUtils.isEmpty(money) || !TextUtils.isDigitsOnly(count)) {
                totalView.setText(getResources().getString(R.string.luckypacket_delive, ""));
            } else {
                try {
                    float total;
                    float t_count = Float.parseFloat(count);
                    float t_money = Float.parseFloat(money);
                    // Type "2" treats the money field as a per-person amount, so 1.5 for 4 people
                    // shows 6.00; any other type shows the money as the total. type is read only
                    // here, at edit time, so it may be assigned after the watcher is attached. A
                    // null type throws, and the catch resets the button.
                    if (type.equals("2")) {
                        total = t_money * t_count;
                    } else {
                        total = t_money;
                    }
                    DecimalFormat twoDec = new DecimalFormat("0.00");
                    String show = twoDec.format(total);
                    // Totals that round to 0.00, such as 0.004, leave the button without an
                    // amount.
                    if ("0.00".equals(show)) {
                        totalView.setText(getResources().getString(R.string.luckypacket_delive, ""));
                    } else {
                        totalView.setText(getResources().getString(R.string.luckypacket_delive, show + getResources().getString(R.string.luckypacket_yuan)));
                    }
                } catch (Throwable th) {
                    totalView.setText(getResources().getString(R.string.luckypacket_delive, ""));
                }
            }
        }
    }
}
