/*
 * Shows the ImageViews given to setData as pages of a ViewPager, with one dot per ADInfo in a row
 * below. onCreateView must run first, because it makes the pager, the dot row and the handler that
 * setData, setWheel and setTime use. setCycle must come before setData, which picks the start page
 * from it. currentPosition is the shared state: onPageSelected maps padding pages to real ones,
 * onPageScrollStateChanged jumps there once the pager stops, the wheel steps on from it, and
 * clicks and dots read it with one taken off in cycle mode.
 */
package com.evvolio.sxzb.head.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.head.model.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner of the home page: a pager of pictures with a dot per banner. In cycle mode the
 * pictures come padded as [last, first..last, first]; the pager jumps from a padding page to the
 * real one it copies, so it turns endlessly, and clicks report the padded position. With the
 * wheel on, it turns a page every time ms, driven by a CycleViewPagerHandler.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	private ViewPager cycle_viewpager;
	private LinearLayout cycle_indicator;
	/**
	 * Both lists are replaced by setData; in cycle mode views holds two more entries than infos,
	 * the padding pages.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	/**
	 * Empty until setData, so setIndicator lights nothing and clicks report nothing before data
	 * arrives.
	 */
	private ImageView[] indicators = new ImageView[0];
	private ImageCycleViewListener mImageCycleViewListener;
	private boolean isCycle = false;
	private boolean isWheel = false;
	private boolean isScrolling = false;
	private int time = 5000;
	/**
	 * Index into views of the page shown; in cycle mode with three or more views it is moved off a
	 * padding page as soon as one is selected.
	 */
	private int currentPosition = 0;
	private CycleViewPagerHandler handler;

	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cycle_viewpager, container, false);
		cycle_viewpager = (ViewPager) view.findViewById(R.id.cycle_viewpager);
		cycle_indicator = (LinearLayout) view.findViewById(R.id.cycle_indicator);
		cycle_viewpager.addOnPageChangeListener(this);
		handler = new CycleViewPagerHandler(getActivity());
		return view;
	}

	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		this.views = views;
		this.infos = list;
		mImageCycleViewListener = listener;
		// 每个广告一个圆点
		cycle_indicator.removeAllViews();
		indicators = new ImageView[list.size()];
		// 8 dp in pixels: at density 2 each dot is 16 px with 8 px on each side.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = new ImageView(getActivity());
			indicators[i].setBackgroundResource(R.drawable.cycle_indicator);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			cycle_indicator.addView(indicators[i], params);
		}
		for (int i = 0; i < views.size(); i++) {
			views.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageCycleViewListener != null && indicators.length > 0) {
						// In cycle mode page 1 is infos[0], so one is taken off; the position
						// passed on is still the padded one.
						mImageCycleViewListener.onImageClick(infos.get(isCycle ? currentPosition - 1 : currentPosition),
								currentPosition, v);
					}
				}
			});
		}
		cycle_viewpager.setAdapter(new ViewPagerAdapter());
		// Cycle mode starts on the first real page: three banners padded to five views start at
		// page 1.
		currentPosition = isCycle && views.size() > 1 ? 1 : 0;
		cycle_viewpager.setCurrentItem(currentPosition, false);
		setIndicator(currentPosition);
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/** Turns the pages by themselves every time ms (or stops doing so). */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Removing first keeps repeated calls from stacking two runnables and doubling the pace.
		handler.removeCallbacks(wheel);
		if (isWheel) {
			handler.postDelayed(wheel, time);
		}
	}

	public void setTime(int time) {
		this.time = time;
		setWheel(isWheel);
	}

	/** Puts the dots in the middle under the pictures. */
	public void setIndicatorCenter() {
		cycle_indicator.setGravity(Gravity.CENTER);
	}

	private final Runnable wheel = new Runnable() {
		@Override
		public void run() {
			// 手指拖动时不翻页，等下一轮
			if (isWheel && views.size() > 1 && !isScrolling) {
				// With five padded views at page 3 this goes to page 4, the copy of the first
				// banner; onPageSelected maps it to 1 and the idle jump lands there. Without
				// cycle, three views at page 2 wrap to 0 with a visible scroll back.
				cycle_viewpager.setCurrentItem((currentPosition + 1) % views.size(), true);
			}
			// Reposted even when a turn is skipped, so the wheel keeps ticking until
			// setWheel(false) or onDestroy removes it.
			handler.postDelayed(wheel, time);
		}
	};

	private void setIndicator(int position) {
		int selected = isCycle ? position - 1 : position;
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setSelected(i == selected);
		}
	}

	@Override
	public void onPageSelected(int position) {
		int max = views.size() - 1;
		currentPosition = position;
		// Needs at least three views, the fewest a padded list has. With five views (max 4), page
		// 0 becomes 3, the last real page, and page 4 becomes 1.
		if (isCycle && max > 1) {
			if (position == 0) {
				currentPosition = max - 1;
			} else if (position == max) {
				currentPosition = 1;
			}
		}
		setIndicator(currentPosition);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Settling after a fling counts as not scrolling, so only a held finger stops the wheel.
		isScrolling = state == ViewPager.SCROLL_STATE_DRAGGING;
		// 停在首尾的填充页时，无动画跳到它所复制的那一页
		if (state == ViewPager.SCROLL_STATE_IDLE && cycle_viewpager.getCurrentItem() != currentPosition) {
			cycle_viewpager.setCurrentItem(currentPosition, false);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// The handler is null if the view was never made; removing the runnable stops it
			// posting into a destroyed fragment.
			handler.removeCallbacks(wheel);
		}
	}

	/**
	 * Each page's key object is the ImageView itself, which is why isViewFromObject compares
	 * identity and destroyItem removes that same view.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
