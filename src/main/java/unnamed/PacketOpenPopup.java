/*
 * Full-screen popup that shows a packet's sender, type and wishing text, with one button to open
 * it and one to view it. The constructor inflates the layout and sets up dismissal: a touch
 * released above pop_layout's top, or the Back key, closes the popup. showPacket must be called
 * before the popup is shown, because it fills the views and attaches the button actions. Each
 * button passes the packet to this popup's own LuckyPacketController and then dismisses.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadRoundImageView;

public class PacketOpenPopup extends PopupWindow{
    private Context context;
    private View contentView;
    LuckyPacketController packetManager;
    ContactNameResolver nameResolver;

    HeadRoundImageView headImage;
    TextView nameText;
    TextView typeText;
    TextView wishingText;
    TextView openButton;
    TextView operateButton;

    public PacketOpenPopup(Activity context){
        super(context);
        this.context = context;
        nameResolver = ChatSessionManager.getInstance().getContactHelper();
        // This is a separate controller on the same activity, so its in-progress flags and lazy
        // clients are not shared with the controller that opened the popup.
        packetManager = new LuckyPacketController(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.app_luckypacket_open, null);

        headImage = (HeadRoundImageView) contentView.findViewById(R.id.head);
        nameText = (TextView) contentView.findViewById(R.id.name);
        typeText = (TextView) contentView.findViewById(R.id.type);
        wishingText = (TextView) contentView.findViewById(R.id.wishing);
        openButton = (TextView) contentView.findViewById(R.id.open);
        operateButton = (TextView) contentView.findViewById(R.id.operate);

        this.setContentView(contentView);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // 动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        // Colour 0 is fully transparent, so the activity shows through the area outside
        // pop_layout.
        this.setBackgroundDrawable(dw);

        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTop is measured inside pop_layout's parent while getY is relative to
                // contentView, so the check lines up when that parent is contentView. Returning
                // true keeps the gesture coming here, so ACTION_UP arrives.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The key action is not checked, so both the press and the release call dismiss;
                // returning false lets the event continue.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
    }

    public void showPacket(final LuckyPacket packet){
        headImage.setMobile(packet.sendMobile);
        nameText.setText(nameResolver.getDisplayName(packet.sendMobile));
        typeText.setText(packet.getTypeName());
        // totalCount holds the message's wishing text when the packet came from fromSendMessage.
        wishingText.setText(packet.totalCount);
        // Only default mode combined with the lucky type changes the operate label; otherwise the
        // label from the layout stays.
        if(LuckyPacket.STATUS_DEFAULT.equals(packet.mode) && LuckyPacket.TYPE_LUCKY.equals(packet.subType)){
            operateButton.setText(R.string.luckypacket_please_op_view_lucky);
        }
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no Alipay id is stored, this may first run the account check and binding; the
                // popup closes at once rather than waiting for the result.
                packetManager.receivePacket(packet);
                dismiss();
            }
        });
        operateButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                packetManager.loadPacket(packet);
                dismiss();
            }
        });
    }
}
