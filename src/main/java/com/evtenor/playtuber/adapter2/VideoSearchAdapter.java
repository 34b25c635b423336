/*
 * Binds a list of YouTube videos to list rows and gives each row an options menu. getView reuses
 * rows through a ViewHolder and first overwrites each item with the matching entry from the
 * hosting MainActivity's video list. It then fills the text fields, shows a cache badge and starts
 * the thumbnail load. Tapping a row's option button opens one of two menus, chosen by the current
 * cache-mode preference. The menus send broadcasts, write favorites or cache status through
 * VideoRepository, and delete the cached file. The single dialog field is shared by both menus, so
 * opening a menu closes any menu still showing.
 */
package com.evtenor.playtuber.adapter2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenor.playtuber.MainActivity;
import com.evtenor.playtuber.R;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.history.VideoRepository;
import com.evtenor.playtuber.image.ImageLoader;
import com.evtenor.playtuber.util.AppConfig;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.FileUtils;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.util.TimeFormat;

import java.util.List;

public class VideoSearchAdapter extends BaseAdapter implements OnClickListener {

    private Context context;
    /**
     * Stays null until setVideos is called, and getCount reports 0 meanwhile.
     */
    private List<VideoYoutube> videos = null;
    private ImageLoader imageLoader;
    private VideoRepository videoStore;
    /**
     * Read once in the constructor and used only for the row badge; onClick reads the preference
     * again on every tap, so a later change affects menus at once but badges only in a new
     * adapter.
     */
    private boolean showCache = true;
    /**
     * Holds the last dialog shown by either menu, so the next menu or a Cancel tap can dismiss it.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;

    public VideoSearchAdapter(Context context) {
        super();
        this.context = context;
        imageLoader = new ImageLoader(this.context, -1);
        videoStore = new VideoRepository(context);
        showCache = Preferences.getCacheMode(this.context) == 1;
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {

        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its views looked up only when no recycled row is passed in; a
        // recycled row carries its holder in its tag.
        if (convertView == null) {

            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.video_search_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.likePercentView = (TextView) convertView.findViewById(R.id.tvLikePercent);
            holder.playCountView = (TextView) convertView.findViewById(R.id.tvPlaycount);
            holder.durationView = (TextView) convertView.findViewById(R.id.tvDuration);
            holder.singerView = (TextView) convertView.findViewById(R.id.tvSinger);
            holder.cacheBadgeView = (TextView) convertView.findViewById(R.id.tvCache);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.imageThumb);
            holder.optionButton = (ImageView) convertView.findViewById(R.id.btnOption);
            // The adapter itself is the listener for every row's button, and the item is recovered
            // from the button's tag in onClick.
            holder.optionButton.setOnClickListener(this);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoYoutube entity = videos.get(position);
        // Mutates the list item in place, so the values bound below come from MainActivity's copy
        // whenever the video ids match.
        mergeFromMain(entity);
        holder.titleView.setText(entity.getTitle());
        holder.likePercentView.setText(AppUtils.formatLikePercent(entity));
        holder.playCountView.setText(AppUtils.formatCount(entity.getViewCount()));
        holder.durationView.setText(TimeFormat.formatDuration(entity.getDuration()));
        holder.singerView.setText(entity.getChannelName());
        // Set on every bind, because a recycled row's button would otherwise still point at the
        // video it showed before.
        holder.optionButton.setTag(entity);
        // Both branches set visibility, because a recycled row keeps the visibility of its
        // previous item; the badge needs cache status 1 and the cache preference on.
        if (entity.getCacheStatus() == 1 && showCache) {
            holder.cacheBadgeView.setVisibility(View.VISIBLE);
        } else {
            holder.cacheBadgeView.setVisibility(View.GONE);
        }
        // thumbnailUrl() is used as a format string with the video id as its one argument.
        imageLoader.displayImage(String.format(AppConfig.thumbnailUrl(), entity.getVideoId()),
                holder.thumbView, true);

        return convertView;
    }

    /**
     * Scans the whole MainActivity list on each bind and copies from every entry with an equal id;
     * if two entries match, the later one's values remain. The context must be a MainActivity, or
     * the cast throws ClassCastException.
     */
    private void mergeFromMain(VideoYoutube entity) {
        List<VideoYoutube> list = ((MainActivity) context).videos;
        if (list != null && list.size() > 0) {
            for (int j = 0; j < list.size(); j++) {
                VideoYoutube temp = list.get(j);
                if (temp.getVideoId().equals(entity.getVideoId())) {
                    entity.copyFrom(temp);
                }
            }
        }
    }

