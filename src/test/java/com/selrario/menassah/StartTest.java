/*
 * Covers the two ways Home starts. On a first run it shows the splash, then the tutorial once the
 * window is visible, and a device id is stored later. A later run goes straight to the global feed
 * with no fill fragment.
 */
package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void firstRunShowsSplashThenTutorialAndRegistersDevice() throws Exception {
		controller = Robolectric.buildActivity(Home.class).create().start().postCreate(null).resume();
		home = controller.get();
		assertTrue(fillFragment() instanceof SplashFragment);
		// Making the window visible is the step that replaces the splash with the tutorial.
		controller.visible();
		assertTrue(fillFragment() instanceof TutorialFragment);
		waitFor(() -> db().loadDeviceID() != null);
	}

	@Test
	public void laterRunShowsGlobalFeed() throws Exception {
		startReturning();
		assertTrue(fillFragment() == null);
		assertTrue(contentFragment() instanceof GlobalFeedFragment);
	}
}
