package com.selrario.menassah;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start (README): runs the stand-in API server, starts Home as a launcher would, lets the
 * splash run out, prints the screen that shows and writes pictures of the window under target/.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Frames run only as the clock moves, so the splash can be seen before it fades.
		ShadowChoreographer.setPaused(true);
		controller = Robolectric.buildActivity(Home.class).setup();
		home = controller.get();
		idleFor(1000);
		draw();
		for (int i = 0; i < 80; i++)
			idleFor(100);
		show("splash");
		ShadowChoreographer.setPaused(false);
		idleFor(6000);
		Thread.sleep(2000);
		idleFor(2000);
		show("first");
	}

	private void show(String name) throws Exception {
		Fragment f = fillFragment() != null ? fillFragment() : contentFragment();
		System.out.println("Showing: " + (f == null ? "nothing" : f.getClass().getSimpleName()));
		String file = "target/start-" + name + ".png";
		FileOutputStream out = new FileOutputStream(file);
		draw().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + file);
	}

	/** Draws the window's content; the first draw also starts the animations it holds. */
	private Bitmap draw() {
		View root = home.getWindow().getDecorView().findViewById(android.R.id.content);
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}
}
