/*
 * Runnable that shows the given TimedDialog when run, for example when it is posted to a Handler.
 */
package weltavik.ir.hadi.views;

public final class DescriptionDialogRunnable implements Runnable {
    final TimedDialog dialog;

    public DescriptionDialogRunnable(TimedDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.show();
    }
}
