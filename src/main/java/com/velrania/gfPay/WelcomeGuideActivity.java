/*
 * Three-page image guide shown on first launch. onCreate inflates one page per entry of the paired
 * layout and image arrays into a list shared with the adapter and the page listener. Reaching the
 * last page marks the app as started. A drag on that page that reports zero offset sets the -ca
 * host and certificate, saves that choice, and opens MainActivity.
 */
package com.velrania.gfPay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrania.gfPay.common.AppConfig;
import com.velrania.gfPay.http.request.ApiEndpoint;
import com.velrania.gfPay.image.ConfigUtils;
import com.velrania.gfPay.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动程序时的引导页面
 * 
 * */
public class WelcomeGuideActivity extends BaseActivity {
	private MyViewPager pager;
	private ViewPagerAdapter pagerAdapter;
	private boolean dragging = false;

	private List<View> pageViews;

	/**
	 * Indexed together with guideImages, so both arrays must keep the same length; the inflate
	 * loop is bounded by this one.
	 */
	private static final int[] guideLayouts = { R.layout.view_guide, R.layout.view_guide, R.layout.view_guide };

	private static final int[] guideImages = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

	/**
	 * Guards onPageScrolled, which fires many times during one drag, so MainActivity is started
	 * only once.
	 */
	private boolean redirected;

	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			dragging = state == ViewPager.SCROLL_STATE_DRAGGING;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// A drag on the last page that still shows zero pixel offset means the user is pulling
			// beyond the end; with three pages this is position 2.
			if (pageViews.size() - 1 == position && dragging && positionOffsetPixels == 0) {
				if (!redirected) {
					redirected = true;
					AppConfig.baseUrl = "https://checkout-ca.example";
					ApiEndpoint.baseUrl = "https://checkout-ca.example";
					CertificateConfig.certificateFile = "alphapay_certificate_new.der";

					ConfigUtils.putString(getApplication(), "login_domain", "0"); //缓存登陆服务器地址

					Intent intent = new Intent(WelcomeGuideActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (position == pageViews.size() - 1) {
				// Writing "0" here makes SplashNewActivity skip the guide on later launches, even
				// if the user leaves without dragging further.
				ConfigUtils.putString(getApplicationContext(), "FIRST_START_APP", "0");
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clears the guard so a later overscroll can redirect again.
		redirected = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_guide);
		pager = (MyViewPager) findViewById(R.id.viewpager);

		pageViews = new ArrayList<View>();

		View view;

		for (int i = 0; i < guideLayouts.length; i++) {
			view = LayoutInflater.from(this).inflate(guideLayouts[i], null);
			((ImageView) view.findViewById(R.id.iv_guide)).setImageResource(guideImages[i]);

			pageViews.add(view);
		}



		pagerAdapter = new ViewPagerAdapter(pageViews);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(pageListener);
	}

	/**
	 * 
	 * ViewPager 滑动适配器
	 * 
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> pageViews;

		public ViewPagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Views stay in the list and are only detached here, so instantiateItem can reattach
			// the same instance.
			container.removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
