package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Guide steps shown one after another by GuideTour.playInSequence. With OVERLAY_LISTENER a tap
 * on the overlay runs the step's own overlay listener (or the default overlay's) and then shows
 * the next step.
 */
public class GuideSequence {

    public enum ContinueMethod {
        OVERLAY_LISTENER
    }

    final List<GuideTour> steps;
    final GuideOverlay defaultOverlay;
    final GuidePointer defaultPointer;
    final ContinueMethod continueMethod;
    final Runnable finishListener;

    private GuideSequence(Builder builder) {
        this.steps = builder.steps;
        this.defaultOverlay = builder.defaultOverlay;
        this.defaultPointer = builder.defaultPointer;
        this.continueMethod = builder.continueMethod;
        this.finishListener = builder.finishListener;
    }

    public static class Builder {
        private final List<GuideTour> steps = new ArrayList<GuideTour>();
        private GuideOverlay defaultOverlay;
        private GuidePointer defaultPointer;
        private ContinueMethod continueMethod = ContinueMethod.OVERLAY_LISTENER;
        private Runnable finishListener;

        public Builder add(GuideTour... tours) {
            steps.addAll(Arrays.asList(tours));
            return this;
        }

        public Builder setDefaultOverlay(GuideOverlay overlay) {
            this.defaultOverlay = overlay;
            return this;
        }

        public Builder setDefaultPointer(GuidePointer pointer) {
            this.defaultPointer = pointer;
            return this;
        }

        public Builder setContinueMethod(ContinueMethod method) {
            this.continueMethod = method;
            return this;
        }

        /** Run once the last step has been left. */
        public Builder setFinishListener(Runnable listener) {
            this.finishListener = listener;
            return this;
        }

        public GuideSequence build() {
            return new GuideSequence(this);
        }
    }
}
