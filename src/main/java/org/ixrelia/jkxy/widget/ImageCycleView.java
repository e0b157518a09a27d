/*
 * Builds one ImageView per URL and shows them in a ViewPager that this view owns; the caller's
 * listener loads each image and handles its clicks. A runnable that reposts itself advances the
 * pager every CYCLE_DELAY milliseconds and wraps from the last page to the first. The runnable is
 * stopped when the view leaves the window.
 */
package org.ixrelia.jkxy.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 图片轮播：每张图一页，每隔几秒自动翻到下一张；图片由监听器加载，点击时通知监听器
 */
public class ImageCycleView extends FrameLayout {

	private static final long CYCLE_DELAY = 3000;

	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(int position, View imageView);
	}

	private final ViewPager pager;
	private final ArrayList<ImageView> images = new ArrayList<ImageView>();

	/**
	 * With three images, page 2 advances to (2 + 1) % 3 = 0; with one image or none, the runnable
	 * only reschedules itself.
	 */
	private final Runnable cycle = new Runnable() {
		@Override
		public void run() {
			if (images.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
			}
			postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setImageResources(ArrayList<String> imageUrlList, final ImageCycleViewListener listener) {
		images.clear();
		for (int i = 0; i < imageUrlList.size(); i++) {
			// A separate copy is made on each iteration so every click listener reports its own
			// index.
			final int position = i;
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(position, v);
				}
			});
			listener.displayImage(imageUrlList.get(i), image);
			images.add(image);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages reuse the prebuilt ImageViews, so destroyItem has to detach each one
				// before it can be added to a container again.
				container.addView(images.get(position));
				return images.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Removing the pending runnable first keeps repeated calls from running several cycles at
		// once.
		removeCallbacks(cycle);
		postDelayed(cycle, CYCLE_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(cycle);
		super.onDetachedFromWindow();
	}
}
