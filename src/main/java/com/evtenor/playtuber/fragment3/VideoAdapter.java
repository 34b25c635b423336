/*
 * Lists VideoYoutube items as rows showing title, like percent, view count, duration, channel
 * name, an optional cache badge and a thumbnail, with one row highlighted as selected. Before each
 * row is drawn, its video is refreshed from the hosting activity's list, chosen by the screen mode
 * preference. Each row's option button opens a menu whose items can broadcast
 * ADD_TO_PLAYLIST_PLAYING (handled by PlayerFragment), add the video to favorites in
 * VideoRepository, delete a cached file or open a web page. The shared dialog field keeps at most
 * one menu open.
 */
package com.evtenor.playtuber.fragment3;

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

import com.evtenor.playtuber.MainActivity;
import com.evtenor.playtuber.MainActivityPlayer;
import com.evtenor.playtuber.R;
import com.evtenor.playtuber.image.ImageLoader;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.util.AppConfig;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.FileUtils;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.util.TimeFormat;
import com.evtenor.playtuber.history.VideoRepository;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<VideoYoutube> videos = null;
    private Context context;
    private ImageLoader imageLoader;
    private VideoRepository videoStore;
    /**
     * Read once at construction, so a later cache mode change does not reach the badge until a new
     * adapter is made; onClick reads the preference afresh each time.
     */
    private boolean showCacheIcon = true;
    /**
     * Index of the row drawn in the highlight colour. -1 matches no position, so no row is
     * highlighted.
     */
    private int selectedIndex = -1;

    public VideoAdapter(Context c) {
        this.context = c;
        imageLoader = new ImageLoader(this.context, -1);
        videoStore = new VideoRepository(c);
        showCacheIcon = Preferences.getCacheMode(context)==1;
    }

    @Override
    public int getCount() {
        return videos == null?0:videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;
        // Rows are recycled. A new row inflates the layout and stores its views in a holder kept
        // as the view's tag; a reused row reads that holder back.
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
            holder.optionView = (ImageView) convertView.findViewById(R.id.btnOption);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        VideoYoutube video = videos.get(position);
        // Updates the item in place from the activity's list before its fields are read, so the
        // row shows the activity's copy of the same video.
        syncWithPlaylist (video);
        holder.titleView.setText(video.getTitle());
        holder.likePercentView.setText(AppUtils.formatLikePercent(video));
        holder.playCountView.setText(AppUtils.formatCount(video.getViewCount()));
        holder.durationView.setText(TimeFormat.formatDuration(video.getDuration()));
        holder.singerView.setText(video.getChannelName());
        // The video is stored in the option button's tag so the shared onClick knows which row was
        // tapped. It is set again on every bind because recycled rows change video.
        holder.optionView.setOnClickListener(this);
        holder.optionView.setTag(video);
        // Both branches set all five colours, so a recycled row that was highlighted goes back to
        // black.
        if (selectedIndex == position) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.background_app));
            holder.likePercentView.setTextColor(context.getResources().getColor(R.color.background_app));
            holder.playCountView.setTextColor(context.getResources().getColor(R.color.background_app));
            holder.durationView.setTextColor(context.getResources().getColor(R.color.background_app));
            holder.singerView.setTextColor(context.getResources().getColor(R.color.background_app));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
            holder.likePercentView.setTextColor(context.getResources().getColor(R.color.black));
            holder.playCountView.setTextColor(context.getResources().getColor(R.color.black));
            holder.durationView.setTextColor(context.getResources().getColor(R.color.black));
            holder.singerView.setTextColor(context.getResources().getColor(R.color.black));
        }
        // The badge needs a cache status of exactly 1 and cache mode 1 at construction. Other
        // non-zero statuses hide it here, while onClick still treats them as cached.
        if (video.getCacheStatus()==1&&showCacheIcon) {
            holder.cacheView.setVisibility(View.VISIBLE);
        } else {
            holder.cacheView.setVisibility(View.GONE);
        }
        // The video id is put into the AppConfig thumbnail URL template with String.format.
        this.imageLoader.displayImage(String.format(AppConfig.thumbnailUrl(),
                video.getVideoId()), holder.thumbView, true);

        return convertView;
    }

    /**
     * Screen mode 0 casts the context to MainActivity and mode 1 to MainActivityPlayer, so the
     * adapter must be created with the matching activity; any other mode leaves the video
     * untouched. Every entry with the same id is copied in, so with duplicates the last one wins.
     * The scan is linear and runs for each bound row.
     */
    private void syncWithPlaylist(VideoYoutube video) {
        List<VideoYoutube> videoList = null;
        if (Preferences.getScreenMode(context)==0) {
            videoList = ((MainActivity)context).videos;
        } else if (Preferences.getScreenMode(context)==1) {
            videoList = ((MainActivityPlayer)context).videoList;
        }
        if (videoList!=null&&videoList.size()>0) {
            for (int i = 0; i < videoList.size(); i++) {
                VideoYoutube activityVideo = videoList.get(i);
                if(activityVideo.getVideoId().equals(video.getVideoId())) {
                    video.copyFrom(activityVideo);
                } 
            }
        }
    }
    public ArrayList<VideoYoutube> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoYoutube> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Adds to the existing list, which setVideos must have set first; a null argument is ignored.
     */
    public void appendVideos(List<VideoYoutube> videos) {
        if(videos!=null) {
            this.videos.addAll(videos);
            notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        VideoYoutube video = (VideoYoutube) v.getTag();
        // The cached menu needs cache mode 1 and a cache status above 0. For example, status 1 in
        // mode 1 gets the five-item menu, while status 0 gets the four-item one.
        if (Preferences.getCacheMode(context)==1&&video.getCacheStatus()>0) {
            showCachedVideoMenu(video);
        } else {
            showOnlineVideoMenu(video);
        }

    }


    private void showCachedVideoMenu(final VideoYoutube video) {
        // The switch indexes below follow this array. The only caller requires cache mode 1, so
        // the third label shown is the cached-file one.
        String[] items = new String[]{
                "Add to playlist",
                "Add to favorites",
                Preferences.getCacheMode(context) == 1 ? "Delete cached file" : "Delete on memory",
                "Download Ringtone",
                "Cancel"};
        dialogBuilder = new AlertDialog.Builder(
                context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int itemId) {
                        switch (itemId) {
                            case 0: {
                                Intent intent = new Intent(
                                        "com.send.intent.free.action.ADD_TO_PLAYLIST_PLAYING");
                                intent.putExtra(
                                        "video",
                                        video);
                                context.sendBroadcast(intent);
                                break;
                            }
                            case 1:
                                videoStore.addToFavorites(video);
                                context.sendBroadcast(new Intent("com.send.intent.free.action.BOOK_MARK"));
                                context.sendBroadcast(new Intent(
                                        "com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                                break;
                            case 2:
                                // Deletes the file built from CACHE_FOLDER, the video id and .mp4,
                                // then sets the stored cache status to 0 and broadcasts
                                // REFRESH_PLAYLIST_LOCAL.
                                FileUtils.deleteFile (AppConfig.CACHE_FOLDER+video.getVideoId()+".mp4");
                                videoStore.setCacheStatus(video, 0);
                                context.sendBroadcast(new Intent(
                                        "com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                                Toast.makeText(context, "This video is deleted cache", Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                // Opens a fixed web address through AppUtils.openUrl.
                                AppUtils.openUrl (context, "http://app.toneshub.com/?cid=CAMPAIGN_ID&artist=Artist+Name&song=Song+Title");
                                break;
                            case 4:
                                // The click parameter named dialog hides the field, so the outer
                                // instance is reached through VideoAdapter.this.
                                if (VideoAdapter.this.dialog != null && VideoAdapter.this.dialog.isShowing()) {
                                    VideoAdapter.this.dialog.dismiss();
                                }
                                break;
                        }
                    }
                });
        // Any menu still showing is dismissed before the new one replaces the field, so at most
        // one stays open.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Shared by both menu methods; each call builds a new builder and dialog.
     */
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    /**
     * Same flow as showCachedVideoMenu without the delete item, so the indexes shift: ringtone is
     * 2 and cancel is 3.
     */
    private void showOnlineVideoMenu(final VideoYoutube video) {
        String[] items = new String[]{
                "Add to playlist",
                "Add to favorites",
                "Download Ringtone",
                "Cancel"
        };

        dialogBuilder = new AlertDialog.Builder(
                context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(items,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int itemId) {

                        switch (itemId) {
                            case 0: {
                                Intent intent = new Intent(
                                        "com.send.intent.free.action.ADD_TO_PLAYLIST_PLAYING");
                                intent.putExtra(
                                        "video",
                                        video);
                                context.sendBroadcast(intent);
                                break;
                            }
                            case 1:
                                videoStore.addToFavorites(video);
                                context.sendBroadcast(new Intent(
                                        "com.send.intent.free.action.BOOK_MARK"));
                                context.sendBroadcast(new Intent(
                                        "com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
                                break;
                            case 2:
                                AppUtils.openUrl (context, "http://app.toneshub.com/?cid=CAMPAIGN_ID&artist=Artist+Name&song=Song+Title");
                                break;
                            case 3:
                                if (VideoAdapter.this.dialog != null && VideoAdapter.this.dialog.isShowing()) {
                                    VideoAdapter.this.dialog.dismiss();
                                }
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


    private class VideoViewHolder {
        TextView titleView;
        TextView likePercentView;
        TextView playCountView;
        TextView durationView;
        TextView singerView;
        TextView cacheView;
        ImageView thumbView;
        ImageView optionView;
    }

    /**
     * Replaces the list and the highlighted row together and refreshes once; pass -1 for no
     * highlight.
     */
    public void setVideosAndSelection(ArrayList<VideoYoutube> videos, int selected) {
        this.videos=videos;
        selectedIndex =selected;
        notifyDataSetChanged ();
    }
}
