package unnamed;

/**
 * TourGuide steps shown one after another by TourGuide.play; with OVERLAY_LISTENER a tap on the
 * overlay runs its listener and moves on to the next step (see GuideSequence).
 */
public class TourSequence {

    public enum Type {
        OVERLAY_LISTENER
    }

    /** Told when the last step has been left. */
    public interface Listener {
        void onFinish();
    }

    final TourGuide[] guides;
    final Overlay overlay;
    final Listener listener;
    final Type type;

    private TourSequence(Builder builder) {
        this.guides = builder.guides;
        this.overlay = builder.overlay;
        this.listener = builder.listener;
        this.type = builder.type;
    }

    GuideSequence toGuideSequence() {
        GuideTour[] steps = new GuideTour[guides.length];
        for (int i = 0; i < guides.length; i++) {
            steps[i] = guides[i].step;
        }
        return new GuideSequence.Builder().add(steps)
                .setDefaultOverlay(overlay == null ? null : overlay.toGuideOverlay())
                .setContinueMethod(GuideSequence.ContinueMethod.OVERLAY_LISTENER)
                .setFinishListener(listener == null ? null : new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                }).build();
    }

    public static class Builder {
        private TourGuide[] guides = new TourGuide[0];
        private Overlay overlay;
        private Listener listener;
        private Type type = Type.OVERLAY_LISTENER;

        public Builder setGuides(TourGuide... guides) {
            this.guides = guides;
            return this;
        }

        public Builder setOverlay(Overlay overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public TourSequence build() {
            return new TourSequence(this);
        }
    }
}
