/*
 * A plain Activity subclass that has no members of its own.
 */
package jalvomex.audiovideomixer.Activities;

import android.app.Activity;

public class BaseActivity extends Activity {
}
