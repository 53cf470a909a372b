package unnamed;

/**
 * The answer to a confirm dialog: onSuccess for the confirm button, onError for the cancel one.
 */
public interface AlertCallback extends CropCallback {
}
