package com.nortadex.lib.pacifysdk.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.pacify.framework.core.ui.navigation.UIRouter;
import com.wealthfront.magellan.Navigator;

/**
 * The one activity that shows the SDK's screens: it hosts the UIRouter's navigator and tells the
 * Sdk when the app goes to the background and comes back.
 */
public final class SdkMainActivity extends Activity {

  private final Navigator navigator = UIRouter.Instance.getNavigator();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sdk_main_activity);
    navigator.onCreate(this, savedInstanceState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    Sdk.getInstance().onAppInForegroundState();
  }

  @Override
  protected void onResume() {
    super.onResume();
    navigator.onResume(this);
  }

  @Override
  protected void onPause() {
    navigator.onPause(this);
    super.onPause();
  }

  @Override
  protected void onStop() {
    Sdk.getInstance().onAppInBackgroundState();
    super.onStop();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    navigator.onSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
    navigator.onDestroy(this);
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // The current screen handles back first; at the root the activity closes.
    if (!navigator.handleBack()) {
      super.onBackPressed();
    }
  }
}
