package com.evtenor.playtuber;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResTmpTest {
	@Test
	public void draw() throws Exception {
		int[] ids = {R.layout.activity_main, R.layout.edit_fragment_playing_potrait, R.layout.fragment_search, R.layout.video_search_item, R.layout.activity_lyrics, R.layout.fragment_playlist_detail, R.layout.child_info_fragment, R.layout.item_listview_lyrics};
		for (int id : ids) {
			FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			a.setContentView(id);
			for (int t : new int[]{R.id.tvTitle, R.id.tvSinger, R.id.tvDuration, R.id.tv_title_play, R.id.tvNameVideo, R.id.tv_song_name, R.id.tv_singer})
				if (a.findViewById(t) != null) ((TextView) a.findViewById(t)).setText("Sample text " + a.getResources().getResourceEntryName(t));
			if (a.findViewById(R.id.iconSearch) != null) { a.findViewById(R.id.iconSearch).setSelected(true); ((TextView) a.findViewById(R.id.tvSearch)).setTextColor(a.getResources().getColor(R.color.text_color_selected)); }
			ShadowLooper.idleMainLooper();
			View d = a.getWindow().getDecorView();
			Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
			d.draw(new Canvas(b));
			b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/tmp/restest/" + a.getResources().getResourceEntryName(id) + ".png"));
		}
	}
}
