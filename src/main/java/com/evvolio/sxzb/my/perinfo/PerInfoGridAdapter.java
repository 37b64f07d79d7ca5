package com.evvolio.sxzb.my.perinfo;

import android.content.Context;

import com.evvolio.sxzb.my.adapter.ImageGridViewAdapter;
import com.evvolio.sxzb.my.setting.model.ImageItem;

import java.util.List;

/**
 * The certificate pictures of a profile: the same picture grid as a work's.
 */
public class PerInfoGridAdapter extends ImageGridViewAdapter {

	public PerInfoGridAdapter(Context context, List<ImageItem> list) {
		super(context, list);
	}
}
