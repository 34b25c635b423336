// Stand-in for the video service's player library: the support fragment that holds the player. a(key, listener)
// starts a player on the main looper; the player keeps the video it is given, tells the listeners that it is
// loading, loaded and started, and that it ended once PLAY_TIME_MS has passed. Nothing is drawn.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements c.g {
	static final int PLAY_TIME_MS = 3000;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/** Starts a player and hands it to the listener. */
	public void a(String developerKey, final c.b listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.a(YouTubePlayerSupportFragment.this, new Player(), false);
			}
		});
	}

	private class Player implements c {
		private c.c_2 playbackListener;
		private c.d stateListener;
		private c.f playlistListener;
		private c.e style;
		/**
		 * The flags and the style are only kept, and c() reads the flags back. Nothing in this
		 * stub goes fullscreen or changes its controls, as the library's player does for them.
		 */
		private int flags;
		private String videoId;
		private boolean playing;

		private final Runnable start = new Runnable() {
			public void run() {
				if (stateListener != null) {
					stateListener.d();
					stateListener.a(videoId);
				}
				playing = true;
				if (stateListener != null)
					stateListener.f();
				if (playbackListener != null)
					playbackListener.a_();
				handler.postDelayed(end, PLAY_TIME_MS);
			}
		};

		private final Runnable end = new Runnable() {
			public void run() {
				playing = false;
				if (playbackListener != null)
					playbackListener.c();
				if (stateListener != null)
					stateListener.g();
			}
		};

		public void a() {
			handler.removeCallbacks(start);
			handler.removeCallbacks(end);
			playing = false;
		}

		public void a(String videoId) {
			a();
			this.videoId = videoId;
			handler.post(start);
		}

		public void a(int flags) {
			this.flags = flags;
		}

		public void b(int flag) {
			flags |= flag;
		}

		public int c() {
			return flags;
		}

		public void a(c.e style) {
			this.style = style;
		}

		public void a(c.c_2 listener) {
			playbackListener = listener;
		}

		public void a(c.d listener) {
			stateListener = listener;
		}

		public void a(c.f listener) {
			playlistListener = listener;
		}

		public boolean isPlaying() {
			return playing;
		}
	}
}
