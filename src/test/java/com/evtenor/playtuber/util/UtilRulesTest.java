/*
 * Checks small utility rules: time and count formatting, Preferences setters whose values are read
 * back through getters with other names, and that a cancelled BackgroundTask never reaches
 * onPostExecute.
 */
package com.evtenor.playtuber.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void timeAndCountFormats() {
		// 65999 ms is cut down to 65 seconds, which gives 1:05; 3725 seconds gives 62 minutes and
		// 5 seconds, with no hours field.
		assertEquals("1:05", TimeFormat.format(65999));
		assertEquals("62:05", TimeFormat.formatDuration(3725));
		assertEquals("1,234,567", AppUtils.formatCount(1234567));
	}

	@Test
	public void storedValueIsReadUnderItsOtherName() {
		Context c = RuntimeEnvironment.getApplication();
		// Before anything is set, both ints read 0 and the string reads empty.
		assertEquals(0, Preferences.getLaunchMode(c) + Preferences.getAdsState(c));
		assertEquals("", Preferences.getNewAppInfo(c));
		Preferences.setYoutubeApiKey(c, "key");
		Preferences.setIsHD(c, 1);
		Preferences.setLaunchMode(c, 2);
		Preferences.setVersionApp(c, "2;p;t;d;i");
		Preferences.saveKeywords(c, Arrays.asList("a b", "c"));
		assertEquals("key", Preferences.getApiKey(c));
		assertEquals(1, Preferences.getQualityMode(c));
		assertEquals(2, Preferences.getScreenMode(c));
		assertEquals("2;p;t;d;i", Preferences.getMarketingData(c));
		assertEquals(Arrays.asList("a b", "c"), Preferences.loadSearchHistory(c));
	}

	@Test
	public void cancelledTaskDoesNotComplete() throws Exception {
		final CountDownLatch go = new CountDownLatch(1);
		final List<String> completed = new ArrayList<String>();
		// Both tasks block on the latch, so task0 is still running when it is cancelled; releasing
		// the latch then lets both finish their background work.
		BackgroundTask[] tasks = new BackgroundTask[2];
		for (int i = 0; i < 2; i++) {
			final String name = "task" + i;
			tasks[i] = new BackgroundTask(null) {
				@Override
				protected void doInBackground() {
					try {
						go.await();
					} catch (InterruptedException e) {
					}
				}

				@Override
				protected void onPostExecute() {
					completed.add(name);
				}
			};
			tasks[i].start();
		}
		tasks[0].cancel();
		go.countDown();
		// Up to 20 rounds of 20 ms run main-looper work, so any completion posted to the main
		// thread is delivered; only task1 reports.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("task1"), completed);
	}
}