    /**
     * Keeps the caller's list reference, so later changes to that list appear after the next
     * refresh.
     */
    public void setVideos(List<VideoYoutube> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Appends into the list given to setVideos, which must already be set to a non-null list that
     * supports addAll. A null argument is ignored and triggers no refresh.
     */
    public void addVideos(List<VideoYoutube> videos) {
        if (videos != null) {
            this.videos.addAll(videos);
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        TextView titleView;
        TextView likePercentView;
        TextView playCountView;
        TextView durationView;
        TextView singerView;
        TextView cacheBadgeView;
        ImageView thumbView;
        ImageView optionButton;
    }

    @Override
    public void onClick(View view) {
        // The tag was set to the row's VideoYoutube in getView.
        final VideoYoutube video = (VideoYoutube) view.getTag();
        // Mode 1 gets the menu with a delete-cache option, and any other mode gets the shorter
        // menu.
        if (Preferences.getCacheMode(context) == 1) {
            showCachedDialog(video);
        } else {
            showAddDialog(video);
        }
    }

    /**
     * Case numbers in the listener must match the order of options; inserting an item shifts every
     * case after it.
     */
    private void showAddDialog(final VideoYoutube video) {
        final String[] options = {"Add to playlist", "Add to favorites", "Download Ringtone",
                "Cancel"};

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Other components receive the chosen video as the "video" extra.
                        Intent intent = new Intent("com.send.intent.free.action.ADD_TO_PLAYLIST_SEARCH");
                        intent.putExtra("video", video);
                        context.sendBroadcast(intent);
                        break;
                    case 1:
                        // Stores the favorite first, then broadcasts so that bookmark and local
                        // playlist screens reload.
                        videoStore.addToFavorites(video);
                        context.sendBroadcast(new Intent("com.send.intent.free.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 2:
                        // Opens the same fixed address whichever video was chosen.
                        AppUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
                        break;
                    case 3:
                        if (VideoSearchAdapter.this.dialog != null && VideoSearchAdapter.this.dialog.isShowing()) {
                            VideoSearchAdapter.this.dialog.dismiss();
                        }
                        break;
                }
            }
        };
        dialogBuilder.setItems(options, dialogListener);
        // Closes any earlier menu before the field is replaced, so at most one menu is tracked and
        // shown.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = dialogBuilder.create();
        dialog.show();
    }

    private void showCachedDialog(final VideoYoutube video) {
        // Here delete is option 2, ringtone is 3 and Cancel is 4, so the switch below uses
        // different case numbers than showAddDialog for the same labels.
        final String[] options = {"Add to playlist", "Add to favorites",
                (Preferences.getCacheMode(this.context) == 1) ? "Delete cached file" : "Delete on memory",
                "Download Ringtone", "Cancel"};

        dialogBuilder = new AlertDialog.Builder(this.context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intent = new Intent("com.send.intent.free.action.ADD_TO_PLAYLIST_SEARCH");
                        intent.putExtra("video", video);
                        context.sendBroadcast(intent);
                        break;
                    case 1:
                        videoStore.addToFavorites(video);
                        context.sendBroadcast(new Intent("com.send.intent.free.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 2:
                        // delete file
                        FileUtils.deleteFile(AppConfig.CACHE_FOLDER + video.getVideoId() + ".mp4");
                        // Status 0 clears the cache flag, so the row badge, which needs status 1,
                        // stops showing once the list rebinds.
                        videoStore.setCacheStatus(video, 0);
                        // notify update UI
                        context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(context, "This video is deleted cache", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 3:
                        AppUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
                        break;
                    case 4:
                        if (VideoSearchAdapter.this.dialog != null && VideoSearchAdapter.this.dialog.isShowing()) {
                            VideoSearchAdapter.this.dialog.dismiss();
                        }
                        break;
                }
            }
        };
        dialogBuilder.setItems(options, dialogListener);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = dialogBuilder.create();
        dialog.show();
    }
}
