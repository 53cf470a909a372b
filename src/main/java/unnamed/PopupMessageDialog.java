/*
 * Shows a popup holding plain text and an image taken from a PopupMessage, sharing one dialog per
 * creating context. getInstance builds the dialog only when none exists or the cached one was made
 * with a different context object, and construction inflates the layout and wires the cancel icon.
 * showMessage fills the title and image and rebinds the confirm button. show then posts the real
 * display to the main looper, skipping the post when the dialog is already visible.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

public class PopupMessageDialog extends Dialog {

    private static PopupMessageDialog instance;
    private static final Object instanceLock = new Object();

    /**
     * A new dialog is created whenever the context passed in differs from the one the current
     * dialog was built with.
     */
    public static PopupMessageDialog getInstance(Context context) {
        // The unlocked check avoids taking the lock when the cached dialog already matches. The
        // check inside the lock stops two threads that both saw a mismatch from each building a
        // dialog. Contexts are compared by reference, so any other context object, even an
        // equivalent one, triggers a rebuild.
        if (instance == null || instance.creationContext != context) {
            synchronized (instanceLock) {
                if (instance == null || instance.creationContext != context) {
                    instance = new PopupMessageDialog(context);
                }
            }
        }
        return instance;
    }

    private View contentView;
    private FrameLayout popLayout;
    private TextView titleView;
    private ImageView cancelView;
    private TextView confirmView;
    private ImageView imageView;

    private String titleText;

    /**
     * The exact context given to the constructor, kept so that getInstance can compare references
     * against it rather than against getContext().
     */
    private Context creationContext;

    private PopupMessageDialog(Context context) {
        super(context, R.style.CommentDialog);
        creationContext = context;
        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent; setContentView below is what attaches it to the
        // dialog's window.
        contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_ext51msg_popupwindow, null);
        popLayout = (FrameLayout) contentView.findViewById(R.id.pop_layout);
        titleView = (TextView) contentView.findViewById(R.id.title);
        cancelView = (ImageView) contentView.findViewById(R.id.cancel);
        confirmView = (TextView) contentView.findViewById(R.id.confirm);
        imageView = (ImageView) contentView.findViewById(R.id.image);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
    }

    public void showMessage(PopupMessage message) {
        try {
            // If any step throws, for example on a null message or popupData, the error is logged
            // and the later steps are skipped, so the views can end up mixing new and earlier
            // content.
            this.titleText = HtmlUtil.toPlainText(message.content);
            titleView.setText(titleText);

            RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.bg_ext51pop)
                .fitCenter()
                .transform(new RoundCornerTransform(10));
            // Glide is bound to the application context, so the load is not tied to any activity's
            // lifecycle; the placeholder shows until the image arrives.
            Glide.with(MyApplication.getInstance())
                .load(message.popupData.image)
                .apply(requestOptions)
                .into(imageView);
            // The listener is replaced on every call, so confirm acts on the latest message; that
            // message's handler runs before the dialog is dismissed.
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    message.onClick(v);
                    dismiss();
                }
            });
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }

    }

    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        // The visibility check is repeated under the shared lock so that two callers passing the
        // first check do not both post a show.
        synchronized (instanceLock) {
            if (isShowing()) {
                return;
            }
            // Dialog wraps its context in a theme wrapper, so the show is posted to the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Any Throwable from showing is logged here, because it would otherwise
                    // surface on the main looper with no caller to catch it.
                    try {
                        PopupMessageDialog.super.show();
                    } catch (Throwable t) {
                        Logger.logException(t);
                    }
                }
            });
        }
    }
}
