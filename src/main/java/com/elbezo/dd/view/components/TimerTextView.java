/*
 * Text view that counts down a duration held as days, hours, minutes and seconds and redraws it
 * once per second. setTimes arms it, and run must be posted or called once to start the loop.
 */
package com.elbezo.dd.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TimerTextView extends TextView implements Runnable
{

	private long days;
	private long hours;
	private long minutes;
	private long seconds;
	// 计时器是否运行
	private boolean running = false;

	public TimerTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setTimes(int time)
	{
		if (time >= 0)
		{
			// Example: 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second. A negative time
			// is ignored and leaves the fields unchanged.
			days = time / (60 * 60 * 24);
			hours = time % (60 * 60 * 24) / (60 * 60);
			minutes = time % (60 * 60) / 60;
			seconds = time % 60;
			running = true;
		}
	}

	// 秒数减1，针对正数
	private void countDown()
	{
		seconds -= 1;
		if (seconds < 0)
		{
			minutes -= 1;
			seconds = 59;
			if (minutes < 0)
			{
				minutes = 59;
				hours -= 1;
				if (hours < 0)
				{
					hours = 23;
					days -= 1;
				}
			}
		}
	}

	@Override
	public void run()
	{
		// When stopped or at zero it removes its callback; otherwise it decrements, shows the time
		// and re-posts itself after one second.
		if (running && (days > 0 || hours > 0 || minutes > 0 || seconds > 0))
		{
			countDown();
			String strTime = "还剩" + days + "天:" + hours + "小时:" + minutes + ":"
					+ seconds;
			setText(strTime);
			postDelayed(this, 1000);
		}
		else
		{
			removeCallbacks(this);
		}
	}
}
