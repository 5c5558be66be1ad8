/*
 * Shows a swipeable set of four walkthrough images. onCreateView inflates the layout, gives the
 * pager an inner adapter and fills iconResIds with four drawable ids. The adapter reads that array
 * for both its page count and each page's image, and builds every page with createIconView. Each
 * page is a plain ImageView that also serves as its own pager key.
 */
package com.velrania.gfPay.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrania.gfPay.R;

public class MySettingsInformationFragment extends BaseFragment {
    ViewPager pager;
    /**
     * Drawable ids indexed by page position; its fixed length of 4 is the page count, whether or
     * not the ids have been filled yet.
     */
    int iconResIds[] = new int[4];

    private ImageView createIconView(int resId) {
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(resId);
        return imageView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_settings_information, container, false);
        pager = rootView.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one attached; pages further away go through
        // destroyItem and are rebuilt by instantiateItem when reached again.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new WalkthroughPagerAdapter());

        iconResIds[0] = R.drawable.walkthrough_1;
        iconResIds[1] = R.drawable.walkthrough_2;
        iconResIds[2] = R.drawable.walkthrough_3;
        iconResIds[3] = R.drawable.walkthrough_4;
        return rootView;
    }

    class WalkthroughPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

        @Override
        public int getCount() {
            return iconResIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = createIconView(iconResIds[position]);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a page matches its
            // key only by identity.
            return view == object;
        }
    }
}
