package com.alveTro.dondeHacerlo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): MainActivity as the launcher starts it, with the server stand-in up,
 * a fix at -Dlat and -Dlng handed in by the host, network location enabled and the network
 * connected. Prints the list's rows and writes the screen to target/start-screen.png.
 */
public class Start {
	public static void main(String[] args) {
		// Runs Launch through JUnit so AppTest's setup runs as it does in the tests. The exit code
		// is 0 only when the run passes.
		Result r = JUnitCore.runClasses(Launch.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Native graphics, so draw paints real pixels into the bitmap.
	 */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Launch extends AppTest {
		@Test
		public void launch() throws Exception {
			// Without -Dlat and -Dlng, the fix the tests use.
			fix(Double.parseDouble(System.getProperty("lat", "-34.6037")), Double.parseDouble(System.getProperty("lng", "-58.3816")));
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			MainActivity a = start(MainActivity.class, launcher);
			ListView list = a.findViewById(R.id.listHotel);
			waitUntil(() -> list.getAdapter() != null);
			// About a second (50 × 20 ms) of idling, so work that other threads post to the main
			// thread has finished before the rows are printed.
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			System.out.println("DondeHacerlo lists:");
			rows(list).forEach(row -> System.out.println("  " + row));

			View screen = a.getWindow().getDecorView();
			// The view is measured and laid out by hand at exactly 480×800, so draw has that size
			// to paint.
			screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// target/ must already exist, or FileOutputStream throws.
			try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen written to target/start-screen.png");
		}
	}
}
