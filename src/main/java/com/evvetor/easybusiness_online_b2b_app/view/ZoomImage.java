/*
 * A full-screen viewer that loads the image address passed in the intent extra "image" into a
 * PhotoView, so the user can pinch to zoom in and out; a back button closes it.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * TITLE       : EASY BUSINESS
 * TYPE        : BUYER
 * DESCRIPTION : THIS ACTIVITY IS USED TO ZOOM IN/OUT THE IMAGES
 */

public class ZoomImage extends FragmentActivity {

    private PhotoView zoomimage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_zoom_img);

        // The full-screen flag hides the status bar while the image is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViewById(R.id.imgbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        zoomimage = findViewById(R.id.zoomimage);

        // SOURCE caches the downloaded original, and dontTransform stops Glide from cropping or
        // scaling it to the view, so zooming shows the full image; crossFade animates it in.
        Glide.with(this).load(getIntent().getStringExtra("image"))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontTransform()
                .crossFade()
                .into(zoomimage);
    }
}
