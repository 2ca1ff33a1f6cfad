/*
 * Declares one abstract show step that subclasses implement for an Activity and a RewardListener.
 */
package ads;

import android.app.Activity;

import reward.RewardListener;

public abstract class AdPresenter {

  public abstract void show(Activity activity, RewardListener displayModel);

}
