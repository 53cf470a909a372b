/*
 * Lists payment cards, each row showing a bank icon and a label made of bank name, card type and
 * shortened account number. A check mark marks the main card, and a hint appears for unsupported
 * cards. Rows are reused through a holder kept in the view's tag, and setPayments swaps the list
 * and redraws the list. Code fields are compared against the literal strings "1" and "2", so a
 * null code takes the default branch instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PaymentData;

import java.util.ArrayList;

public class PaymentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PaymentData> payments;
	
	/**
	 * Scratch value for the row being bound; each getView call overwrites it, so it carries
	 * nothing from one row to the next.
	 */
	private String cardTypeLabel;
	
	public PaymentAdapter(Context context, ArrayList<PaymentData> payments) {
        this.context = context;
        this.payments = payments;
    }
	
	public void setPayments(ArrayList<PaymentData> payments) {
		this.payments = payments;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return payments.size();
	}

	@Override
	public Object getItem(int position) {
		return payments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PaymentViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pay_peyment_item, null);
            holder = new PaymentViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.pay_payment_icon);
            holder.checkMark = (ImageView)convertView.findViewById(R.id.pay_payment_check);
            holder.cardName = (TextView)convertView.findViewById(R.id.pay_payment_card_name);
            holder.supportHint = (TextView)convertView.findViewById(R.id.pay_payment_card_support);
            convertView.setTag(holder);
        } else {
        	holder = (PaymentViewHolder) convertView.getTag();
        }
        
        // A cardType of "1" gives the debit label, "2" the credit label, and anything else,
        // including null, an empty label that drops out of the card name.
        if ("1".equals(payments.get(position).cardType)) {
        	cardTypeLabel = context.getResources().getString(R.string.payment_debit);
        } else if ("2".equals(payments.get(position).cardType)) {
        	cardTypeLabel = context.getResources().getString(R.string.payment_credit);
        } else {
        	cardTypeLabel = "";
        }
        
        // The bank number selects the icon through BankIconMap, and the loader receives it
        // together with the pay_payment_surplus drawable.
        ImageViewLoader.displayImage("", BankIconMap.getIcon(context, payments.get(position).bankNo), 
        		R.drawable.pay_payment_surplus, holder.icon);
        
        // Only a mainFlag of exactly "1" shows the check mark; the else branch hides it so that a
        // recycled row does not keep a stale mark.
        if ("1".equals(payments.get(position).mainFlag)) {
        	holder.checkMark.setVisibility(View.VISIBLE);
        } else {
        	holder.checkMark.setVisibility(View.GONE);
        }
        
        // Bank name, type label and the shortened account in parentheses are joined with no
        // separators.
        holder.cardName.setText(
        		BankNameMap.getName(context, payments.get(position).bankNo) + 
        		cardTypeLabel + 
        		"(" + MoneyFormat.lastFourChars(payments.get(position).bankAccount) + ")");
        
        // Both branches set the text color and the hint visibility, so a recycled row never keeps
        // the look of the previous card.
        if (payments.get(position).paymentIsSupport) {
        	holder.cardName.setTextColor(context.getResources().getColor(R.color.black));
        	holder.supportHint.setVisibility(View.GONE);
        } else {
        	holder.supportHint.setVisibility(View.VISIBLE);
        	holder.cardName.setTextColor(context.getResources().getColor(R.color.grey3));
        }
        
		return convertView;
	}
	
	static class PaymentViewHolder {
		ImageView icon;
		ImageView checkMark;
		TextView cardName;
		TextView supportHint;
	}

}
