/*
 * Shows a full-screen bottom sheet with an amount, the order details and a payment method, and
 * reports the outcome through PayCallback. setPayInfo must fill the fields before the user
 * interacts, because every handler reads amount, payType and payments. Switching the method hides
 * this sheet and opens a reused PaymentListPopupWindow, whose selection callback shows this sheet
 * again. Paying hides the sheet and opens a PasswordPopup, whose result or cancel goes to the
 * callback. Closing reports a cancel result.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PaymentData;

import java.util.ArrayList;

public class PayPopupWindow extends PopupWindow{
    private Context context;
    private View contentView;
    private ImageView closeButton;
    private TextView amountView;
    private TextView orderInfoView;
    private TextView paymentView;
    private RelativeLayout paymentLayout;
    private TextView payButton;
    /**
     * Set by setPayInfo and replaced by the list the selection popup hands back. The same object
     * goes to that popup through getPayments, so mainFlag changes it makes are visible here.
     */
    ArrayList<PaymentData> payments;
    /**
     * Index into payments. setPayInfo sets it to the last main-card entry, and a selection sets it
     * to the chosen row.
     */
    private int selectedIndex = 0;
    
    private String amount;
    private String orderInfo;
    private String payCode;
    private String payExtra;
    /**
     * "0" means paying with an entry from payments. Any other value shows balance and passes a
     * null payment to the password popup.
     */
    private String payType;
    private String payRemark;
    
    PayCallback callback;
    PaymentListPopupWindow paymentPopup;
    
    /**支付结果回调接口*/
    public interface PayCallback{
    	/**
    	 * 支付结束的回调接口
    	 * @param jo 支付结果{@code JsonObject}
    	 * */
    	void onFinishPayCallBack(JsonObject jo);
    }
    
    public PayPopupWindow(Context context, PayCallback callback) {
    	super(context);
        this.context = context;
        
        LayoutInflater inflater = (LayoutInflater)
        		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //全屏覆盖模式
        contentView = inflater.inflate(R.layout.bottom_pay_popwindow, null);
        closeButton = (ImageView)contentView.findViewById(R.id.pay_title_close);
        amountView = (TextView)contentView.findViewById(R.id.pay_amount);
        orderInfoView = (TextView)contentView.findViewById(R.id.pay_info_orderinfo_detail);
        paymentView = (TextView)contentView.findViewById(R.id.pay_info_payment_detail);
        paymentLayout = (RelativeLayout)contentView.findViewById(R.id.pay_info_payment);
        payButton = (TextView)contentView.findViewById(R.id.pay_btn);
        this.callback = callback;
        
        this.setContentView(contentView);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //设置弹出窗体的宽和高
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);

        //设置弹出窗体可点击
        this.setFocusable(true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(null);

        //创建付款选择弹窗
        paymentPopup = createPaymentPopup();
        
        //设置关闭按钮按下事件
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancel result {"status":"2"} is sent before the sheet is dismissed.
                callback.onFinishPayCallBack(createPayResult());
            	
            	dismiss();
            }
        });
        
        //付款方式切换
        paymentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This sheet is hidden first so the list shows alone; onPaymentSelected below
				// shows it again.
				dismiss();
				// A new listener on each open lets the list read the current payments and
				// selectedIndex.
				paymentPopup.setListener(new PaymentListPopupWindow.PaymentSelectListener(){

					@Override
					public ArrayList<PaymentData> getPayments() {
						return payments;
					}

					@Override
					public int getSelectedIndex() {
						return selectedIndex;
					}

					@Override
					public void onPaymentSelected(int index,
							ArrayList<PaymentData> payments) {
						selectedIndex = index;
						//在底部显示
	                    showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	                    //显示付款信息
	                    amountView.setText("￥" + MoneyFormat.format(Double.valueOf(amount)));
	                    orderInfoView.setText(orderInfo);
	                    paymentView.setText(
	                    		BankNameMap.getName(context, payments.get(index).bankNo));
	                    //设置付款方式列表
	                    PayPopupWindow.this.payments = payments;
					}});
                
                 if (paymentPopup != null &&
                		 !paymentPopup.isShowing()) {
                	 paymentPopup.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                 }
			}});
        
        //设置付款事件
        payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				
				//创建密码输入弹出窗
				final PasswordPopup passwordPopup = new PasswordPopup(context, new PasswordPopup.PayCallback(){

					@Override
					public void onPayResult(JsonObject jo) {
						callback.onFinishPayCallBack(jo);
					}

					@Override
					public void onPayCancel(JsonObject jo) {
						callback.onFinishPayCallBack(jo);
					}

					@Override
					public void onPasswordPayResult(JsonObject jo) {}

				}, false);

				//设置支付参数
				if("0".equals(payType)){
					if(payments != null && payments.size() > 0){
						passwordPopup.setPaymentParamsWithData(payType, amount, payCode, payExtra, payRemark, 
	    						payments.get(selectedIndex));
					}else{
						Toast.makeText(context, context.getResources().getString(R.string.no_payment),
								Toast.LENGTH_SHORT).show();
					}
				}else{
					passwordPopup.setPaymentParamsWithData(payType, amount, payCode, payExtra, payRemark, 
	    						null);
				}
				
				if (passwordPopup != null &&
               		 !passwordPopup.isShowing()) {
					// Shown only if it is not already showing.
					passwordPopup.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
               }
			}});
        
        //返回事件处理
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key dismisses the sheet, but returning false leaves the event
                // unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                	dismiss();
                }
                return false;
            }
        });
    }
    
    /**
     * 设置付款信息
     * @param amount 付款金额
     * @param orderInfo 订单信息
     * @param payments 付款方式列表
     * */
    public void setPayInfo(String amount, String orderInfo, String payCode, String payExtra, 
    		String payType, String payRemark, Object payments){
    	this.amount = amount;
    	this.orderInfo = orderInfo;
    	this.payCode = payCode;
    	this.payExtra = payExtra;
    	this.payType = payType;
    	this.payRemark = payRemark;
    	// Only the cast to ArrayList is checked at runtime. Any other non-null object throws
    	// ClassCastException, and the element type is not checked.
    	this.payments = (ArrayList<PaymentData>)payments;
    	
        //显示付款信息
        amountView.setText("￥" + MoneyFormat.format(Double.valueOf(amount)));
        orderInfoView.setText(orderInfo);
        
        //付款类型为"0"时，没有付款数据则不允许点击
        if("0".equals(payType)){
        	if(this.payments != null && this.payments.size() > 0){
        		paymentLayout.setClickable(true);
        		// Picks the last entry whose mainFlag is "1". For flags "0","1","1" selectedIndex
        		// becomes 2; if no entry has "1", the index and the shown text keep their previous
        		// values.
        		for(int i = 0; i < this.payments.size(); i++){
	        		if("1".equals(this.payments.get(i).mainFlag)){//主卡
	        			selectedIndex = i;
	        			paymentView.setText(
	        		BankNameMap.getName(context, this.payments.get(i).bankNo));
	        		}
	        	}
        	}else{//付款列表为空，不允许付款
        		paymentLayout.setClickable(false);
        		paymentView.setText(context.getResources().getText(
        				R.string.no_payment));
        	}
        }else{//余额付款, 不允许点击，显示付款方式为“余额”
        	// Balance payment: the row shows the balance label and cannot be tapped.
        	paymentLayout.setClickable(false);
    		paymentView.setText(context.getResources().getText(
    				R.string.balance));
        }
    }
    
    /**
     * 创建付款方式选择弹出窗口
     */
	@NonNull
	private PaymentListPopupWindow createPaymentPopup() {
		return new PaymentListPopupWindow(context);
	}


	/**
	 * 构造支付结果{@code JsonObject}
	 * @return {"status":"2"}表示取消支付
	 */
	private JsonObject createPayResult() {
		// If put throws, the exception is printed and the object is returned without a status.
		JsonObject jo = new JsonObject();
		try {
			jo.put("status", "2");
		} catch (JsonException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
