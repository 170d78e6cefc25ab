package com.teltaTo.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Layout that adjusts the myPiano spacers and rotation state whenever its size changes.
 */
public class myLinearLayout extends LinearLayout {

    public myLinearLayout(Context context) {
	    super(context);
	}

	public myLinearLayout(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	@SuppressLint("NewApi")
	public myLinearLayout(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	//**********************************

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// in portrait the width is derived from the height
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
    		w = (int)(h + 85 * myPiano.dpitopx);
    	    	
    	
        // The limits are in dp, e.g. with dpitopx 2 a width of 900 px is 450 dp, which hides space
        // but keeps space_.
        if (w/myPiano.dpitopx <= 480) myPiano.space.setVisibility(View.GONE); else myPiano.space.setVisibility(View.VISIBLE);
        if (w/myPiano.dpitopx <= 320) myPiano.space_.setVisibility(View.GONE); else myPiano.space_.setVisibility(View.VISIBLE);
        //first time return
        if (w < myPiano.width / 2f) {myPiano.rotate(true,getContext());}    
        //second time return
        if (w > myPiano.width / 2f + 50 * myPiano.dpitopx) {myPiano.rotate(false,getContext());}
        //first touch
    	myPiano.firstTouch = true;
		//orientation is changed
			myPiano.widtho = w;
    }

	//**********************************

}
