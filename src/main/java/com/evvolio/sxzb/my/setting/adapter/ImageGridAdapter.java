package com.evvolio.sxzb.my.setting.adapter;

import android.content.Context;

import com.evvolio.sxzb.my.adapter.ImageGridViewAdapter;
import com.evvolio.sxzb.my.setting.model.ImageItem;

import java.util.List;

/**
 * One album's pictures in HeadImageChooseActivity; the same grid as ImageGridViewAdapter.
 */
public class ImageGridAdapter extends ImageGridViewAdapter {

	public ImageGridAdapter(Context context, List<ImageItem> list) {
		super(context, list);
	}
}
