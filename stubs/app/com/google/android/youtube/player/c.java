// Stand-in for the video service's player library: the player (obfuscated name c) and its nested types, named as
// fragment3/PlayerFragment and MainActivity call and implement them. The player itself is made by
// YouTubePlayerSupportFragment.
package com.google.android.youtube.player;

public interface c {

	/** Why a video failed (the stand-in never fails). */
	enum a {
	}

	/** Told whether the player started. */
	interface b {
		void a(g provider, com.google.android.youtube.player.b result);

		void a(g provider, c player, boolean wasRestored);
	}

	/** Playback events: buffering, paused, playing, seek, stopped. */
	interface c_2 {
		void a(boolean buffering);

		void b();

		void a_();

		void a(int positionMillis);

		void c();
	}

	/** Player state: ad started, error, loaded, loading, video ended, video started. */
	interface d {
		void e();

		void a(a reason);

		void a(String videoId);

		void d();

		void g();

		void f();
	}

	/** Player styles. */
	enum e {
		DEFAULT, MINIMAL
	}

	/** Playlist events: next, playlist ended, previous. */
	interface f {
		void i();

		void j();

		void h();
	}

	/** What made the player. */
	interface g {
	}

	/** Releases the player. */
	void a();

	/** Loads and plays a video. */
	void a(String videoId);

	/** Sets the fullscreen control flags. */
	void a(int flags);

	/** Adds a fullscreen control flag. */
	void b(int flag);

	/** The fullscreen control flags. */
	int c();

	void a(e style);

	void a(c_2 listener);

	void a(d listener);

	void a(f listener);

	boolean isPlaying();
}
