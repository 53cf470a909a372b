/*
 * Lists payment methods in a full-screen bottom popup and reports the choice to a
 * PaymentSelectListener. setListener must be called before showing, because it loads the list and
 * the selected index, and both the close button and item clicks call the listener. A click on an
 * allowed row marks it as the main entry in the shared list, notifies the listener and dismisses
 * the popup.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PaymentData;

import java.util.ArrayList;

public class PaymentListPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener{
	
	private Context context;
	private View contentView;
	private ImageView closeButton;
	private ListView listView;
	private PaymentAdapter adapter;
	/**
	 * Starts empty so the adapter has a list at construction; setListener swaps in the owner's
	 * list.
	 */
	private ArrayList<PaymentData> payments = new ArrayList<PaymentData>();
	private int selectedIndex = 0;
	PaymentSelectListener listener;
	
	public PaymentListPopupWindow(Context context) {
		super(context);
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater)
        		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		contentView = inflater.inflate(R.layout.bottom_payment_popwindow, null);
		closeButton = (ImageView)contentView.findViewById(R.id.pay_title_close);
		listView = (ListView)contentView.findViewById(R.id.pay_payment_lv);
		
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
        
        //创建付款方式适配器
        adapter = new PaymentAdapter(this.context, payments);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
      //设置关闭按钮按下事件
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Reports the index held since setListener, so the owner shows itself again with
            	// its prior choice.
            	listener.onPaymentSelected(selectedIndex, payments);
            	dismiss();
            }
        });
        
     //返回事件处理
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                	// Dismisses without calling the listener, so the owner is not shown again.
                	dismiss();
                }
                return false;
            }
        });
	}
	
	public void setListener(PaymentSelectListener listener){
		this.listener = listener;
		// With a null listener the field becomes an empty list, but the adapter keeps its old
		// data.
		payments = new ArrayList<PaymentData>();
		if(this.listener != null){
			payments = listener.getPayments();
			selectedIndex = listener.getSelectedIndex();
			adapter.setPayments(payments);
		}
	}
	
	/**显示付款信息*/
	public interface PaymentSelectListener
	{
		ArrayList<PaymentData> getPayments();
		int getSelectedIndex();
		void onPaymentSelected(int index, ArrayList<PaymentData> data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//如果不支持当前交易类型，不允许选择
		boolean isDenied = 
				view.findViewById(R.id.pay_payment_card_support).getVisibility()
				 == View.VISIBLE;
		if (isDenied) {
			Toast.makeText(context, "该付款方式不支持当前交易类型",
					Toast.LENGTH_LONG).show();
			return;
		}
		
		// The shared list is changed in place: with three entries and position 1, the flags become
		// "0","1","0".
		for(int i = 0 ; i < payments.size(); i++){
			if(i == position){
				payments.get(i).mainFlag = "1";
			}else{
				payments.get(i).mainFlag = "0";
			}
		}
		listener.onPaymentSelected(position, payments);
		dismiss();
	}
}
