/*
 * Launches the app as the launcher would against ReplacementServer, follows LoadingActivity to the
 * screen it opens, then prints that screen's visible texts and saves a 480 by 800 render of it as
 * target/screen.png. PlayerService is registered first so that binds made during startup reach it.
 * The main looper is pumped by hand because posted work runs here only when the looper is idled.
 */
package com.evtenor.playtuber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtenor.playtuber.stubs.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start command (see README): launches the app on the replacement server, prints and saves its main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("Replacement server: " + ReplacementServer.start());
		ReplacementServer.registerMedia();
		// Robolectric hosts the bound PlayerService as Android would
		Application app = RuntimeEnvironment.getApplication();
		// The binder comes from a service created right here, so any bind to PlayerService during
		// the run is answered by this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
				Robolectric.buildService(PlayerService.class).create().get().onBind(null));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.evtenor.playtuber", LoadingActivity.class.getName());
		Activity splash = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		Intent next = null;
		// Polls at most 100 times, sleeping 100 ms of real time and then running queued
		// main-looper work, so LoadingActivity has up to about ten seconds to start its successor.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		// The started intent names the class as a string; asSubclass makes sure it is an Activity
		// before it is built.
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, next).setup().visible().get();
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Main screen: " + screen.getSimpleName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The decor view is measured and laid out at exactly the bitmap size, so drawing fills the
		// whole 480 by 800 image.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	/**
	 * Walks the view tree depth first in child order and prints each TextView with non-empty text,
	 * indented two spaces; a view that is not VISIBLE is skipped together with all of its
	 * children.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
