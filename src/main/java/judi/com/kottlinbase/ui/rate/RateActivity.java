/*
 * Rating screen that reacts to RateDialog choices. Both choices write -1 to the rate key through
 * Session, so shouldAskRate no longer returns true.
 */
package judi.com.kottlinbase.ui.rate;

import dialog.RateDialog;

import app.ui.base.BaseActivity;
import app.ui.binding.LabelBinding;
import judi.com.Session;

public final class RateActivity extends BaseActivity implements RateDialog.OnRateListener {

    @Override
    public void onRateNow() {
        Session.getInstance().disableRateRequest();
        rateApp();
    }

    @Override
    public void onCancelRate() {
        Session.getInstance().disableRateRequest();
        sendFeedback();
        // Only the cancel path closes the activity.
        finish();
    }

    @Override
    public void initBinding() {
        setBinding(LabelBinding.inflate(getLayoutInflater()));
    }

    @Override
    public void setupData() {

    }
}
