/*
 * Shows comments in a list with author, text, date, like count and like state, and passes taps on
 * a row's like button to a listener. Like AlbumAdapter, it keeps the ArrayAdapter's own list as
 * the rows shown and a copy in items as the full source for text search. ComplexFilter searches
 * items and then rebuilds the shown rows from the match, so each query starts from every comment.
 */
package com.garleren.music4uplayer.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends ArrayAdapter<Comment> {
    private int resource;
    private LayoutInflater li;
    private CommentAdapterListener listener;
    private Filter filter;
    public Context context;

    /**
     * The list becomes ArrayAdapter's shown rows and is also copied into items; field initializers
     * have already run when setListData is called here.
     */
    public CommentAdapter(Context _context, int _resource, List<Comment> _items, CommentAdapterListener _listener) {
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
    public void setListData(List<Comment> listData) {
        items.clear();
        filtered.clear();

        items.addAll(listData);
        filtered.addAll(items);
    }

    public abstract static class CommentAdapterListener {
        public abstract void click_Like(final Comment item, int pos);
    }

    private static class ViewHolder {
        TextView txtName;
        TextView txtComment;
        TextView txtDate;
        TextView btnLikeCaption;
        TextView txtNumLike;

        ImageView btnLikeIcon;
        LinearLayout btnLike;
    }

    /**
     * Full list that every filter pass searches.
     */
    public ArrayList<Comment> items = new ArrayList<>();
    private ArrayList<Comment> filtered = new ArrayList<>();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Comment item = getItem(position);

        if (convertView == null) {
            convertView = li.inflate(resource, parent, false);
            holder = new ViewHolder();

            holder.txtName = (TextView) convertView.findViewById(R.id.item_comment_name);
            holder.txtName.setTypeface(BaseActivity.font);
            holder.txtComment = (TextView) convertView.findViewById(R.id.item_comment_content);
            holder.txtComment.setTypeface(BaseActivity.font);
            holder.txtDate = (TextView) convertView.findViewById(R.id.item_comment_date);
            holder.txtDate.setTypeface(BaseActivity.font);


            holder.btnLike = (LinearLayout) convertView.findViewById(R.id.item_comment_btnLike);
            holder.btnLikeCaption = (TextView) convertView.findViewById(R.id.item_comment_btnLike_caption);
            holder.btnLikeCaption.setTypeface(BaseActivity.font);
            holder.btnLikeIcon = (ImageView) convertView.findViewById(R.id.item_comment_btnLike_icon);

            // Views are looked up and given the font once per inflated row; the holder kept in the
            // tag serves each reuse.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {
            // The author name is shown after a fixed by prefix.
            holder.txtName.setText("by " + item.uName);
            holder.txtComment.setText(item.comment);
            holder.txtDate.setText(item.date);

            // Bind Number like
            int numLike = item.numLike;
            holder.btnLikeCaption.setText(numLike + "");

            // Bind is liked
            holder.btnLike.setSelected(item.isYourLiked);
        }

        // Set on every bind so a recycled row's like button reports the comment and position it
        // now shows.
        holder.btnLike.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.click_Like(item, position);
            }
        });

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from cID; with hasStableIds true the list treats one cID as one comment across
        // data changes.
        return getItem(position).cID;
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

            // Case-insensitive substring match on the comment text; an empty or null query returns
            // a copy of items, so filtered never becomes items itself.
            if (constraint != null && constraint.toString().length() > 0) {
                // Example: the query nice becomes NICE, which keeps the text Very nice song and
                // drops great.
                String s = constraint.toString().toUpperCase();
                ArrayList<Comment> filt = new ArrayList<>();

                for (int i = 0; i < items.size(); ++i) {
                    Comment it = items.get(i);

                    if (it.comment.toUpperCase().contains(s))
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
            // list and each match is added back in order, while items stays complete.
            filtered = (ArrayList<Comment>) results.values;
            CommentAdapter.this.notifyDataSetChanged();

            CommentAdapter.this.clear();
            int l = filtered.size();
            for (int i = 0; i < l; ++i)
                CommentAdapter.this.add(filtered.get(i));

            CommentAdapter.this.notifyDataSetInvalidated();
        }
    }
}
