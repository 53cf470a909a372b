package unnamed;

/**
 * Ghost views before API 21: drawn by the app's own GhostView in the nearest FrameLayout.
 */
class GhostViewPreApi21 {

    static class Factory extends GhostView.GhostViewFactory {
    }
}
