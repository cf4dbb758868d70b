// Stand-in for AndroidX AppCompatActivity: the screens need nothing beyond a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
