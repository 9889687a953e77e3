/*
 * Backs a playlist list view in which each row shows a numbered song name and a delete button, and
 * taps reach a SongPlaylistListener as play or delete calls. The given list is copied into items,
 * which the text filter searches. A published filter result replaces the rows the ArrayAdapter
 * shows, so the positions passed to the listener index the current filtered rows.
 */
package com.garleren.music4uplayer.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SongPlaylistAdapter extends ArrayAdapter<Songs>{
	/**
	 * Callbacks for row taps; pos is the row's position among the rows shown now.
	 */
	public static abstract class SongPlaylistListener
	{
		public abstract void click_play(Songs item, int pos);
		public abstract void click_del(Songs item, int pos);
	}

	public ArrayList<Songs> items = null;
	private ArrayList<Songs> filtered = null;
	private int resource;
	public Context context;
	private LayoutInflater li;
	private Filter filter;
	/**
	 * Position of the row being played, or -1 for none; that row hides its delete button, shows
	 * its name selected and ignores taps.
	 */
	public int indexSelected=-1;
	private SongPlaylistListener listener=null;
	
	private static class ViewHolder{
		TextView name;
		ImageButton btnDel;
	}

	public SongPlaylistAdapter(Context context, int resource, List<Songs> lstData, SongPlaylistListener _listener) {
		super(context, resource, lstData);
		items=new ArrayList<Songs>();
		filtered=new ArrayList<Songs>();
		setListData(lstData);
		this.resource = resource;
		this.context = context;
		listener=_listener;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Replaces the search source and the filtered copy only; the rows shown change only when a
	 * filter result is published.
	 */
	public void setListData(List<Songs> listData)
	{
		items.clear();
		filtered.clear();
		items.addAll(listData);
		filtered.addAll(items);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Songs item = this.getItem(position);
		ViewHolder holder;
		// Rows are recycled: a new row is inflated once and its views cached in a ViewHolder tag,
		// so later calls only rebind.
		if(convertView == null){
			convertView = li.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_playlist_song_name);
			holder.name.setTypeface(BaseActivity.font);
			holder.btnDel=(ImageButton) convertView.findViewById(R.id.item_playlist_btnDel);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(indexSelected==position)
			holder.btnDel.setVisibility(View.GONE);
		else
			holder.btnDel.setVisibility(View.VISIBLE);
		
		if(item != null){
			// Numbers are one-based, so position 0 reads as "1. " followed by the song name.
			holder.name.setText((position+1)+". "+item.getSongName());
			holder.name.setSelected(indexSelected==position);
		}

		// Listeners are set on every bind because a recycled row would otherwise still report the
		// song and position it held before.
		holder.btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_del(item, position);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(indexSelected!=position)
					listener.click_play(item,position);
			}
		});
		return convertView;
	}
	
	@Override
	public long getItemId(int position) {
		// Row ids are song ids, which lets the list keep rows matched to songs across data
		// changes, as hasStableIds declares.
		return this.getItem(position).getSongId();
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public Filter getFilter(){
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
					retval.values = new ArrayList<Songs>(items);
					retval.count = items.size();
				}
			}else{
				// Matching upper-cases both sides, so case is ignored; a song matches when the
				// query occurs in its lyrics or its name, e.g. "love" matches a song named
				// "Lovely".
				String s = constraint.toString().toUpperCase();
				ArrayList<Songs> filt = new ArrayList<Songs>();
				Songs it = null;
				for(int i = 0; i < items.size(); i++){
					it = items.get(i);
					if(it.songLyrics.toUpperCase().contains(s)||it.getSongName().toUpperCase().contains(s)) filt.add(it);
				}
				retval.count = filt.size();
				retval.values = filt;
			}
			return retval;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread. After an empty query, filtered is a copy of items.
			filtered = (ArrayList<Songs>) results.values;
			notifyDataSetChanged();
			// The shown rows are cleared and refilled with the matches in order, then the list is
			// invalidated so it redraws.
			clear();
			for(int i = 0, l = filtered.size(); i < l; i++ ) add(filtered.get(i));
			notifyDataSetInvalidated();
		}

	}
}
