package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * Asks whether to leave a web app. The extra view, a heading with the app's name, shows only when
 * the configuration asks for it.
 */
public class QuitDialog extends AlertDialog {
    private final TextView extraView;

    public QuitDialog(Context context) {
        super(context);
        extraView = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        extraView.setPadding(padding, padding, padding, 0);
        extraView.setGravity(Gravity.CENTER);
        extraView.setText(R.string.app_name);
        setCustomTitle(extraView);
    }

    public void setExtraViewVisibility(int visibility) {
        extraView.setVisibility(visibility);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getText(textId), listener);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getText(textId), listener);
    }
}
