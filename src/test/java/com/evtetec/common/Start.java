package com.evtetec.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start in its host: Robolectric launches the activity that the manifest's launcher intent names,
 * and the app's log goes to the console. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  static ActivityController<? extends BaseActivity> launcher() throws ClassNotFoundException {
    Context context = RuntimeEnvironment.getApplication();
    Intent intent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
    return Robolectric.buildActivity( Class.forName( intent.getComponent().getClassName() ).asSubclass( BaseActivity.class ), intent );
  }

  @Test
  public void start() throws Exception {
    ShadowLog.stream = System.out;
    launcher().setup();
    shadowOf( Looper.getMainLooper() ).idle();
  }
}
