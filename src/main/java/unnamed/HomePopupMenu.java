/*
 * Shows a drop-down menu under an anchor view with three entries: scan a code, open the money page
 * in Weex, and add a contact. While the menu is shown the host window is dimmed to half opacity,
 * and the dismiss listener restores full opacity however the popup closes. Each entry closes the
 * menu after starting its target. The context must be an Activity, because setWindowAlpha casts it
 * to reach its window.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AddContactActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.CaptureActivity;

public class HomePopupMenu {
    private Context context;

    private View contentView;
    private LinearLayout dialogLayout;

    private PopupWindow popupWindow;

    public HomePopupMenu(final Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.widget_home_popwindow, null);

        dialogLayout = (LinearLayout) contentView.findViewById(R.id.main_dialog_layout);

        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        // The final true makes the popup focusable so it receives key events such as back.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // Color 0 gives a fully transparent background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.update();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        // Any touch on the content view that reaches this listener closes the menu and consumes
        // the event.
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = contentView.findViewById(R.id.pop_layout).getBottom();
                int top = contentView.findViewById(R.id.pop_layout).getTop();
                float y = event.getY();

                dismiss();

                return true;
            }
        });

        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the back key event carry on to other handlers after the
                // menu is closed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });

        contentView.findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the same context the menu was built with.
                Intent intent = new Intent(context, CaptureActivity.class);

                context.startActivity(intent);
                dismiss();
            }
        });

        contentView.findViewById(R.id.money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeexManager.getInstance().init(MyApplication.getInstance());
                WeexManager.getInstance().openWeexPage(AppConfig2.moneyPageUrl);

                dismiss();
            }
        });

        contentView.findViewById(R.id.contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddContactActivity.class);
                context.startActivity(intent);
                dismiss();
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void show(View view) {

        // A positive x moves the popup right of the anchor's left edge, and the negated dp7 moves
        // it up over the anchor.
        int offsetX = context.getResources().getDimensionPixelSize(R.dimen.dp6);
        int offsetY = context.getResources().getDimensionPixelSize(R.dimen.dp7);
        popupWindow.showAsDropDown(view, offsetX, -offsetY);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // Dims only after showing; setWindowAlpha(1f) in the dismiss listener undoes it.
        setWindowAlpha(0.5f);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Sets the alpha of the whole host activity window, from 0 for transparent to 1 for opaque.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(params);
    }

}
