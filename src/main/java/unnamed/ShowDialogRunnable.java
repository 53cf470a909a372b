/*
 * Creates the helper's LoadingDialog on first run, applying the helper's cancelable flag only
 * then, and shows it unless already showing; exceptions from show are swallowed.
 */
package unnamed;

final class ShowDialogRunnable implements Runnable {
    final LoadingDialogHelper owner;

    ShowDialogRunnable(LoadingDialogHelper helper) {
        this.owner = helper;
    }

    public final void run() {
        if (this.owner.dialog == null) {
            this.owner.dialog = this.owner.new LoadingDialog(this.owner.context);
            this.owner.dialog.setCancelable(this.owner.cancelable);
        }
        try {
            if (!this.owner.dialog.isShowing()) {
                this.owner.dialog.show();
            }
        } catch (Exception e) {
        }
    }
}
