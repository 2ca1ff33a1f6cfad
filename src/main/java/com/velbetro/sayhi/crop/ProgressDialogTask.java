/*
 * Runs a task while a ProgressDialog is shown, then dismisses the dialog on the handler's thread.
 * The constructor registers this object as a controller with the MonitoredActivity, so the
 * activity can show, hide or cancel it. dismissTask removes that registration again.
 */
package com.velbetro.sayhi.crop;

import android.app.ProgressDialog;
import android.os.Handler;

final class ProgressDialogTask extends MonitoredActivity.ProgressController implements Runnable {

    private final MonitoredActivity activity;
    private final ProgressDialog dialog;
    private final Runnable task;
    private final Handler handler;

    public ProgressDialogTask(final MonitoredActivity activity, final Runnable task,
                              final ProgressDialog dialog, final Handler handler) {
        this.activity = activity;
        this.dialog = dialog;
        this.task = task;
        activity.addController(this);
        this.handler = handler;
    }

    @Override
    public void cancel() {
        // Dismisses right away and then removes any still-queued post, so dismissTask does not
        // also run later from the queue.
        this.dismissTask.run();
        this.handler.removeCallbacks(this.dismissTask);
    }

    @Override
    public void run() {
        try {
            this.task.run();
        } finally {
            // Posted in finally so the dialog is dismissed even when the task throws.
            this.handler.post(this.dismissTask);
        }
    }

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {

            ProgressDialogTask.this.activity.removeController(ProgressDialogTask.this);
            try {
                // Dismisses only while the dialog still has a window; any exception from dismiss
                // is ignored.
                if (dialog.getWindow() != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // Ignore
            }

        }
    };

    @Override
    public void hide() {
        this.dialog.hide();
    }

    @Override
    public void show() {
        this.dialog.show();
    }
}
