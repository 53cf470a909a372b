package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a page's pictures and videos (extra "list": {url, type} pairs, type "video" for
 * a video; extra "index": the one shown first). A picture is shown whole; tapping a video plays it
 * in the phone's player, tapping a picture closes the screen.
 */
public class ImageVideoShowActivity extends Activity {

	private List<String[]> items = new ArrayList<String[]>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Object list = getIntent().getSerializableExtra("list");
		if (list instanceof List) {
			items = (List<String[]>) list;
		}
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final String[] item = items.get(position);
				ImageView image = new ImageView(ImageVideoShowActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				Glide.with(ImageVideoShowActivity.this).load(item[0])
						.apply(new RequestOptions().placeholder(R.drawable.defaultpic)).into(image);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.length > 1 && "video".equalsIgnoreCase(item[1])) {
							play(item[0]);
						} else {
							finish();
						}
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		int index = getIntent().getIntExtra("index", 0);
		if (index >= 0 && index < items.size()) {
			pager.setCurrentItem(index);
		}
		setContentView(pager);
	}

	private void play(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "无法播放该视频", Toast.LENGTH_SHORT).show();
		}
	}
}
