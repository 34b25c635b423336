/*
 * Binds a playlist's videos to rows with a title, a like percentage, a play count, a duration, a
 * channel name, a cache badge and a thumbnail. Before a row is drawn, its video is refreshed from
 * the hosting MainActivityPlayer's videoList, but its playlist link index is kept. Each option
 * button carries its row's VideoYoutube in its tag. onClick chooses between two menus using the
 * current cache preference and the video's cache status. moveItem reorders both the stored link
 * indexes and the shown list.
 */
package com.evtenor.playtuber.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenor.playtuber.MainActivityPlayer;
import com.evtenor.playtuber.R;
import com.evtenor.playtuber.image.ImageLoader;
import com.evtenor.playtuber.entity.Playlist;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.util.AppConfig;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.FileUtils;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.util.TimeFormat;
import com.evtenor.playtuber.history.VideoRepository;

import java.util.List;

/**
 * Rows of a playlist's videos. The option button on each row opens a menu whose actions write
 * through videoStore and broadcast REFRESH_PLAYLIST_LOCAL.
 */
public class VideoListAdapter extends BaseAdapter implements View.OnClickListener {

    private List<VideoYoutube> items = null;
    private ImageLoader imageLoader;
    private Context context;
    /**
     * Read once, in the constructor, from the cache preference. getView uses this snapshot, while
     * onClick reads the preference again.
     */
    private boolean cacheEnabled = true;
    /**
     * The playlist whose link the menu's delete entry removes a video from.
     */
    private Playlist playlist;

    private AlertDialog.Builder dialogBuilder;
    private VideoRepository videoStore;
    /**
     * Holds the menu shown last, so a new menu can dismiss one that is still open before this
     * reference is replaced.
     */
    private AlertDialog dialog;

    public VideoListAdapter(Context context, Playlist playlist) {
        super();
        this.context = context;
        this.playlist = playlist;
        this.imageLoader = new ImageLoader(this.context, -1);
        videoStore = new VideoRepository(context);
        // Compared with exactly 1; any other value from getCacheMode hides every cache badge.
        cacheEnabled = Preferences.getCacheMode(this.context) == 1;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws if no list is set or the position is outside it.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;
        if (convertView == null) {
            holder = new VideoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.video_search_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.likePercentView = (TextView) convertView.findViewById(R.id.tvLikePercent);
            holder.playCountView = (TextView) convertView.findViewById(R.id.tvPlaycount);
            holder.durationView = (TextView) convertView.findViewById(R.id.tvDuration);
            holder.singerView = (TextView) convertView.findViewById(R.id.tvSinger);
            holder.cacheView = (TextView) convertView.findViewById(R.id.tvCache);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.imageThumb);
            holder.optionButton = (ImageView) convertView.findViewById(R.id.btnOption);
            // The adapter is the one listener for every option button. It tells the rows apart by
            // the VideoYoutube that each bind stores in the button's tag.
            holder.optionButton.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        VideoYoutube entry = items.get(position);
        // Runs before any field is read, so the row shows the activity's copy of the video. The
        // copy changes the object held in items, so later moves and getItem calls see the copied
        // fields.
        syncWithPlayerList(entry);
        holder.titleView.setText(entry.getTitle());
        holder.likePercentView.setText(AppUtils.formatLikePercent(entry));
        holder.playCountView.setText(AppUtils.formatCount(entry.getViewCount()));
        holder.durationView.setText(TimeFormat.formatDuration(entry.getDuration()));
        holder.singerView.setText(entry.getChannelName());
        // Set again on every bind, so a recycled button points at this row's video and not the one
        // it showed before.
        holder.optionButton.setTag(entry);

        // The badge shows only when getCacheStatus() is exactly 1 and caching was on when the
        // adapter was built.
        if (entry.getCacheStatus() == 1 && cacheEnabled) {

            holder.cacheView.setVisibility(View.VISIBLE);
        } else {
            holder.cacheView.setVisibility(View.GONE);
        }
        // String.format puts the video id into AppConfig's thumbnail URL pattern.
        imageLoader.displayImage(String.format(AppConfig.thumbnailUrl(), entry.getVideoId()), holder.thumbView, true);
        return convertView;
    }

    /**
     * Requires the context to be a MainActivityPlayer, or the cast throws ClassCastException. Each
     * activity video whose id equals this video's id is copied into it. The loop does not stop at
     * the first match, so with duplicate ids the last match wins.
     */
    private void syncWithPlayerList(VideoYoutube video) {
        List<VideoYoutube> videoList = ((MainActivityPlayer)context).videoList;
        // A null or empty activity list leaves the video as it was loaded.
        if (videoList != null && videoList.size() > 0) {
            for (int i = 0; i < videoList.size(); i++) {
                VideoYoutube activityVideo = videoList.get(i);
                if (activityVideo.getVideoId().equals(video.getVideoId())) {
                    // playlistIndex holds the row's playlist link index (VideoDao.getPlaylistVideos), which
                    // moveItem writes back: it stays the playlist's, not the stored video's
                    int linkIndex = video.getPlaylistIndex();
                    video.copyFrom(activityVideo);
                    video.setPlaylistIndex(linkIndex);
                }
            }
        }
    }

    private class VideoViewHolder {
        TextView titleView;
        TextView likePercentView;
        TextView playCountView;
        TextView durationView;
        TextView singerView;
        TextView cacheView;
        ImageView thumbView;
        ImageView optionButton;
    }


