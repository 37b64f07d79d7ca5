/*
 * Shared key strings for passing extras, so sender and receiver use the same name for the image
 * index, addable image count, folder name and image list.
 */
package com.evvolio.sxzb.my.setting.util;

public class IntentConstants {

	// 传递当前图片的索引
	public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position";
	// 传递最多可添加图片数量
	public static final String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size";
	// 传递文件夹的名字
	public static final String EXTRA_BUCKET_NAME = "buck_name";
	// 传递图片列表集合
	public static final String EXTRA_IMAGE_LIST = "image_list";
	

}
