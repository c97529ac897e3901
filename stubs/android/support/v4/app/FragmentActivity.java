// Stand-in for the Android support library's FragmentActivity (its library needs
// android.arch.lifecycle, which is not served); the project uses it as a plain Activity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
