/*
 * Declares an empty welcome screen on the support action-bar activity base.
 */
package com.evsaria.u.activitys;

import android.support.v7.app.ActionBarActivity;

public class WelcomeActivity extends ActionBarActivity {

}
