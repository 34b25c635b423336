/*
 * Feeds a list view with the watch history videos handed in through setVideos, drawing each row
 * from a recycled view holder and a thumbnail fetched by the image loader. Before a row is drawn,
 * its entry takes state from the matching video in the hosting player activity's list, so the host
 * context must be that activity. Tapping a row's option button opens one of two menus, picked from
 * the cache mode and the video's cache status; entries add the video to favorites, remove history,
 * or delete a cached file. Each such action writes through the repository and then sends app
 * broadcasts. moveItem swaps history positions, stores them, and then reorders the caller's own
 * list.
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
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.history.VideoRepository;
import com.evtenor.playtuber.image.ImageLoader;
import com.evtenor.playtuber.util.AppConfig;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.FileUtils;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.util.TimeFormat;

import java.util.List;

public class VideoHistoryAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * Null until setVideos is called; getCount then reports 0 rows.
     */
    private List<VideoYoutube> videos = null;

    private VideoRepository videoStore;
    private ImageLoader imageLoader;
    /**
     * Latest options dialog, kept so a new menu can dismiss the old one and the order hint entry
     * can close it.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;

    /**
     * Fixed at construction from the cache mode preference; only the row badge uses it, while
     * onClick reads the preference on each tap.
     */
    private boolean cacheEnabled = true;

    public VideoHistoryAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(this.context, -1);
        this.videoStore = new VideoRepository(context);
        this.cacheEnabled = Preferences.getCacheMode(this.context) == 1;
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its children looked up only when no recycled view is offered;
        // otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so layout parameters on the row's root element are
            // ignored.
            convertView = LayoutInflater.from(context).inflate(R.layout.video_search_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.likePercent = (TextView) convertView.findViewById(R.id.tvLikePercent);
            holder.playCount = (TextView) convertView.findViewById(R.id.tvPlaycount);
            holder.duration = (TextView) convertView.findViewById(R.id.tvDuration);
            holder.singer = (TextView) convertView.findViewById(R.id.tvSinger);
            holder.cache = (TextView) convertView.findViewById(R.id.tvCache);
            holder.thumb = (ImageView) convertView.findViewById(R.id.imageThumb);
            holder.optionButton = (ImageView) convertView.findViewById(R.id.btnOption);
            // The adapter itself is the one listener for every row's button; the row's video
            // travels in the button tag.
            holder.optionButton.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoYoutube video = videos.get(position);
        // take over the current state of the same video from the player's list
        if (((MainActivityPlayer) context).videoList != null && ((MainActivityPlayer) context).videoList.size() > 0) {
            for (int i = 0; i < ((MainActivityPlayer) context).videoList.size(); i++) {
                VideoYoutube videoTemp = ((MainActivityPlayer) context).videoList.get(i);
                if (videoTemp.getVideoId().equals(video.getVideoId())) {
                    video.copyFrom(videoTemp);
                }
            }
        }
        holder.title.setText(video.getTitle());
        holder.likePercent.setText(AppUtils.formatLikePercent(video));
        holder.playCount.setText(AppUtils.formatCount(video.getViewCount()));
        holder.duration.setText(TimeFormat.formatDuration(video.getDuration()));
        holder.singer.setText(video.getChannelName());
        // Reset on each bind because a recycled button may still carry the video of the row it
        // showed before.
        holder.optionButton.setTag(video);
        // The badge needs status exactly 1, but onClick opens the cache menu for any status above
        // 0, so a status of 2 gets that menu without the badge.
        if (video.getCacheStatus() == 1 && cacheEnabled) {
            holder.cache.setVisibility(View.VISIBLE);
        } else {
            holder.cache.setVisibility(View.GONE);
        }
        // The thumbnail template gets the video id in its placeholder.
        String url = String.format(AppConfig.thumbnailUrl(), video.getVideoId());
        imageLoader.displayImage(url, holder.thumb, true);

        return convertView;
    }

    /**
     * Stores the caller's list, not a copy; removeItem and moveItem change it in place.
     */
    public void setVideos(List<VideoYoutube> videos) {
        this.videos = videos;
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView title;
        TextView likePercent;
        TextView playCount;
        TextView duration;
        TextView singer;
        TextView cache;
        ImageView thumb;
        ImageView optionButton;
    }

    @Override
    public void onClick(View view) {
        final VideoYoutube video = (VideoYoutube) view.getTag();
        // Both conditions are checked at tap time: the current cache mode and a positive cache
        // status on the tagged video.
        if (Preferences.getCacheMode(context) == 1 && video.getCacheStatus() > 0) {
            this.showCachedOptionsDialog(video);
        } else {
            this.showOptionsDialog(video);
        }
    }

    private void showOptionsDialog(final VideoYoutube video) {
        String[] items;
        // Indexes here must match the switch cases; the last entry is a hint whose case only
        // closes the dialog.
        items = new String[]{
                "Add to playlist",
                "Add to favorite",
                "Delete from history",
                "Delete all history",
                "Long click to change order"
        };
        dialogBuilder = new AlertDialog.Builder(this.context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                    case 0:
                        // add to playlist
                        Intent intent = new Intent("com.send.intent.free.action.ADD_TO_PLAYLIST_HISTORY");
                        intent.putExtra("video", video);
                        context.sendBroadcast(intent);
                        break;
                    case 1:
                        // Adding to favorites sends the favorite broadcast as well as the refresh
                        // broadcast, like the removal actions in the favorite list.
                        videoStore.addToFavorites(video);
                        context.sendBroadcast(new Intent("com.send.intent.free.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 2:
                        videoStore.removeFromHistory(video);
                        context.sendBroadcast(new Intent("com.send.intent.free.action.UPDATE_HISTORY"));
                        context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(context, "This video is removed from favorites", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        videoStore.clearHistory();
                        context.sendBroadcast(new Intent("com.send.intent.free.action.UPDATE_HISTORY"));
                        context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(context, "Clear all history", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // The adapter field is named explicitly because the listener parameter
                        // dialog shadows it.
                        if (VideoHistoryAdapter.this.dialog != null && VideoHistoryAdapter.this.dialog.isShowing()) {
                            VideoHistoryAdapter.this.dialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Any menu still on screen is closed before the field is overwritten, so only one menu
        // shows at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = dialogBuilder.create();
        dialog.show();
    }

    private void showCachedOptionsDialog(final VideoYoutube video) {
        String[] items;
        // Same entries as the plain menu with a cache entry at index 4, so the hint moves to index
        // 5. The mode is read again here; onClick only comes here when it was 1.
        items = new String[]{
                "Add to playlist",
                "Add to favorite",
                "Delete from history",
                "Delete all history",
                Preferences.getCacheMode(context) == 1 ? "Delete cached file" : "Delete on memory",
                "Long click to change order"
        };
        dialogBuilder = new AlertDialog.Builder(this.context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                    case 0:
                        // add to playlist
                        Intent intent = new Intent("com.send.intent.free.action.ADD_TO_PLAYLIST_HISTORY");
                        intent.putExtra("video", video);
                        context.sendBroadcast(intent);
                        break;
                    case 1:
                        videoStore.addToFavorites(video);
                        context.sendBroadcast(new Intent("com.send.intent.free.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 2:
                        videoStore.removeFromHistory(video);
                        context.sendBroadcast(new Intent("com.send.intent.free.action.UPDATE_HISTORY"));
                        context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(context, "This video is removed from favorites", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        videoStore.clearHistory();
                        context.sendBroadcast(new Intent("com.send.intent.free.action.UPDATE_HISTORY"));
                        context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(context, "Clear all history", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // For an id abc the path is CACHE_FOLDER followed by abc.mp4. The file is
                        // removed before the repository's cache status is set to 0.
                        String fileName = AppConfig.CACHE_FOLDER + video.getVideoId() + ".mp4";
                        FileUtils.deleteFile(fileName);
                        videoStore.setCacheStatus(video, 0);
                        context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(context, "This video is deleted cache", Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        if (VideoHistoryAdapter.this.dialog != null && VideoHistoryAdapter.this.dialog.isShowing()) {
                            VideoHistoryAdapter.this.dialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = dialogBuilder.create();
        dialog.show();
    }

    public void removeItem(int from) {
        // Returns early only on a null or empty list; from must still be a valid index.
        if (videos == null || videos.size() <= 0) {
            return;
        }
        videos.remove(from);
        notifyDataSetChanged();
    }

    /**
     * The moved video swaps its history position with each item it passes, one at a time. It ends
     * with the value that was at to, and each passed item moves one slot. Example with positions
     * 1,2,3,4, moving 3 to 1: after i=2 it holds 3 and item 2 holds 4; after i=1 it holds 2 and
     * item 1 holds 3.
     */
    public void moveItem(int from, int to) {
        if (videos == null || videos.size() <= 0) {
            return;
        }
        // Positions are swapped one passed item at a time, each passed item is stored right away,
        // and the moved video is stored once after the loop.
        VideoYoutube tempVideo = videos.get(from);
        if (from < to) {
            for (int i = from + 1; i <= to; i++) {
                int tempPos = tempVideo.getHistoryPosition();
                tempVideo.setHistoryPosition(videos.get(i).getHistoryPosition());
                videos.get(i).setHistoryPosition(tempPos);
                videoStore.restoreHistoryPosition(videos.get(i));
            }
        } else {
            for (int i = from - 1; i >= to; i--) {
                int tempPos = tempVideo.getHistoryPosition();
                tempVideo.setHistoryPosition(videos.get(i).getHistoryPosition());
                videos.get(i).setHistoryPosition(tempPos);
                videoStore.restoreHistoryPosition(videos.get(i));
            }
        }
        // The stored positions are written and the refresh broadcast sent before the in-memory
        // list is reordered.
        videoStore.restoreHistoryPosition(tempVideo);
        context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
        // Removing the object and reinserting it at to gives it its new index; the passed items
        // shift one slot, matching the positions they received.
        videos.remove(tempVideo);
        videos.add(to, tempVideo);
        this.notifyDataSetChanged();
    }
}
