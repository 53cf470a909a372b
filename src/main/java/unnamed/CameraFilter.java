package unnamed;

/** Filters the live publisher applies to the camera picture. */
public enum CameraFilter {
    NONE, BEAUTY
}
