/*
 * Shows the result of adding an accepted requester as a buddy in a long toast on the listener's
 * activity: the accepted message for result 0, otherwise "ERROR:" followed by the numeric code,
 * e.g. "ERROR:3".
 */
package live.aha.activity;

import app.billing.AppUtil;
import app.call.ui.UpdateListener;

import live.brainbattle.R;

final class AcceptResultCallback implements UpdateListener {
    final AcceptRequestListener listener;

    @Override
    public void onUpdate(int result, Object payload) {
        try {
            if (result == 0) {
                AppUtil.showLongToast(listener.activity, R.string.add_contact_request_accepted);
            } else {
                AppUtil.showLongToast(listener.activity, "ERROR:" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AcceptResultCallback(AcceptRequestListener listener) {
        this.listener = listener;
    }
}
