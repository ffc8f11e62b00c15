package com.elbezo.dd.callback;

import android.view.View;

/**
 * Told when the delete mark of a list or grid item is tapped. The tapped view carries the item's
 * position as an Integer tag.
 */
public interface ItemDeleteListener {

	void click(View v);
}
