/*
 * Formats timestamps as relative Chinese labels or plain dates, and checks whether a string
 * contains today's date.
 */
package com.elbezo.dd.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    
	public static String formatTimeAgo(long time){     		
		String timeText = "";
		// A time in the future gives a negative diff, which lands in the seconds branch and is
		// clamped to 1.
		long diff = new Date().getTime() - time;
		if (diff < 60 * 1000) {
			long val = toSeconds(diff);
			if (val <= 0) val = 1;
			timeText =  val + "秒前";
		}else if (diff < 45 * 60 * 1000) {
			long val = toMinutes(diff);
			if (val <= 0) val = 1;
			timeText =  val + "分钟前";
		}else if (diff < 24 * 60 * 60 * 1000){
			long val = toHours(diff);
			if (val <= 0) val = 1;
			timeText =  val + "小时前";
		} else{			
			final SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");
			timeText = sdf.format(new Date(time));
		}
		return timeText;
    }


    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }
    
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    
    public static boolean isToday(String time) {
    	Date date = new Date();
    	String today = dateFormat.format(date);
    	// time must be non-null; a match anywhere in the string counts, using the shared
    	// yyyy-MM-dd formatter.
    	return time.contains(today);
	}

}
