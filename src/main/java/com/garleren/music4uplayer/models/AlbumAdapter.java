/*
 * Shows albums in a list, one row per album with name, description, follow count, like state and a
 * round thumb, and hands follow taps and row taps to a caller's listener. Two lists are kept: the
 * ArrayAdapter's own list holds the rows actually shown, while items holds a copy that serves as
 * the full source for name search. ComplexFilter searches items and then replaces the shown rows
 * with the match, so each query starts from every album rather than from the last result.
 */
package com.garleren.music4uplayer.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends ArrayAdapter<Album> {
    private int resource;
    private LayoutInflater li;
    /**
     * Gets row and follow-button taps; each call passes the album bound to the row and its
     * position.
     */
    private AdapterAlbumListener listener;
    private Filter filter;
    public Context context;

    /**
     * The list becomes ArrayAdapter's shown rows and is also copied into items by setListData;
     * items and filtered already exist here because field initializers run as soon as super
     * returns.
     */
    public AlbumAdapter(Context _context, int _resource, List<Album> _items, AdapterAlbumListener _listener) {
        super(_context, _resource, _items);
        setListData(_items);

        resource = _resource;
        listener = _listener;
        context = _context;
        li = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the search source with a copy of listData; only items and filtered change, so the
     * rows on screen stay as they are until a filter result is published.
     */
    public void setListData(List<Album> listData) {
        items.clear();
        filtered.clear();

        items.addAll(listData);
        filtered.addAll(items);
    }

    public abstract static class AdapterAlbumListener {
        public abstract void click_ViewAll(final Album item, int pos);

        public abstract void click_Follow(final Album item, int pos);
    }

    /**
     * Caches a row's child views so findViewById and font setup run only when a row is first
     * inflated, not on each reuse.
     */
    private static class ViewHolder {
        TextView txtName;
        TextView txtDesc;
        TextView txtFollowCaption;

        ImageView imgThumb;
        ImageView imgFollowIcon;
        ProgressBar progress;

        LinearLayout btnFollow;
    }

    /**
     * Full list that every filter pass searches; the rows shown live in the ArrayAdapter instead.
     */
    public ArrayList<Album> items = new ArrayList<>();
    private ArrayList<Album> filtered = new ArrayList<>();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Album item = getItem(position);

        if (convertView == null) {
            convertView = li.inflate(resource, parent, false);
            holder = new ViewHolder();

            holder.txtName = (TextView) convertView.findViewById(R.id.item_album_name);
            holder.txtName.setTypeface(BaseActivity.font);
            holder.txtDesc = (TextView) convertView.findViewById(R.id.item_album_desc);
            holder.txtDesc.setTypeface(BaseActivity.font);

            holder.btnFollow = (LinearLayout) convertView.findViewById(R.id.item_album_btnFollow);
            holder.txtFollowCaption = (TextView) convertView.findViewById(R.id.item_album_btnFollow_caption);
            holder.txtFollowCaption.setTypeface(BaseActivity.font);
            holder.imgFollowIcon = (ImageView) convertView.findViewById(R.id.item_album_btnFollow_icon);

            holder.imgThumb = (ImageView) convertView.findViewById(R.id.item_album_thumb);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.item_album_progress_bar);

            // The tag lets a recycled view hand back its holder in the else branch below.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {
            holder.txtName.setText(item.aName);
            holder.txtDesc.setText(item.aDesc);

            // Bind number of follows
            int numFollow = item.aNumFollow;
            holder.txtFollowCaption.setText(String.valueOf(numFollow));

            // Bind is liked
            holder.btnFollow.setSelected(item.isYourLiked);

            // Display thumb once it is loaded
            if (item.thumb != null) {
                // The rounded copy is made from the cached thumb on each bind, and the spinner is
                // hidden once a thumb exists.
                holder.imgThumb.setImageBitmap(getRoundedCornerBitmap(item.thumb));
                holder.progress.setVisibility(View.GONE);
            } else {
                // A recycled row shows the placeholder and waits, not the last album's thumb.
                holder.imgThumb.setImageResource(R.drawable.thumb);
                holder.progress.setVisibility(View.VISIBLE);
            }
        }

        // Listeners are set on every bind, not only on inflate, so a recycled row reports its
        // current album and position instead of the one it showed before.
        holder.btnFollow.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.click_Follow(item, position);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.click_ViewAll(item, position);
            }
        });

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from aID; with hasStableIds true the list treats one aID as one album
        // across data changes.
        return getItem(position).aID;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Filter getFilter() {
        // Made on first request and then reused, so all queries go through one ComplexFilter.
        if (filter == null) {
            filter = new ComplexFilter();
        }
        return filter;
    }

    /**
     * Masks the bitmap to a rounded shape whose corner radius is half its width: a 200 by 200
     * thumb gets radius 100, which turns the square into a circle. The result is a new ARGB_8888
     * bitmap so its corners can stay transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        final RectF rectF = new RectF(rect);
        final float roundPx = bitmap.getWidth() / 2;

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so only the mask drawn next is opaque.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the destination is already opaque, so the bitmap
        // shows only inside the rounded mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    private class ComplexFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults retval = new FilterResults();

            // Case-insensitive substring match on the album name; an empty or null query returns
            // a copy of items, so filtered never becomes items itself.
            if (constraint != null && constraint.toString().length() > 0) {
                // Example: the query rock becomes ROCK, which keeps an album named Soft Rock and
                // drops one named Jazz.
                String s = constraint.toString().toUpperCase();
                ArrayList<Album> filt = new ArrayList<>();

                for (int i = 0; i < items.size(); ++i) {
                    Album it = items.get(i);

                    if (it.aName.toUpperCase().contains(s))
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
            // Runs on the UI thread and swaps the shown rows for the match: clear empties the
            // ArrayAdapter's list and each match is added back in order, while items stays whole
            // for the next query.
            filtered = (ArrayList<Album>) results.values;
            AlbumAdapter.this.notifyDataSetChanged();

            AlbumAdapter.this.clear();
            int l = filtered.size();
            for (int i = 0; i < l; ++i)
                AlbumAdapter.this.add(filtered.get(i));

            AlbumAdapter.this.notifyDataSetInvalidated();
        }
    }

}
