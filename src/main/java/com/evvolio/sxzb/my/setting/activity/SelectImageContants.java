/*
 * Holds image-picking constants, such as the cap of nine selectable images.
 */
package com.evvolio.sxzb.my.setting.activity;

/**
 * 图片选择相关常量
 * 
 */
public class SelectImageContants {
	/*最大图片选择数量*/
	public static final int MAX_IMAGE_NUM = 9;
	public static final String TEMPORARY_IMAGES = "temporary_images";
}
