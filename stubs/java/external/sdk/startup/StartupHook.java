// Stand-in for an outside SDK's start-up hook the splash screen attaches to; there is no such SDK here, so attaching does nothing.
package external.sdk.startup;

import android.app.Activity;

public class StartupHook {
	public static void attach(Activity activity) {
	}
}
