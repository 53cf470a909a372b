/*
 * Dismisses the helper's dialog when run, doing nothing if none was created and ignoring any
 * exception dismiss throws.
 */
package unnamed;

final class DismissDialogRunnable implements Runnable {
    final LoadingDialogHelper owner;

    DismissDialogRunnable(LoadingDialogHelper helper) {
        this.owner = helper;
    }

    public final void run() {
        if (this.owner.dialog != null) {
            try {
                this.owner.dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
