/*
 * One photo album: its name, image count, images and a selection flag.
 */
package com.evvolio.sxzb.my.setting.model;

import java.util.List;

/**
 * 相册的实体类进行封装相簿数据
 * */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
	public boolean selected = false;
}
