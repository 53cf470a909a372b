package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * An on-screen guide step (text bubble next to a highlighted view, the rest dimmed), and the
 * handler that plays a TourSequence of them; it is shown through GuideTour.
 */
public class TourGuide {

    private final Activity activity;
    final GuideTour step;
    private GuideTour handler;

    private TourGuide(Activity activity) {
        this.activity = activity;
        this.step = GuideTour.init(activity);
    }

    public static TourGuide with(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide setTourText(TourText text) {
        step.setToolTip(text.toToolTip());
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        step.setOverlay(overlay.toGuideOverlay());
        return this;
    }

    /** The view this step highlights. */
    public TourGuide highlight(View view) {
        step.playOn(view);
        return this;
    }

    /** Shows the sequence's first step; the returned handler shows the others. */
    public TourGuide play(TourSequence sequence) {
        handler = GuideTour.init(activity).playInSequence(sequence.toGuideSequence());
        return this;
    }

    /** Removes the step now on screen. */
    public void dismiss() {
        if (handler != null) {
            handler.cleanUp();
        }
    }
}
