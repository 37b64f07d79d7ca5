/*
 * Lists the phone's albums once, in onCreate, using ImageFetcher. A tap starts
 * HeadImageChooseActivity for the chosen album and passes on the caller's type extra unchanged.
 * When that screen returns an Intent, this screen hands the same result code and data to its own
 * caller and closes. A back press there returns no data, so the album list stays open. The static
 * reference lets another screen close this one, and onDestroy clears it.
 */
package com.evvolio.sxzb.my.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.my.setting.headimagechoose.HeadImageChooseActivity;
import com.evvolio.sxzb.my.setting.model.ImageBucket;
import com.evvolio.sxzb.my.setting.util.ImageFetcher;

import java.io.Serializable;
import java.util.List;

/**
 * 相册选择：列出手机里的相册，点开一个相册到HeadImageChooseActivity选图
 * type为"headimage"时由HeadImageReviseAvtivity上传后关闭本页
 * type为"codeimage"时把选中的图片("selectimage")交回给调用者
 */
public class ImageBucketChooseActivity extends Activity {
	/**
	 * Static so HeadImageReviseAvtivity can finish this screen after a successful upload; cleared in
	 * onDestroy.
	 */
	public static Activity imagebucketchooseactivity = null;
	private LinearLayout imagebucketchoose_back;// 返回
	private ListView imagebucketchoose_listview;// 相册列表
	private List<ImageBucket> bucketlist;// 所有相册
	private ImageAlbumPopWinAdapter imageAlbumPopWinAdapter;
	private static final int CHOOSE = 0;// 选图请求码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagebucketchoose);
		// Set first in onCreate, so another screen can finish this one as soon as it exists.
		imagebucketchooseactivity = this;
		MyApplication.getInstance().addActivity(this);
		initview();
		initdate();
		initlistener();
	}

	public void initview() {
		imagebucketchoose_back = (LinearLayout) findViewById(R.id.imagebucketchoose_back);
		imagebucketchoose_listview = (ListView) findViewById(R.id.imagebucketchoose_listview);
	}

	public void initdate() {
		// The shown fetcher re-queries the media store on each call, so this list is a snapshot
		// taken when the screen opens.
		bucketlist = ImageFetcher.getInstance(this).getImagesBucketList(false);
		imageAlbumPopWinAdapter = new ImageAlbumPopWinAdapter(this, bucketlist);
		imagebucketchoose_listview.setAdapter(imageAlbumPopWinAdapter);
	}

	public void initlistener() {
		imagebucketchoose_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imagebucketchoose_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ImageBucketChooseActivity.this,
						HeadImageChooseActivity.class);
				// The cast picks the Serializable putExtra overload. ImageFetcher builds imageList
				// as an ArrayList, which is serializable.
				intent.putExtra("image_list",
						(Serializable) bucketlist.get(position).imageList);
				intent.putExtra("buck_name", bucketlist.get(position).bucketName);
				// Passed on as received. It is null when the caller set no type.
				intent.putExtra("type", getIntent().getStringExtra("type"));
				startActivityForResult(intent, CHOOSE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选了图片("codeimage")：原样交回调用者；只是返回则留在相册列表
		if (requestCode == CHOOSE && data != null) {
			// The child's result code is forwarded unchanged, so the caller sees exactly what
			// HeadImageChooseActivity set.
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
		// Cleared so that the static no longer points at a destroyed activity.
		imagebucketchooseactivity = null;
	}
}
