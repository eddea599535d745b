/*
 * Stand-in for the swipe-action adapter library (com.wdullaer.swipeactionadapter), which no
 * registry serves: written here from the app's callers, with only the members they use.
 */
package com.wdullaer.swipeactionadapter;

/**
 * Direction and reach of a swipe over a list row.
 */
public enum SwipeDirection {
	DIRECTION_FAR_LEFT, DIRECTION_NORMAL_LEFT, DIRECTION_NORMAL_RIGHT, DIRECTION_FAR_RIGHT;

	public boolean isLeft() {
		return this == DIRECTION_FAR_LEFT || this == DIRECTION_NORMAL_LEFT;
	}

	public boolean isRight() {
		return this == DIRECTION_FAR_RIGHT || this == DIRECTION_NORMAL_RIGHT;
	}
}
