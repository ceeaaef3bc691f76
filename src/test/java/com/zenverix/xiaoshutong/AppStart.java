/*
 * Starts the server through TestApp, opens the activity the manifest marks as the launcher, prints
 * the texts on screen, and saves a PNG of the window to target/screen.png. It then checks that a
 * login button text is present. NATIVE graphics mode makes the drawing produce real pixels for the
 * screenshot.
 */
package com.zenverix.xiaoshutong;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动应用：启动服务器替身，打开清单中的启动页面，打印页面上的文字并截图到 target/screen.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	// 启动页面（由PackageManager按清单找到）
	public static Activity launch() throws Exception {
		// The launch intent points at the activity with the MAIN and LAUNCHER filter; with no such
		// activity it is null.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return TestApp.open(intent);
	}

	@Test
	public void start() throws Exception {
		TestApp.start();
		Activity activity = launch();
		List<String> texts = TestApp.texts(activity);
		System.out.println("Screen of " + activity.getClass().getSimpleName() + ": " + texts);
		View decor = activity.getWindow().getDecorView();
		// The decor view has been laid out by TestApp.open, so its size is non-zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		// The target directory must already exist, or opening the file throws.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(texts.contains("登录"));
	}
}
