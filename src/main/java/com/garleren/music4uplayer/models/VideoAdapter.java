/*
 * Backs a video list in which each row shows a video's name, like and view counts, a thumbnail and
 * its download state, and turns taps into calls on an AdapterVideoListener with the video and its
 * row position. The given list is copied into items for name search. A published filter result
 * replaces the rows shown, so positions index the filtered rows.
 */
package com.garleren.music4uplayer.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends ArrayAdapter<Videos>{
	/**
	 * Callbacks for row actions: like, play, download, clear a download, and a tap on the row
	 * itself, which is reported as click_Comment.
	 */
	public static abstract class AdapterVideoListener
	{
		public abstract void click_Like(Videos item, int pos);
		public abstract void click_Play(Videos item, int pos);
		public abstract void click_Download(Videos item, int pos);
		public abstract void click_Comment(Videos item, int pos);
		public abstract void click_Clear(Videos item, int pos);
	}

	public ArrayList<Videos> items = null;
	private ArrayList<Videos> filtered = null;
	private int resource;
	public Context context;
	private AdapterVideoListener listener;
	private LayoutInflater li;
	private Filter filter;
	
	private static class ViewHolder{
		TextView name;
		ImageButton btnPlay;
		LinearLayout btnView;
		TextView btnViewCaption;
		ImageView btnViewIcon;
		LinearLayout btnLike;
		TextView btnLikeCaption;
		ImageView btnLikeIcon;
		ImageView imgThumb;
		SeekBar downloadProgress;
		ImageButton btnDownload;
	}

	public VideoAdapter(Context context, int resource, List<Videos> lstData, AdapterVideoListener _listener) {
		super(context, resource, lstData);
		items=new ArrayList<Videos>();
		filtered=new ArrayList<Videos>();
		setListData(lstData);
		this.resource = resource;
		listener = _listener;
		this.context = context;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Resets the search source and the filtered copy only; the rows shown stay as they are until
	 * the next filter result.
	 */
	public void setListData(List<Videos> listData)
	{
		items.clear();
		filtered.clear();
		items.addAll(listData);
		filtered.addAll(items);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Videos item = this.getItem(position);
		ViewHolder holder;
		// A new row is inflated once and its child views cached in a ViewHolder tag; recycled rows
		// reuse that holder and are only rebound.
		if(convertView == null){
			convertView = li.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_video_name);
			holder.name.setTypeface(BaseActivity.font);
			holder.btnLike=(LinearLayout) convertView.findViewById(R.id.item_video_btnLike);
			holder.btnLikeCaption=(TextView) convertView.findViewById(R.id.item_video_btnLike_caption);
			holder.btnLikeCaption.setTypeface(BaseActivity.font);
			holder.btnLikeIcon=(ImageView) convertView.findViewById(R.id.item_video_btnLike_icon);
			holder.btnView=(LinearLayout) convertView.findViewById(R.id.item_video_btnView);
			holder.btnViewCaption=(TextView) convertView.findViewById(R.id.item_video_btnView_caption);
			holder.btnViewCaption.setTypeface(BaseActivity.font);
			holder.btnViewIcon=(ImageView) convertView.findViewById(R.id.item_video_btnView_icon);
			holder.imgThumb=(ImageView) convertView.findViewById(R.id.item_video_thumb);
			holder.downloadProgress=(SeekBar) convertView.findViewById(R.id.item_video_seekbar_bar);
			holder.btnPlay=(ImageButton) convertView.findViewById(R.id.item_video_btnPlay);
			holder.btnDownload=(ImageButton) convertView.findViewById(R.id.item_video_btnDownload);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(item != null){
			holder.name.setText(item.vName);
			int numlike = item.vNumLike;
			holder.btnLikeCaption.setText(String.valueOf(numlike));
			int numView = item.vNumView;
			holder.btnViewCaption.setText(String.valueOf(numView));
			// Without a loaded bitmap the row shows the placeholder thumb image, so a recycled row
			// never keeps another video's picture.
			if(item.thumb!=null)
				holder.imgThumb.setImageBitmap(item.thumb);
			else
				holder.imgThumb.setImageResource(R.drawable.thumb);
			// Selected state marks a liked video on btnLike and a downloaded one on btnDownload.
			holder.btnLike.setSelected(item.isYourLiked);
			// The progress bar shows item.percent only while a download runs; otherwise it is made
			// INVISIBLE, which keeps its space in the row layout.
			if(item.isDownloading)
			{
				holder.downloadProgress.setVisibility(View.VISIBLE);
				holder.downloadProgress.setProgress(item.percent);
			}else
				holder.downloadProgress.setVisibility(View.INVISIBLE);
			holder.btnDownload.setSelected(item.isDownloaded);
		}
		
		// Listeners are reattached on each bind so a recycled row reports its current video and
		// position, not the one it showed before.
		holder.btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_Play(item, position);
			}
		});
		holder.btnLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_Like(item, position);
			}
		});
		
		// The download button fetches the video; a long press on it clears a downloaded one.
		holder.btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_Download(item, position);
			}
		});
		holder.btnDownload.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed when nothing is downloaded, so
				// click_Clear is reached only for downloaded videos.
				if(!item.isDownloaded) return false;
				listener.click_Clear(item, position);
				return true;
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.click_Comment(item, position);
			}
		});
		
		return convertView;
	}
	@Override
	public long getItemId(int position) {
		// Row ids are the video ids, unboxed from vID.
		return this.getItem(position).vID;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public Filter getFilter(){
		// The filter is made on first use and reused afterwards.
		if(filter == null){
			filter = new ComplexFilter();
		}
		return filter;
	}

	private class ComplexFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults retval = new FilterResults();
			// An empty or null query returns a copy of items, so filtered never becomes items
			// itself and setListData does not add items to itself.
			if(constraint == null || constraint.toString().length() <= 0){
				synchronized (this){
					retval.values = new ArrayList<Videos>(items);
					retval.count = items.size();
				}
			}else{
				// Matching upper-cases both the query and vName, so it ignores case; "cat" matches
				// a video named "Black Cat".
				String s = constraint.toString().toUpperCase();
				ArrayList<Videos> filt = new ArrayList<Videos>();
				Videos it = null;
				for(int i = 0; i < items.size(); i++){
					it = items.get(i);
					if(it.vName.toUpperCase().contains(s)) filt.add(it);
				}
				retval.count = filt.size();
				retval.values = filt;
			}
			return retval;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread: the adapter's rows are cleared and refilled with the matches
			// in order, then the list is invalidated so it redraws.
			filtered = (ArrayList<Videos>) results.values;
			notifyDataSetChanged();
			clear();
			for(int i = 0, l = filtered.size(); i < l; i++ ) add(filtered.get(i));
			notifyDataSetInvalidated();
		}

	}
}
