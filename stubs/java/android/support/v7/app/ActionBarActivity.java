// Stand-in for appcompat-v7's ActionBarActivity (the served one needs an AppCompat theme, under
// which the platform getActionBar() is null): a FragmentActivity that keeps the platform action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
