/*
 * Small stand-in written for this app for MultipleImageSelect's AlbumSelectActivity (the library
 * is not served by the package registry): lists the device's images, takes input extra "limit"
 * and answers extra "images", an ArrayList of Image.
 */
package com.darsh.multipleimageselect.activities;

import android.content.Intent;

import com.darsh.multipleimageselect.models.Image;
import com.misato.stub.PickerActivity;

import java.util.ArrayList;

public class AlbumSelectActivity extends PickerActivity {

    @Override
    protected String getMimeType() {
        return "image/%";
    }

    @Override
    protected int getLimit() {
        return getIntent().getIntExtra("limit", 10);
    }

    @Override
    protected CharSequence getPickerTitle() {
        return "Select images";
    }

    @Override
    protected Intent getResult(ArrayList<String> checkedPaths) {
        ArrayList<Image> images = new ArrayList<>();
        for (String path : checkedPaths) {
            images.add(new Image(path));
        }
        return new Intent().putParcelableArrayListExtra("images", images);
    }
}
