/*
 * Shows an enlarged image decoded from the file path in the "img uri" extra, scaled down to
 * roughly screen size. The activity registers with MyApplication on create and removes itself on
 * destroy. A LoadingDialog is shown for one second and then dismissed, however the decode turns
 * out.
 */
package com.evvolio.sxzb.issue.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.issue.util.LoadingDialog;
import com.evvolio.sxzb.main.home.MyApplication;

/**
 * 类描述：显示放大图片
 */
public class ImageMagnifyAty extends Activity{

	/**显示图片控件*/
	private ImageView imgShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_image_magnify);
		MyApplication.getInstance().addActivity(this);

		Bundle param = getIntent().getExtras(); // 获取显示图片uri

		imgShow = (ImageView) findViewById(R.id.id_image_magnify_show);
		if (param != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			String imgUri = param.getString("img uri");
			// 先只读尺寸，再按屏幕大小缩小解码，大照片不至于占满内存
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgUri, options);
			// Takes the smaller of the width and height ratios to the screen. A 4000x3000 photo on
			// a 1080x1920 screen gives min(3, 1) = 1. The outer max keeps images smaller than the
			// screen from giving a sample size of 0.
			options.inSampleSize = Math.max(1, Math.min(options.outWidth / getResources().getDisplayMetrics().widthPixels,
					options.outHeight / getResources().getDisplayMetrics().heightPixels));
			options.inJustDecodeBounds = false;
			Bitmap bitmap =BitmapFactory.decodeFile(imgUri, options);
			imgShow.setImageBitmap(bitmap);
		}
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.show();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		},1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
}
