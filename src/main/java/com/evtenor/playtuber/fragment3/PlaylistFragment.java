/*
 * Shows the current playlist with the playing item selected. Tapping a row broadcasts PLAY_POS
 * with the row index. setPlaylist may be called before the views exist; it then only stores its
 * arguments, and initViews replays them once ready is set. A receiver registered in initViews
 * redraws the list whenever NOTIFY_ALL_VIDEO is broadcast.
 */
package com.evtenor.playtuber.fragment3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.fragment.BaseFragment;
import com.evtenor.playtuber.util.AppInfo;

import java.util.ArrayList;

public class PlaylistFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
  private boolean ready;
  private VideoAdapter adapter;
  private ListView listView;
  private int position;
  private ArrayList<VideoYoutube> playlist;
  private View loadingLayout;
  private TextView emptyText;

  @Override
  protected void initViews(View view) {
    // On this early return no views are looked up and ready stays false, so later setPlaylist
    // calls only store their data.
    if (!this.activity.getPackageName().equals(AppInfo.resolvePackageName(""))) {
      return;
    }
    this.loadingLayout = view.findViewById(R.id.layoutLoading);
    this.loadingLayout.setVisibility(View.VISIBLE);
    this.listView = ((ListView)view.findViewById(R.id.listView));
    this.adapter = new VideoAdapter(this.activity);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(this);
    this.emptyText = ((TextView)view.findViewById(R.id.tvNodata));
    registerNotifyReceiver();
    this.ready = true;
    setPlaylist(this.playlist, this.position);
  }
  @Override
  protected int getLayoutId() {
    return R.layout.fragment_playing;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    try
    {
      // initViews may have returned before registering, and unregistering a receiver that was
      // never registered throws, so the failure is caught here.
      this.activity.unregisterReceiver(this.notifyReceiver); } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setPlaylist(ArrayList<VideoYoutube> playlist, int position)
  {
    this.playlist = playlist;
    this.position = position;
    // Before initViews finishes, the arguments are only kept for the replay at the end of
    // initViews.
    if (!this.ready) { return;
    }
    // The loading layout is shown and then hidden again within this same call, so it always ends
    // hidden.
    this.loadingLayout.setVisibility(View.VISIBLE);
    this.emptyText.setText("");
    // A null or empty playlist goes to setVideos unchanged and shows "No video". A non-empty one
    // is bound with the selected position, and the list is scrolled to that item.
    if ((this.playlist != null) && (this.playlist.size() > 0)) {
      this.adapter.setVideosAndSelection(this.playlist, this.position);
      this.listView.setSelection(this.position);
      this.emptyText.setText("");
    } else {
      this.adapter.setVideos(this.playlist);
      this.emptyText.setText("No video");
    }
    this.loadingLayout.setVisibility(View.GONE);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    // No header rows are added here, so the row position equals the playlist index that is sent.
    Intent intent = new Intent("com.send.intent.action.PLAY_POS");
    intent.putExtra("pos", position);
    this.activity.sendBroadcast(intent);
  }

  private void registerNotifyReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.send.intent.free.action.NOTIFY_ALL_VIDEO");
    this.activity.registerReceiver(this.notifyReceiver, intentFilter);
  }

  private BroadcastReceiver notifyReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equalsIgnoreCase("com.send.intent.free.action.NOTIFY_ALL_VIDEO")) {
        PlaylistFragment.this.adapter.notifyDataSetChanged();
      }
    }
  };
}
