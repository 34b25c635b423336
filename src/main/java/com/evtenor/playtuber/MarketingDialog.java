/*
 * Shows a promotional message kept in preferences as a dialog: the stored record is split on
 * semicolons, its title, description and image fill a custom layout, and OK opens the Play Store
 * page for the package id in the record while Cancel only closes the dialog.
 */
package com.evtenor.playtuber;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.playtuber.image.ImageLoader;
import com.evtenor.playtuber.util.Preferences;

/**
 * The record is read afresh on each onCreateDialog, so a recreated fragment shows whatever record
 * is stored at that moment.
 */
public class MarketingDialog extends DialogFragment {

	/**
	 * Kept as a field because the OK listener reads the package id from it when clicked, after
	 * buildDialog has returned.
	 */
	private String[] messageParts;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return buildDialog(getActivity());
	}

	/**
	 * Fields 1 to 4 are read: package id for the store link, title, description and image address.
	 * A record with fewer than five fields throws. Trailing empty fields are kept, so "a;b;c;d;"
	 * yields five parts, the last one an empty image address.
	 */
	private Dialog buildDialog(FragmentActivity activity) {
		ImageLoader imageLoader = new ImageLoader(activity, -1);
		// stored message fields are separated by ';'
		messageParts = Preferences.getMarketingData(getActivity()).split(";", -1);

		LayoutInflater li = LayoutInflater.from(activity);
		View promptsView = li.inflate(R.layout.activity_marketing, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);
		alertDialogBuilder.setTitle("New Message");
		alertDialogBuilder.setView(promptsView);

		TextView title = (TextView) promptsView.findViewById(R.id.tvTitle);
		TextView description = (TextView) promptsView
				.findViewById(R.id.tvDescription);
		ImageView imageView = (ImageView) promptsView
				.findViewById(R.id.imageView);

		title.setText(messageParts[2]);

		// A scrolling movement method lets a description longer than the view's height be read
		// inside the dialog.
		description.setMovementMethod(new ScrollingMovementMethod());
		description.setText(messageParts[3]);

		imageLoader.displayImage(messageParts[4], imageView, false);
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Field 1 is appended unencoded to the store address as the id query
						// value.
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id="
										+ messageParts[1]));
						startActivity(intent);

					}
				}).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		return alertDialog;
	}
}
