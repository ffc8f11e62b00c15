package com.elbezo.dd.picker;

/**
 * Told when the wheel's current item changes.
 */
public interface WheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
