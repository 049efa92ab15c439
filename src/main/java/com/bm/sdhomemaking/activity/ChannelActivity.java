/*
 * Shows a swipeable intro of three full-screen images, with one indicator dot per image. It opens
 * MainActivity either when the start button on the last page is tapped or when the user drags past
 * the last page. The drag-past check reads the pager's private edge-glow objects by reflection and
 * tests whether the right one is still animating when the scroll state changes. Every launch from
 * here uses a slide-in transition.
 */
package com.bm.sdhomemaking.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EdgeEffect;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.app.AppManager;

import java.lang.reflect.Field;

/**
 * 引导页
 */
public class ChannelActivity extends AppCompatActivity {
	/**
	 * 定义序列图片资源
	 */
	private int[] resId = {R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3} ;
	private ViewPager vpPager;
	private LinearLayout llGroupPoint;
	private LayoutInflater inflater;
	
	//放ViewPager左边动画和右边边动画
	private EdgeEffect leftEdge;
	/**
	 * Edge-glow objects pulled from the pager in onCreate. They stay null if reflection fails, and
	 * then the drag-past-end exit is off.
	 */
	private EdgeEffect rightEdge;

	private void assignViews() {
		vpPager = (ViewPager) findViewById(R.id.vp_pager);
		llGroupPoint = (LinearLayout) findViewById(R.id.ll_group_point);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		AppManager.getAppManager().addActivity(this);
		assignViews();
		inflater = getLayoutInflater();
		// One dot view per image. Sizes and margins are raw pixels, since LayoutParams takes
		// pixels.
		for (int i = 0; i < resId.length; i++) {
			View point = new View(ChannelActivity.this);
			point.setBackgroundResource(R.drawable.channel_viewpager_point);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					34, 55);
			param.rightMargin = 20;
			param.leftMargin = 20;
			point.setLayoutParams(param);
			llGroupPoint.addView(point);
		}
		vpPager.setAdapter(new ImagePagerAdapter());
		vpPager.setOnPageChangeListener(new ChannelPageChangeListener());

		Field leftEdgeField;
		Field rightEdgeField;
		try {
			// getDeclaredField looks only at the runtime class of the pager. A missing field
			// throws, is caught below, and leaves both edges null.
			leftEdgeField = vpPager.getClass().getDeclaredField("mLeftEdge");
			rightEdgeField = vpPager.getClass().getDeclaredField("mRightEdge");
			if (leftEdgeField != null && rightEdgeField != null) {
				leftEdgeField.setAccessible(true);
				rightEdgeField.setAccessible(true);
				leftEdge = (EdgeEffect) leftEdgeField.get(vpPager);
				rightEdge = (EdgeEffect) rightEdgeField.get(vpPager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class ChannelPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
		}

		/**
		 * 当拉到最后一张图片，向右拖动的时候就进入主页
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			// A right edge glow that has not finished means the user pulled past the last page.
			// The isFinishing check stops a second launch when more state changes arrive after
			// finish.
			if (rightEdge != null && !rightEdge.isFinished() && !isFinishing()) { //滑动到最右有一个“弹回”的动画
				   Intent intent = new Intent(ChannelActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

	}

	class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Caches one inflated view per page. destroyItem only detaches it, so a page swiped back
		 * into range reuses the cached view and its tag holder.
		 */
		private View[] mViews = new View[resId.length];
		/**
		 * Shared holder, reassigned on every instantiateItem call. It is valid only for the page
		 * being built.
		 */
		ViewHolder viewHolder;
		
		@Override
		public int getCount() {
			return resId.length;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an equality check is
			// enough.
			return view.equals(object);	
		}
		
		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View convertView = mViews[position];
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_channel, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_start = (TextView) convertView.findViewById(R.id.tv_start);
				viewHolder.iv_next_page = (ImageView) convertView.findViewById(R.id.iv_next_page);
				mViews[position] = convertView;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			convertView.setBackgroundResource(resId[position]);
			// Only the last page shows the start button.
			if (position == getCount()-1) {
				viewHolder.tv_start.setVisibility(View.VISIBLE);
				viewHolder.iv_next_page.setVisibility(View.GONE);
			}else{
				viewHolder.tv_start.setVisibility(View.GONE);
				viewHolder.iv_next_page.setVisibility(View.GONE);
			}
			
			viewHolder.tv_start.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ChannelActivity.this, MainActivity.class));
					finish();
				}
			});
			
			viewHolder.iv_next_page.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int current = vpPager.getCurrentItem();
					vpPager.setCurrentItem(current + 1, true);
				}
			});
			((ViewPager) view).addView(convertView);
			return convertView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}
	}
	
	class ViewHolder {
		TextView tv_start;
		ImageView iv_next_page;
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Applies the slide animation to every launch, including both routes to MainActivity.
		overridePendingTransition(R.anim.in_right, R.anim.out_left);
	}
}
