/*
 * Builds one-second entrance animations for views: growing in from one edge, fading in, or sliding
 * 100 pixels into place; each call returns a new Animation.
 */
package com.zenretec.ads.implementation.banner.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class PAAdAnimation 
{
	public static Animation getViewAnimationCurlDown()
	{
		// The six-argument form takes pivots in absolute pixels, so y=0 is the top edge and the
		// view grows downward.
		Animation viewAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f);
		viewAnimation.setDuration(1000);
		return viewAnimation;
	}
	
	public static Animation getViewAnimationCurlUp()
	{
		// A pivot at 100% of the view's own size is its bottom-right corner, so the height grows
		// upward.
		Animation viewAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		viewAnimation.setDuration(1000);
		return viewAnimation;
	}
	
	public static Animation getViewAnimationFadeIn()
	{
		Animation viewAnimation = new AlphaAnimation(0.0f, 1.0f);
		viewAnimation.setDuration(1000);
		return viewAnimation;
	}
	
	public static Animation getFlipLeftToRight()
	{
		// An absolute pivot at x=0 makes the width grow rightward from the left edge.
		Animation viewAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f);
		viewAnimation.setDuration(1000);
		return viewAnimation;
	}
	
	public static Animation getFlipRightToLeft()
	{
		// A right-edge pivot makes the width grow leftward.
		Animation viewAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		viewAnimation.setDuration(1000);
		return viewAnimation;
	}
	
	public static Animation getSlideLeftToRight()
	{
		// Deltas are in pixels: the view starts 100 px left of its place.
		Animation viewAnimation = new TranslateAnimation(-100, 0, 0, 0);
		viewAnimation.setDuration(1000);
		return viewAnimation;
	}
	
	public static Animation getSlideRightToLeft()
	{
		// The view starts 100 px right and ends at its laid-out position.
		Animation viewAnimation = new TranslateAnimation(100, 0, 0, 0);
		viewAnimation.setDuration(1000);
		return viewAnimation;
	}
}
