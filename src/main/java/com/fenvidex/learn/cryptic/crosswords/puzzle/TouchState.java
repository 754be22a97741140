/*
 * A plain holder for a CrosswordView's touch state. Its constructor fills it, and after that its
 * fields are read and changed one by one.
 */
package com.fenvidex.learn.cryptic.crosswords.puzzle;

import android.graphics.Rect;

/**
 * Touch, pan and pinch state of a CrosswordView. startX and startY are the raw screen coordinates
 * of the last touch-down, dragX and dragY the drag since then, and scale the zoom factor.
 */
class TouchState {

	Rect bounds;
	int boundsLeft;
	int boundsTop;
	float startX;
	float startY;
	float dragX;
	float dragY;
	boolean pinching;
	float scale;

	// Finger spread at the previous pinch step
	float lastPinchDistance;
	// Set when one finger of a pinch lifts, cleared on ACTION_UP
	boolean pointerLifted;

	/**
	 * lastPinchDistance and pointerLifted are not constructor parameters, so they start at 0 and
	 * false. bounds is kept by reference.
	 */
	TouchState(Rect bounds, int boundsLeft, int boundsTop, float startX, float startY,
			float dragX, float dragY, boolean pinching, float scale) {
		this.bounds = bounds;
		this.boundsLeft = boundsLeft;
		this.boundsTop = boundsTop;
		this.startX = startX;
		this.startY = startY;
		this.dragX = dragX;
		this.dragY = dragY;
		this.pinching = pinching;
		this.scale = scale;
	}
}
