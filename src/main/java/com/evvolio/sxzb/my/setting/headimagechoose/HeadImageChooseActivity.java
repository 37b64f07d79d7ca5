/*
 * Shows a grid of images passed in through the launching intent and hands the tapped one on
 * according to the intent's "type" extra. With "headimage" the chosen ImageItem goes to
 * HeadImageReviseAvtivity for cropping and upload. With "codeimage" it is returned to the caller
 * as a result and this screen closes. While alive, the screen is registered with MyApplication and
 * held in a static field so other screens can finish it; onDestroy undoes both.
 */
package com.evvolio.sxzb.my.setting.headimagechoose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.my.setting.adapter.ImageGridAdapter;
import com.evvolio.sxzb.my.setting.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本类主要通过gridview实现的图片选择类
 * 可以做为头像选择
 * 也可以做问题图片选择
 * 只需在点击事件里面对type做区分即可
 * */
public class HeadImageChooseActivity extends Activity {
	/**
	 * Static so HeadImageReviseAvtivity can finish this screen after a successful upload; cleared in
	 * onDestroy.
	 */
	public static Activity headimagechooseActivity = null;
	private LinearLayout headimagechoose_back;// 返回按钮
	/**
	 * Result code for the "codeimage" path; 0 is the same value as Activity.RESULT_CANCELED, so a
	 * caller tells a real pick from a back press by the presence of the "selectimage" extra.
	 */
	private final static int BACK = 0x00;// 回掉值
	private TextView headimagechoose_filename;// 文件名标题
	private GridView headimagechoose_gridview;// gridview：所有图片的grid
	/**
	 * Replaced in onCreate by the intent's list; the grid adapter and the click handler both index
	 * this same list.
	 */
	private List<ImageItem> imagelist = new ArrayList<ImageItem>();// 所有图片的数据
	private ImageGridAdapter imageGridAdapter;// gridview适配器
	private String filename;// 具体相册的名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headimagechoose);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Set before any upload can happen, so HeadImageReviseAvtivity can close this picker once
		// the new head image is saved.
		headimagechooseActivity = this;

		MyApplication.getInstance().addActivity(HeadImageChooseActivity.this);

		// 头像设置返回按钮的监听
		headimagechoose_back = (LinearLayout) this
				.findViewById(R.id.headimagechoose_back);
		headimagechoose_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// 获取到相对应的图片集
		imagelist = (List<ImageItem>) getIntent().getSerializableExtra(
				"image_list");
		// With no "image_list" extra the grid shows nothing rather than the adapter receiving
		// null.
		if (imagelist == null) {
			imagelist = new ArrayList<ImageItem>();
		}

		filename = getIntent().getStringExtra("buck_name");
		headimagechoose_filename = (TextView) findViewById(R.id.headimagechoose_filename);
		// The album name from "buck_name" titles the screen; without it the generic title is
		// shown.
		if (filename != null) {
			headimagechoose_filename.setText(filename);
		} else {
			headimagechoose_filename.setText("文件");
		}

		headimagechoose_gridview = (GridView) findViewById(R.id.headimagechoose_gridview);
		// The adapter gets the same list object the click handler reads, so a grid position maps
		// straight to imagelist.get(position).
		imageGridAdapter = new ImageGridAdapter(HeadImageChooseActivity.this,
				imagelist);
		headimagechoose_gridview.setAdapter(imageGridAdapter);

		// 图片选择item的监听
		headimagechoose_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The type is read from the intent on every click; any value other than
						// the two handled ones makes the tap do nothing.
						if (getIntent().getStringExtra("type").equals(
								"headimage")) {
							Intent i = new Intent(HeadImageChooseActivity.this,
									HeadImageReviseAvtivity.class);
							// ImageItem is Serializable, so the whole item travels as an intent
							// extra.
							i.putExtra("selectimage",
									imagelist.get(position));
							HeadImageChooseActivity.this.startActivity(i);
						} else if (getIntent().getStringExtra("type").equals(
								"codeimage")) {
							Intent i = new Intent();
							i.putExtra("selectimage",
									imagelist.get(position));
							// Setting the result before finish() makes the caller's
							// onActivityResult receive the picked image.
							HeadImageChooseActivity.this.setResult(BACK, i);
							HeadImageChooseActivity.this.finish();
						}

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(HeadImageChooseActivity.this);
		// Cleared so later code checking this reference does not finish a destroyed screen.
		headimagechooseActivity = null;
	}

}