    public void setItems(List<VideoYoutube> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The tag was set in getView, so this is the video of the row whose button was clicked.
        final VideoYoutube video = (VideoYoutube) v.getTag();
        // Read fresh here, unlike cacheEnabled, so the menu follows a preference change made after
        // the adapter was built.
        boolean cachedEnabled = Preferences.getCacheMode(context) == 1;
        // The menu with the cache entry is used only when caching is on at click time and
        // getCacheStatus() is above 0.
        if (cachedEnabled && video.getCacheStatus() > 0) {
            showCacheOptionsDialog(video);
        } else {
            showOptionsDialog(video);
        }
    }

    /**
     * Builds a new menu on each click. The click index follows the order of the options array, so
     * reordering the strings also needs the cases reordered.
     */
    private void showOptionsDialog(final VideoYoutube video) {
        String[] options = new String[]{
                "Delete from playlist", "Add to favorites", "Long click to change order"};
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // delete video
                        videoStore.removeVideoFromPlaylist(video, playlist);
                        // Sent only after the store call has returned, so the refresh request
                        // follows the removal.
                        context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 1:
                        // Add video to favorite list
                        videoStore.addToFavorites(video);
                        // Adding a favorite sends two broadcasts: BOOK_MARK, then the playlist
                        // refresh.
                        context.sendBroadcast(new Intent("com.send.intent.free.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 2:
                        // This entry only closes the menu if it is still showing. The label points
                        // the user to reordering by long click.
                        if (VideoListAdapter.this.dialog != null && VideoListAdapter.this.dialog.isShowing()) {
                            VideoListAdapter.this.dialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Dismisses a menu left open by an earlier click before the field is overwritten. Both
        // menu builders do this, so this adapter shows at most one menu at a time.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = dialogBuilder.create();
        this.dialog.show();
    }

    /**
     * Matches the plain menu with one extra entry at index 2 that deletes the cached file. The
     * later entry moves down by one, so case 3 here matches case 2 there.
     */
    private void showCacheOptionsDialog(final VideoYoutube video) {
        // The third label is chosen by reading the preference again. onClick reaches this method
        // only when the preference equals 1, so the first label is shown unless the preference
        // changed in between.
        String[] options = new String[]{
                "Delete from playlist",
                "Add to favorites",
                (Preferences.getCacheMode(context) == 1 ? "Delete cached file" : "Delete on memory"),
                "Long click to change order"};
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // delete video
                        videoStore.removeVideoFromPlaylist(video, playlist);
                        context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 1:
                        // Add video to favorite list
                        videoStore.addToFavorites(video);
                        context.sendBroadcast(new Intent("com.send.intent.free.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 2:
                        // remove video cached
                        String fileName = AppConfig.CACHE_FOLDER + video.getVideoId() + ".mp4";
                        FileUtils.deleteFile(fileName);
                        // The stored cache status is set to 0 once the file has been deleted,
                        // before the refresh is broadcast.
                        videoStore.setCacheStatus(video, 0);
                        context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(context, "This video is deleted cache", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        if (VideoListAdapter.this.dialog != null && VideoListAdapter.this.dialog.isShowing()) {
                            VideoListAdapter.this.dialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = dialogBuilder.create();
        this.dialog.show();
    }

    /**
     * fromPosition and toPosition must both be valid indexes. Each step swaps the getPlaylistIndex
     * value between the moved video and the next one it passes. Example: moving index 1 to 3 with
     * values 10, 20, 30 leaves the two passed videos with 10 and 20 and the moved one with 30.
     * After the list move, the values still rise with position.
     */
    public void moveItem(int fromPosition, int toPosition, Playlist playlist) {
        if (items != null && items.size() > 0) {
            // Keeps the moved video object, because the loops change its index value while it
            // still sits at fromPosition.
            final VideoYoutube videoTemp = items.get(fromPosition);
            if (fromPosition < toPosition) {
                // Moving down visits every row after fromPosition up to and including toPosition.
                // Each passed row is written to videoStore inside the loop.
                for (int i = fromPosition + 1; i <= toPosition; i++) {
                    // swap order
                    int playlistIndex = videoTemp.getPlaylistIndex();
                    videoTemp.setPlaylistIndex(items.get(i).getPlaylistIndex());
                    items.get(i).setPlaylistIndex(playlistIndex);
                    videoStore.updatePlaylistEntry(items.get(i), playlist);
                }
            } else {
                // Moving up mirrors this. For index 3 to 1, with values 10, 20 and 30 at indexes 1
                // to 3, the passed rows take 20 and 30 and the moved video takes 10.
                for (int i = fromPosition - 1; i >= toPosition; i--) {
                    // swap order
                    int playlistIndex = videoTemp.getPlaylistIndex();
                    videoTemp.setPlaylistIndex(items.get(i).getPlaylistIndex());
                    items.get(i).setPlaylistIndex(playlistIndex);
                    videoStore.updatePlaylistEntry(items.get(i), playlist);
                }
            }
            // The moved video is written once, after its final index value is known.
            videoStore.updatePlaylistEntry(videoTemp, playlist);
            // One refresh is broadcast for the whole move, not one per step.
            context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
            // Removing by object and then inserting at toPosition works in both directions. After
            // the removal, toPosition is the index the video should hold in the shorter list.
            // Example: from 1 to 3 in five rows, the video ends at index 3.
            items.remove(videoTemp);
            items.add(toPosition, videoTemp);
            notifyDataSetChanged();
        }
    }

    /**
     * Changes only the shown list; nothing is written to videoStore here.
     */
    public void removeItem(int position, Playlist playlist) {
        if (items != null && items.size() > 0) {
            // Removing by index shifts every later row up by one.
            items.remove(position);
            notifyDataSetChanged();
        }
    }
}
