/*
 * Backs a list of beat videos in which each row shows a name and a thumbnail, and both the play
 * button and the row itself call click_Play on an AdapterVideoBeatListener. The given list is
 * copied into items for name search. Each published filter result replaces the rows shown and
 * tells the listener through no_item whether nothing matched.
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
import android.widget.TextView;

import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoBeatAdapter extends ArrayAdapter<VideoBeat>{
	public static abstract class AdapterVideoBeatListener
	{
		public abstract void click_Play(VideoBeat item, int pos);
		/**
		 * Called after each published filter result, with true when it holds no rows.
		 */
		public abstract void no_item(boolean isEmpty);
	}

	public ArrayList<VideoBeat> items = null;
	/**
	 * Public so callers can read the last filter result; after an empty query it is a copy of
	 * items.
	 */
	public ArrayList<VideoBeat> filtered = null;
	private int resource;
	public Context context;
	private AdapterVideoBeatListener listener;
	private LayoutInflater li;
	private Filter filter;
	
	private static class ViewHolder{
		TextView name;
		ImageButton btnPlay;
		ImageView imgThumb;
	}

	public VideoBeatAdapter(Context context, int resource, List<VideoBeat> lstData, AdapterVideoBeatListener _listener) {
		super(context, resource, lstData);
		items=new ArrayList<VideoBeat>();
		filtered=new ArrayList<VideoBeat>();
		setListData(lstData);
		this.resource = resource;
		listener = _listener;
		this.context = context;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Resets only the search source and the filtered copy; the rows shown change on the next
	 * filter result.
	 */
	public void setListData(List<VideoBeat> listData)
	{
		items.clear();
		filtered.clear();
		items.addAll(listData);
		filtered.addAll(items);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VideoBeat item = this.getItem(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = li.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_videobeat_name);
			holder.name.setTypeface(BaseActivity.font);
			holder.btnPlay=(ImageButton) convertView.findViewById(R.id.item_videobeat_btnPlay);
			holder.imgThumb=(ImageView) convertView.findViewById(R.id.item_videobeat_thumb);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(item != null){
			holder.name.setText(item.vName);
			// A missing bitmap falls back to the placeholder thumb, so a recycled row never keeps
			// another video's image.
			if(item.thumb!=null)
				holder.imgThumb.setImageBitmap(item.thumb);
			else
				holder.imgThumb.setImageResource(R.drawable.thumb);
		}
		
		// Listeners are set on each bind so a recycled row reports its current item and position.
		holder.btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_Play(item, position);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.click_Play(item, position);
			}
		});
		return convertView;
	}
	@Override
	public long getItemId(int position) {
		// Row ids are video ids, unboxed from vID.
		return this.getItem(position).vID;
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
					retval.values = new ArrayList<VideoBeat>(items);
					retval.count = items.size();
				}
			}else{
				// Case is ignored by upper-casing both sides; only vName is searched.
				String s = constraint.toString().toUpperCase();
				ArrayList<VideoBeat> filt = new ArrayList<VideoBeat>();
				VideoBeat it = null;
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
			filtered = (ArrayList<VideoBeat>) results.values;
			notifyDataSetChanged();
			// The shown rows are replaced by the matches in order and the list invalidated, then
			// the listener learns whether the result is empty.
			clear();
			for(int i = 0, l = filtered.size(); i < l; i++ ) add(filtered.get(i));
			notifyDataSetInvalidated();
			listener.no_item((filtered.size()==0));
		}

	}
}
