/*
 * A final FragmentActivity that adds no behavior of its own.
 */
package com.nortadex.lib.pacifysdk;

import android.support.v4.app.FragmentActivity;

public final class AuthActivity extends FragmentActivity {

}
