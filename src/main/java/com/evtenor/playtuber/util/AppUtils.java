/*
 * Stateless helpers used across screens: a network check, opening links in another app, number
 * formatting, and sizing a ListView to its content.
 */
package com.evtenor.playtuber.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evtenor.playtuber.entity.VideoYoutube;

public class AppUtils {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// When there is no active network the call gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// the store's web page of a package
	public static void openWebDownload(Context context, String packageName) {
		openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
	}

	// a count with digit grouping: 1234567 -> "1,234,567"
	public static String formatCount(long count) {
		// Grouping follows the default locale, so the separator can differ from a comma.
		return String.format("%,d", count);
	}

	// the like percentage kept in likePercent, the only like value the database keeps
	public static String formatLikePercent(VideoYoutube video) {
		return video.getLikePercent() + "%";
	}

	// makes a list as tall as all its rows, so it shows them all inside a scrolling layout
	public static void resizeListView(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// Dividers sit only between rows, hence count - 1. Example: three rows 50 px tall with 2
		// px dividers give 2*2 + 150 = 154.
		int height = listView.getDividerHeight() * (adapter.getCount() - 1);
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null makes the adapter build a fresh row, and measure(0, 0) is UNSPECIFIED
			// on both axes, so each row reports its natural height.
			View row = adapter.getView(i, null, listView);
			row.measure(0, 0);
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
	}
}
