/*
 * Feeds a ViewPager the five slide drawables, building one ImageView per page when the pager asks
 * for it and removing it when the page is dropped. The ImageView itself is the page key, so
 * isViewFromObject only needs to compare identity.
 */
package com.quavibex.kubermantra;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages the slide images, one ImageView a page. The five slides are the ones that
 * Utility.GiveMeCurrentSlide maps the track's time to (0 to 4).
 */
public class ImageAdapter extends PagerAdapter {

	private Context _Context;

	private int[] Images = new int[] { R.drawable.slide1, R.drawable.slide2,
			R.drawable.slide3, R.drawable.slide4, R.drawable.slide5 };

	public ImageAdapter(Context context) {
		_Context = context;
	}

	@Override
	public int getCount() {
		return Images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(_Context);
		// FIT_XY stretches each slide to the page size and ignores its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// position is in the range 0 to 4, because getCount tells the pager there are 5 pages.
		imageView.setImageResource(Images[position]);
		container.addView(imageView, 0);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);
	}
}
