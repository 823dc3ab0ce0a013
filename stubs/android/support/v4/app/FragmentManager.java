/* Stand-in for the Android support library's FragmentManager; the app holds no fragments. */
package android.support.v4.app;

public class FragmentManager {
}
