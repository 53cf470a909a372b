/*
 * Bottom popup for a special lucky packet the user received. The constructor inflates the layout,
 * caches its views and wires dismissal through the close button, the back key or a release above
 * the content. showPacket then fills in the sender, receiver, amount and wishing from a send
 * message. It also arms the content so that a tap turns the message into a LuckyPacket through
 * LuckyPacketController, opens it and closes the popup. Call showPacket before showing the window,
 * because the views hold nothing from the message until then.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.HeadRoundImageView;

public class LuckyPacketPopup extends PopupWindow {
    private Context context;
    HeadRoundImageView senderHead;
    HeadRoundImageView receiverHead;
    TextView msgText;
    TextView nameText;
    TextView moneyText;
    TextView wishingText;
    TextView closeButton;

    LinearLayout popLayout;

    LuckyPacketMsgDealer msgDealer;
    ContactNameResolver nameResolver;

    private View popupView;

    LuckyPacketController controller;

    public LuckyPacketPopup(Activity context) {
        super(context);
        this.context = context;

        msgDealer = new LuckyPacketMsgDealer();
        // A shared contact helper from ChatSessionManager, used to turn numbers into display
        // names.
        nameResolver = ChatSessionManager.getInstance().getContactHelper();

        controller = new LuckyPacketController(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.app_luckypacket_noti, null);

        popLayout = (LinearLayout) popupView.findViewById(R.id.pop_layout);

        senderHead = (HeadRoundImageView) popupView.findViewById(R.id.head);
        receiverHead = (HeadRoundImageView) popupView.findViewById(R.id.head2);

        msgText = (TextView) popupView.findViewById(R.id.msg);
        nameText = (TextView) popupView.findViewById(R.id.name);
        moneyText = (TextView) popupView.findViewById(R.id.money);
        wishingText = (TextView) popupView.findViewById(R.id.wishing);
        closeButton = (TextView) popupView.findViewById(R.id.close);

        // setting the popupView on the popup window
        this.setContentView(popupView);

        // setting the popup's height and width
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // The window and its root view both take focus so that the back key reaches the key
        // listener below.
        this.setFocusable(true);
        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);

        // setting the popup's animation
        this.setAnimationStyle(R.style.AnimBottom);

        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Every touch is consumed. An ACTION_UP whose y, in popup coordinates, lies above
        // pop_layout's top edge dismisses the popup. For example, with pop_layout at top 400, a
        // release at y 120 closes it and a release at 450 does not.
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                View contentView = popupView.findViewById(R.id.pop_layout);

                int height = contentView.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        popupView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                // The back event is left unconsumed after dismissing.
                return false;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each call replaces the content's click listener, so a tap always opens the packet from the
     * most recent message. The receiver side always shows the currently bound number.
     */
    public void showPacket(final LuckyPackeSendMessage message) {
        senderHead.setMobile(message.coupon_sender);
        receiverHead.setMobile(AccountData.getInstance().getBindphonenumber());

        // The sender's display name fills the special-packet message template, and the amount gets
        // the yuan suffix appended.
        msgText.setText(context.getString(
                R.string.luckypacket_send_msg_special,
                nameResolver.getDisplayName(message.coupon_sender)));
        nameText.setText(nameResolver.getDisplayName(AccountData.getInstance()
                .getBindphonenumber()));
        wishingText.setText(message.wishing);
        moneyText.setText(message.coupon_amount
                + context.getString(R.string.luckypacket_yuan));

        popLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LuckyPacket packet = controller.fromSendMessage(message);
                controller.openPacket(packet);
                // The popup is dismissed only after openPacket returns.
                dismiss();
            }
        });
    }

}
