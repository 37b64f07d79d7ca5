/*
 * Static constants: a preference name for cached images, a maximum image count of 9, and an
 * application name.
 */
package com.evvolio.sxzb.my.setting.util;

public class CustomConstants {

	// 缓存图片名称
	public final static String PREF_TEMP_IMAGES = "pref_temp_images";// 文件名称
	public final static int MAX_IMAGE_SIZE = 9;

	/* application key */
	public static final String APPLICATION_NAME = "myApp";
}
