/*
 * Supplies the pages of a ViewPager from a list of videos, each page inflated from
 * item_slidingimage and showing the video's thumbnail and name. Taps on the image and on the play
 * button go to the Slide_Delegate with the video and its page position. The list is held by
 * reference, so callers change it and then call notifyDataSetChanged.
 */
package com.garleren.music4uplayer.views;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.activity.BaseActivity;
import com.garleren.music4uplayer.models.Videos;

import java.util.List;

/**
 * Top-video slider pages: each shows a video's thumbnail and name. As in SlidingVideo_Adapter,
 * a page's key object is its root view. Pages are rebuilt on notifyDataSetChanged, so a thumbnail
 * that arrives later shows then.
 */
public class SlidingImage_Adapter extends PagerAdapter {

    public List<Videos> arrVideos;
    private LayoutInflater inflater;
    private Context context;
    private Slide_Delegate delegate;

    public SlidingImage_Adapter(Context context, List<Videos> arrVideos, Slide_Delegate d) {
    	this.context=context;
    	this.arrVideos=arrVideos;
        inflater = LayoutInflater.from(context);
        delegate = d;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return arrVideos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page reports POSITION_NONE, so each data change destroys and recreates all pages
        // rather than keeping any.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
    	final Videos obj = arrVideos.get(position);
        // Inflated without attaching, so it can be added at index 0 below and returned as the
        // page's key object.
        View imageLayout = inflater.inflate(R.layout.item_slidingimage, view, false);

        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        TextView txtName = (TextView) imageLayout.findViewById(R.id.name);
        // A video without a thumbnail keeps the layout's default image until a later rebuild.
        if(obj.thumb !=null)
        	imageView.setImageBitmap(obj.thumb);
        txtName.setText(obj.vName);
        txtName.setTypeface(BaseActivity.font);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the page is built; a rebuild after the list
                // changes refreshes it.
                delegate.click_Selected(obj,position);
            }
        });

		ImageButton btnPlay = (ImageButton) imageLayout.findViewById(R.id.slide_image_btnplay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.click_Play(obj,position);
            }
        });

		view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches the root view returned by instantiateItem, which is also what destroyItem
        // removes.
        return view.equals(object);
    }

    /**
     * No state is saved or restored, so a recreated pager rebuilds its pages from the current
     * list.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

	public static abstract class Slide_Delegate {
		public abstract void click_Selected(Videos v,int position);
		public abstract void click_Play(Videos v,int position);
	}
}
