/*
 * Turns touch events on a view into left and right swipe callbacks. onTouch hands each event to a
 * GestureDetector, which calls back onDown and onFling here. onFling picks onSwipeLeft or
 * onSwipeRight from the horizontal distance once the horizontal speed passes a threshold.
 * Subclasses override the empty hooks.
 */
package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	
	static final String LOG_PREFIX_CONFPAL = "SwipeGestureListener";
    static final int SWIPE_MIN_DISTANCE = 200; 
    static final int SWIPE_THRESHOLD_VELOCITY = 300; 
	GestureDetector gDetector;	
	Context context;
	
	public SwipeGestureListener(){
		
	}
	
	public SwipeGestureListener(Context context){
		this(context, null);		
	}
	
	public SwipeGestureListener(Context context, GestureDetector gDetector) {
        // Without a supplied detector, one is built that reports back to this object, so the
        // overridden callbacks below are the ones that run.
        if (gDetector == null)
            gDetector = new GestureDetector(context, this);

        this.context = context;
        this.gDetector = gDetector;
    }

	/**
	 * This is called when the swipe left is detected
	 */
    public void onSwipeLeft() {
		
	}

    /**
     * This is called when the swipe right is detected
     */
    public void onSwipeRight() {
		
	}

    /**
     * Hook for handling a click; subclasses may override
     */
    public void onClick(){
    	
    }
    
	/**
	 * Returning true makes onTouch report the down event as handled, so the view keeps receiving
	 * the move and up events a fling is made of.
	 */
	public boolean onDown(MotionEvent e) {
        return true; 
	}	

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean ret = false;
		// Velocity is in pixels per second; for example, velocityX of -250 gives 250 < 300, so the
		// fling is ignored.
		if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) { 
			ret = false;
        } else {
            // For example, a start x of 500 and an end x of 250 gives 250 > 200, which is a left
            // swipe. A 150-pixel move either way calls neither hook.
            if(e1.getX()-e2.getX() > SWIPE_MIN_DISTANCE){
                onSwipeLeft();
            } else if (e2.getX()-e1.getX() > SWIPE_MIN_DISTANCE){
                onSwipeRight();
            }
            ret = super.onFling(e1, e2, velocityX, velocityY);
        }
		return ret; 
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gDetector.onTouchEvent(event);
	}

    public GestureDetector getDetector() {
        return gDetector;
    }
	
}
