package com.misato.ui;

import com.misato.utils.AppUtils;

import java.util.Collections;
import java.util.List;

/**
 * Shows the one image whose URI string is extra IMAGEPATHDETAIL, on the slide screen's pager.
 */
public class ImageFullViewActivity extends ImageSlideActivtiy {

    @Override
    protected CharSequence getScreenTitle() {
        return "Image";
    }

    @Override
    protected List<String> getImages() {
        return Collections.singletonList(getIntent().getStringExtra(AppUtils.IMAGEPATHDETAIL));
    }
}
