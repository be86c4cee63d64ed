/*
 * Shows a swipeable guide of nine images in a ViewPager under a toolbar. initViews sets up the
 * toolbar and installs a PageAdapter. The adapter creates one ImageView per page on demand, fills
 * it with that page's drawable through Glide, adds it to the pager, and removes it again when the
 * pager discards the page. Tapping the back control closes the activity.
 */
package com.ixretro.tosee.help.first;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;

public class FirstUserActivity extends BaseActivity {
    @BindView( R.id.toolbar)
    Toolbar mToolbar;
    @BindView( R.id.viewpager)
    ViewPager mViewpager;

    /**
     * Page order follows this array, and getCount returns its length, so adding a drawable here
     * adds a page.
     */
    int[] pageImageIds = new int[]{
            R.drawable.first_1,
            R.drawable.first_2,
            R.drawable.first_3,
            R.drawable.first_4,
            R.drawable.first_5,
            R.drawable.first_6,
            R.drawable.first_7,
            R.drawable.first_8,
            R.drawable.first_9};


    @Override
    protected int getLayoutId() {
        return R.layout.activity_first_user;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initToolbar(mToolbar);
        // PageAdapter is a non-static inner class, so it reads pageImageIds and uses this activity
        // as the context for its views and for Glide.
        mViewpager.setAdapter(new PageAdapter());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @OnClick({R.id.viewpager, R.id.return_back})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.viewpager:

                break;

            case R.id.return_back:
                finish();
                break;

        }
    }

    /**
     * 新手引导页数据适配器
     */
     class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageImageIds.length;
        }

        /**
         * 判断视图是否与条目对象对应
         */
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the ImageView itself as the page's key object, so an
            // identity check is enough.
            return view == obj;
        }

        /**
         * 创建条目
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(FirstUserActivity.this);

            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Glide.with(activity) ties the image load to this activity's lifecycle.
            Glide.with(FirstUserActivity.this)
                    .load(pageImageIds[position])
                    .into(imageView);
            container.addView(imageView);

            return imageView;
        }

        /**
         * 销毁条目
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the ImageView that instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }
}
