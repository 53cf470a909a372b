/*
 * Callback pair that reports whether an image crop succeeded or failed.
 */
package unnamed;

public interface CropCallback {
    void onSuccess();

    void onError();
}
