/*
 * One image's ids, paths, selection flag and type; Serializable so screens pass it as an intent
 * extra.
 */
package com.evvolio.sxzb.my.setting.model;

import java.io.Serializable;

/**
 * 每个图片的类进行封装
 * */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = -7188270558443739436L;
	public String imageId;
	public String thumbnailPath;
	public String sourcePath;
	public boolean isSelected=false;
	public String type;
}
