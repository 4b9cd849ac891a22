package com.selsadex.xtremum;

import android.app.Activity;

import com.selsadex.test.App;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app from its launcher, SplashScreenForCH, against the backend stand-in at the
 * address of the string resource ipaddress (README). It follows the activities that the app
 * starts and prints each screen it reaches; the last one is saved to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartExample {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(SplashScreenForCH.class).setup().get();
		for (int i = 0; i < 5 && screen != null; i++) {
			App.settle();
			System.out.println("== " + screen.getClass().getName() + "\n" + App.texts(screen));
			App.savePng(screen, new File("target/screens/" + screen.getClass().getSimpleName() + ".png"));
			screen = App.next(screen);
		}
	}
}
