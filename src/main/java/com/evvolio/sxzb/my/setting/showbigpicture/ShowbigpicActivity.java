/*
 * Shows the "showlist" images full screen in a ShowViewPager, opening at the "position" extra.
 * Each page is an ImageView built on demand: "local" items load through ImageDisplayer from their
 * thumbnail and source paths, and "network" items through Universal Image Loader. Tapping any page
 * closes the screen.
 */
package com.evvolio.sxzb.my.setting.showbigpicture;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.evvolio.sxzb.my.setting.util.ImageDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 本类主要进行大图的展示可以滑动查看
 * 以viewpager作为布局实现该类的查看
 * */
public class ShowbigpicActivity extends Activity {
	private ShowViewPager showViewPager;// 展示大图的viewpager
	private int position;// 图片的下标
	private List<ImageItem> list;// 所有的bitmp图片地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showbigpicture);
		MyApplication.getInstance().addActivity(ShowbigpicActivity.this);
		// Without the extra, the pager opens at the first image.
		position = getIntent().getIntExtra("position", 0);
		// The list must be present, since getCount and instantiateItem read it directly.
		list = (List<ImageItem>) getIntent().getSerializableExtra("showlist");
		showViewPager = (ShowViewPager) findViewById(R.id.show_bigpic);
		showViewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is its ImageView, so the pager matches a view to a page by
				// identity.
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Pages the pager drops are removed from the container, so only nearby pages stay
				// attached.
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView imageView = new ImageView(ShowbigpicActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// An item of any other type still gets a page, but the ImageView shows nothing.
				if (list.get(position).type.equals("local")) {
					ImageDisplayer.getInstance(ShowbigpicActivity.this)
							.displayBmp(imageView,
									list.get(position).thumbnailPath,
									list.get(position).sourcePath);
				} else if (list.get(position).type.equals("network")) {
					ImageLoader.getInstance()
							.displayImage(
									list.get(position).sourcePath.replace(
											"_thumb.", "."), imageView);
				}
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});
				container.addView(imageView);
				// Registers the page view with the custom pager under its position.
				showViewPager.setObjectForPosition(imageView, position);
				return imageView;
			}

			@Override
			public int getCount() {
				return list.size();
			}
		});
		// Called after the adapter is set, so the requested page exists when the pager jumps to
		// it.
		showViewPager.setCurrentItem(position);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(ShowbigpicActivity.this);
	}
}
