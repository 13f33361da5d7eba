/*
 * Shows a swipeable ViewPager of images, one ImageView per page, loaded through Glide. getImages
 * supplies the list and is the hook subclasses override; ImageFullViewActivity returns a one-item
 * list from it. The adapter reads that same list for its page count and for each page's URL.
 */
package com.misato.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.misato.R;
import com.misato.utils.AppUtils;

import java.util.List;

/**
 * Pages through the image URLs of extra IMAGES, starting at extra POSITION (0 when it lies
 * outside the list).
 */
public class ImageSlideActivtiy extends SimpleActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_slide;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return "Images";
    }

    protected List<String> getImages() {
        return getIntent().getStringArrayListExtra("MisaTo.intent.extra.IMAGES");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> images = getImages();
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView itself, since instantiateItem returns
                // the view it added.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                Glide.with(imageView).load(images.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The pager calls this as a page leaves its offscreen window and rebuilds the page
                // through instantiateItem when it comes back.
                container.removeView((View) object);
            }
        });
        int position = getIntent().getIntExtra(AppUtils.POSITION, 0);
        // POSITION 2 with three images shows the third. POSITION 7 or -1 falls back to page 0.
        pager.setCurrentItem(position >= 0 && position < images.size() ? position : 0);
    }
}
