/*
 * Builds the single playback notification and reposts it under a fixed id, so each update replaces
 * the previous one; clear removes it. Every button wraps an explicit service intent, and only the
 * intent's action tells the buttons apart.
 */
package com.evtenor.playtuber.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evtenor.playtuber.PlayerService;
import com.evtenor.playtuber.R;
import com.evtenor.playtuber.entity.VideoYoutube;

/**
 * The playback notification of PlayerService: the playing video's title with previous, play/pause, next and close
 * buttons, each starting PlayerService with the NOTIFICATION_* action that its onStartCommand reads.
 */
public class NotificationController {
	/**
	 * One id for every update, so update and clear always act on the same notification.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "playback";
	private final Context context;
	private final NotificationManager manager;

	public NotificationController(Context context) {
		this.context = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public void update(VideoYoutube video, boolean playing) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist from Android 8 on. Creating a channel with an existing id again is
			// allowed and keeps one channel; low importance means no sound.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Ongoing only while playing, so a paused notification can be swiped away. The middle
		// button's icon and label follow playing, but its action is the same in both states.
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(video.getTitle())
				.setOngoing(playing)
				.addAction(android.R.drawable.ic_media_previous, "Previous",
						action("com.send.intent.action.NOTIFICATION_PREVIOUS"))
				.addAction(playing ? R.drawable.play_pause_on : R.drawable.play_play_on, playing ? "Pause" : "Play",
						action("com.send.intent.action.NOTIFICATION_PLAY"))
				.addAction(android.R.drawable.ic_media_next, "Next",
						action("com.send.intent.action.NOTIFICATION_NEXT"))
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close",
						action("com.send.intent.action.NOTIFICATION_CLOSE"));
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	public void clear() {
		manager.cancel(NOTIFICATION_ID);
	}

	private PendingIntent action(String action) {
		Intent intent = new Intent(context, PlayerService.class).setAction(action);
		// All four intents share request code 0 but differ in action, and intents with different
		// actions give distinct PendingIntents, so no button replaces another's.
		// FLAG_UPDATE_CURRENT refreshes an existing PendingIntent rather than creating a second
		// one.
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
