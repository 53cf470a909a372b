package unnamed;

/**
 * Told when a popup (the share sheet) has closed after doing its job.
 */
public interface PopupCloseListener {

    void onClose();
}
