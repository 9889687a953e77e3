/*
 * Shows songs in a list, each row with name, like and play counts, playlist tick, like state,
 * download progress and a download button, and sends five kinds of tap to a listener: play,
 * download, like, clear and selecting the row. As in the other adapters, the ArrayAdapter's own
 * list holds the rows shown, while items holds the full copy that ComplexFilter searches by song
 * name before rebuilding the shown rows from the match. Row views are cached in a ViewHolder, and
 * every listener is reattached on each bind.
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

public class SongAdapter extends ArrayAdapter<Songs> {
    private int resource;
    private LayoutInflater li;
    private AdapterSongListener listener;
    private Filter filter;
    public Context context;

    /**
     * The list becomes ArrayAdapter's shown rows and is also copied into items; field initializers
     * have already run when setListData is called here.
     */
    public SongAdapter(Context _context, int _resource, List<Songs> _items, AdapterSongListener _listener) {
        super(_context, _resource, _items);
        setListData(_items);

        resource = _resource;
        listener = _listener;
        context = _context;
        li = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Resets the search source to a copy of listData; the shown rows change only when a filter
     * result is published.
     */
    public void setListData(List<Songs> listData) {
        items.clear();
        filtered.clear();

        items.addAll(listData);
        filtered.addAll(items);
    }

    /**
     * Implementers get the song bound to the row when it was tapped and its position.
     */
    public abstract static class AdapterSongListener {
        public abstract void click_Play(final Songs item, int pos);

        public abstract void click_Download(final Songs item, int pos);

        public abstract void click_Like(final Songs item, int pos);

        public abstract void click_Clear(final Songs item, int pos);

        public abstract void click_Selected(final Songs item, int pos);
    }

    private static class ViewHolder {
        TextView name;
        TextView btnPlayCaption;
        TextView btnLikeCaption;

        ImageView btnLikeIcon;
        ImageView btnPlayIcon;
        ImageView imgTick;

        LinearLayout btnLike;
        LinearLayout btnPlay;

        ImageButton btnDownload;

        SeekBar downloadProgress;
    }

    /**
     * Full list that every filter pass searches; filtered holds the last match.
     */
    public ArrayList<Songs> items = new ArrayList<>();
    public ArrayList<Songs> filtered = new ArrayList<>();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Songs item = getItem(position);

        if (convertView == null) {
            convertView = li.inflate(resource, parent, false);
            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.item_song_name);
            holder.name.setTypeface(BaseActivity.font);

            holder.btnLike = (LinearLayout) convertView.findViewById(R.id.item_song_btnLike);
            holder.btnLikeCaption = (TextView) convertView.findViewById(R.id.item_song_btnLike_caption);
            holder.btnLikeIcon = (ImageView) convertView.findViewById(R.id.item_song_btnLike_icon);

            holder.btnPlay = (LinearLayout) convertView.findViewById(R.id.item_song_btnPlay);
            holder.btnPlayCaption = (TextView) convertView.findViewById(R.id.item_song_btnPlay_caption);
            holder.btnPlayIcon = (ImageView) convertView.findViewById(R.id.item_song_btnPlay_icon);

            holder.imgTick = (ImageView) convertView.findViewById(R.id.item_song_add_icon);

            holder.downloadProgress = (SeekBar) convertView.findViewById(R.id.item_songs_seekbar_bar);

            holder.btnDownload = (ImageButton) convertView.findViewById(R.id.item_song_btnDownload);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {
            holder.name.setText(item.songName);

            int numlike = item.numLike;

            // Both branches set an image so a recycled row never keeps the tick of the song it
            // showed before.
            if (item.isInPlaylist) holder.imgTick.setImageResource(R.mipmap.ic_tick_focus);
            else holder.imgTick.setImageResource(R.mipmap.ic_tick_default);

            holder.btnLike.setSelected(item.isLiked);

            holder.btnLikeCaption.setText(numlike + "");
            holder.btnPlayCaption.setText(item.numView + "");

            // The bar is shown only while isDownloading and takes percent's intValue as its
            // progress; otherwise it is hidden, not reset.
            if (item.isDownloading) {
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadProgress.setProgress(item.percent.intValue());
            } else {
                holder.downloadProgress.setVisibility(View.GONE);
            }

            // The download button's selected state follows isDownloaded.
            holder.btnDownload.setSelected(item.isDownloaded);
        }

        // Reattached on every bind so a recycled row reports its current song and position.
        holder.btnLike.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.click_Like(item, position);
            }
        });

        holder.btnPlay.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.click_Play(item, position);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.click_Selected(item, position);
            }
        });

        // The download button fetches the song; a long press on it clears a downloaded one.
        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.click_Download(item, position);
            }
        });

        holder.btnDownload.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed and calls nothing when the song
                // is not downloaded; isDownloaded is read at press time, not at bind time.
                if (!item.isDownloaded)
                    return false;
                listener.click_Clear(item, position);
                return true;
            }
        });

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from getSongId; with hasStableIds true the list treats one id as one song
        // across data changes.
        return getItem(position).getSongId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ComplexFilter();
        }
        return filter;
    }


    private class ComplexFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults retval = new FilterResults();

            // Case-insensitive substring match on the song name; an empty or null query returns
            // a copy of items, so filtered never becomes items itself.
            if (constraint != null && constraint.toString().length() > 0) {
                // Example: the query love becomes LOVE, which keeps a song named Endless Love.
                String s = constraint.toString().toUpperCase();
                ArrayList<Songs> filt = new ArrayList<>();

                for (int i = 0; i < items.size(); ++i) {
                    Songs it = items.get(i);

                    if (it.songName.toUpperCase().contains(s))
                        filt.add(it);
                }

                retval.count = filt.size();
                retval.values = filt;
            } else {
                synchronized (this) {
                    retval.values = new ArrayList<>(items);
                    retval.count = items.size();
                }
            }

            return retval;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // On the UI thread the match replaces the shown rows: clear empties the ArrayAdapter's
            // list and each match is added back in order, while items stays whole for the next
            // query.
            filtered = (ArrayList<Songs>) results.values;
            SongAdapter.this.notifyDataSetChanged();

            SongAdapter.this.clear();
            int l = filtered.size();
            for (int i = 0; i < l; ++i)
                SongAdapter.this.add(filtered.get(i));

            SongAdapter.this.notifyDataSetInvalidated();
        }
    }

}
