/*
 * The start: the phone's part and no more. Starts the backend replacement (the app reaches it through the
 * proxy setting), then the app the way a phone does (the Application and the LAUNCHER activity from the
 * manifest), runs the main looper so the splash proceeds, follows each screen the app opens and prints it,
 * then the visible text of the last one. Not a test; run it with
 *   mvn -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package cn.evdevan.gxy.host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evdevan.gxy.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		Backend.start(Backend.proxyPort(18080));
		Phone.allowAll();
		Activity screen = Phone.launch();
		System.out.println("RUNAPP screen: " + screen.getClass().getName());
		for (int i = 0; i < 10; i++) {
			Phone.run(3000);
			Intent next = Phone.nextStarted();
			if (next == null || next.getComponent() == null) {
				break;
			}
			screen = Phone.start(next);
			System.out.println("RUNAPP screen: " + screen.getClass().getName());
		}
		System.out.println("RUNAPP text of " + screen.getClass().getSimpleName() + ":\n" + Phone.text(screen));
	}
}
