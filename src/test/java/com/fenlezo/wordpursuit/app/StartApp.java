package com.fenlezo.wordpursuit.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (`mvn test -Dtest=StartApp`): Robolectric creates the application from the manifest, with
 * the game-server stand-in running (AppTestRunner) and the media told to the host (AppTest), and
 * launches SplashActivity as the launcher would; Splash starts HomeActivity, which is brought up and
 * written to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextActivity(HomeActivity.class)).setup().get();
		waitFor(() -> app.getInstallID() != 0);

		View root = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen: " + file.getAbsolutePath());
	}
}
