/*
 * Shows a list of Comment objects, each as a name, a text and a thumbnail, through the base holder
 * adapter, which is given the row layout, a holder factory and the context. Rows are filled from
 * one shared comments list: setComments replaces it and appendComments extends it, and both then
 * call notifyDataSetChanged.
 */
package com.evtenor.playtuber.fragment3;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.adapter.BaseHolderAdapter;
import com.evtenor.playtuber.image.ImageLoader;
import com.evtenor.playtuber.api.Comment;

import java.util.ArrayList;

public class CommentAdapter extends BaseHolderAdapter {
	private ArrayList<Comment> comments;
	private Context context;
	private ImageLoader imageLoader;

	public CommentAdapter(Context c) {
		this.context = c;
		this.imageLoader = new ImageLoader(context, -1);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setComments is
		// called.
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply the positions.
		return position;
	}


	@Override
	protected Context getContext() {
		return context;
	}

	protected int getLayoutRes() {
		return R.layout.comment_item;
	}

	protected ItemHolder createHolder() {
		return new CommentViewHolder();
	}

	private class CommentViewHolder implements ItemHolder {
		TextView nameView;
		TextView commentView;
		ImageView thumbView;

		@Override
		public void init(View parent) {
			nameView = (TextView) parent.findViewById(R.id.tvName);
			commentView = (TextView) parent.findViewById(R.id.tvComment);
			thumbView = (ImageView) parent.findViewById(R.id.imageThumb);
		}

		@Override
		public void bind(int position) {
			Comment comment = comments.get(position);
			nameView.setText(comment.getName());
			commentView.setText(comment.getText());
			imageLoader.displayImage(comment.getThumbnailUrl(), thumbView, false);
		}

	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments =comments;
		notifyDataSetChanged ();
	}
	/**
	 * Appending does nothing while no list has been set, so the first page must come through
	 * setComments. New items go into the same list object that was passed to setComments.
	 */
	public void appendComments(ArrayList<Comment> comments) {
		if(this.comments!=null) {
			this.comments.addAll (comments);
			notifyDataSetChanged ();
		}
	}

}
