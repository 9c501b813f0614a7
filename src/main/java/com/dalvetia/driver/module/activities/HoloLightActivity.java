/*
 * Plays an animation on an image as soon as the screen opens, and closes the screen when the cross
 * button is tapped. The layout must be set before startFadeOutAnimation runs, because that method
 * looks up the image in it.
 */
package com.dalvetia.driver.module.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalvetia.driver.R;

/**
 * Shows an animated image that the driver can close with the cross button.
 */

public class HoloLightActivity extends AppCompatActivity {
	
	ImageButton imcross;
	   
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_holo_light);
	        imcross = (ImageButton) findViewById(R.id.imcross);
	        imcross.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// finish() closes only this screen, so the one beneath it in the task shows
					// again.
					HoloLightActivity.this.finish();
					
				}
			});
	        startFadeOutAnimation();
	    }
	   
	    /**
	     * The animation starts at once, while the screen is still being created, and runs without
	     * any user action.
	     */
	    public void startFadeOutAnimation() {
	        ImageView imageView = (ImageView) findViewById(R.id.fade_out_image);
	        Animation fadeOutAnimation = AnimationUtils.loadAnimation(
	                getApplicationContext(), R.anim.velo_holo_animation);
	        imageView.startAnimation(fadeOutAnimation);
	    }
}
