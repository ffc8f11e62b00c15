package com.elbezo.dd.swipemenulistviews;

/**
 * Fills the swipe menu of a row; called once for every row view the list creates.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
