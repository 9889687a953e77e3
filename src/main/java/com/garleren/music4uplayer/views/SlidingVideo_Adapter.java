/*
 * Supplies ViewPager pages, one for each Videos entry in arrVideos. Each page is inflated from
 * item_slidingvideo and shows the video's thumbnail and name. Its play, previous and next buttons
 * report that video and its position to the delegate. The page view itself is the key object the
 * pager hands back to destroyItem and isViewFromObject. No state is saved or restored. Because
 * getCount reads the public list directly, callers who change it must call notifyDataSetChanged.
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

public class SlidingVideo_Adapter extends PagerAdapter {

    public List<Videos> arrVideos;
    private LayoutInflater inflater;
    private Context context;
    private SlideVideo_Delegate delegate;


    public SlidingVideo_Adapter(Context context, List<Videos> arrVideos,SlideVideo_Delegate d) {
    	this.context=context;
    	this.arrVideos=arrVideos;
        inflater = LayoutInflater.from(context);
        delegate = d;
        
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so removing it detaches that
        // page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return arrVideos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
    	// Position must lie within arrVideos, or List.get throws.
    	final Videos obj = arrVideos.get(position);
        // The layout is inflated without attaching it, so that it is added to the pager only once,
        // below.
        View imageLayout = inflater.inflate(R.layout.item_slidingvideo, view, false);
        assert imageLayout != null;
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        TextView txtName = (TextView) imageLayout.findViewById(R.id.name);
        // With no thumbnail, the image keeps whatever the layout sets.
        if(obj.thumb !=null)
        	imageView.setImageBitmap(obj.thumb);

        txtName.setText(obj.vName);
        txtName.setTypeface(BaseActivity.font);

		ImageButton btnPlay = (ImageButton) imageLayout.findViewById(R.id.slide_video_btnplay);

        // The listeners capture obj and position when the page is built, so they keep reporting
        // those values until the pager rebuilds the page.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.click_Play(obj,position);
            }
        });



		ImageButton btnPrev = (ImageButton) imageLayout.findViewById(R.id.slide_video_btnprev);

		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.click_Pre(obj,position);

			}
		});



		ImageButton btnNext = (ImageButton) imageLayout.findViewById(R.id.slide_video_btnnext);

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.click_Next(obj,position);

			}
		});

		view.addView(imageLayout, 0);
        // The returned view becomes the key for this page.
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, so this equality check matches the object returned
        // from instantiateItem.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

	/**
	 * Receives the button taps from each page, along with that page's video and position.
	 */
	public static abstract class SlideVideo_Delegate {
		public abstract void click_Play(Videos v,int position);
		public abstract void click_Pre(Videos v,int position);
		public abstract void click_Next(Videos v,int position);

	}
}
