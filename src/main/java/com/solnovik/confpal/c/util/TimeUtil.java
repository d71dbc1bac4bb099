/*
 * Converts between date-time strings, Date objects, epoch milliseconds and integer clock or
 * duration values for display. Parsing uses the shared yyyy-MM-dd and yyyy-MM-dd HH:mm:ss
 * formatters and passes the parsed Date to an output formatter. The string-returning parsers fall
 * back to "null time" on a parse failure, while the Date-returning parsers return null. Integer
 * clock helpers take time as hhmm, so 1230 means half past noon.
 */
package com.solnovik.confpal.c.util;

import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	public static final String LOG_PREFIX_CONFPAL = "TimeUtil";
	private static final int SECONDS_PER_DAY = 60 * 60 * 24;
	private static final int SECONDS_PER_HOUR = 60 * 60;
	private static final int SECONDS_PER_MINTUE = 60;
	/**
	 * Each formatter is a single static instance reused by every call; the read, date-month and
	 * week patterns are pinned to US English, while the others use the default locale.
	 */
	private static SimpleDateFormat formatterShort = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat formatterLong = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat formatterRead = new SimpleDateFormat("EEEE, MMMM d, yyyy",Locale.US);
	private static SimpleDateFormat formatterDateMonth = new SimpleDateFormat("EEEE, MMMM d",Locale.US);
	private static SimpleDateFormat formatterTime = new SimpleDateFormat("h:mm aa");
	private static SimpleDateFormat formatterWeek = new SimpleDateFormat("EEE",Locale.US);
	
	/**
	 * Formats a number of seconds as mm:ss, e.g. 69 as 01:09
	 */
	public static String secondToString(int seconds) {
        // Minutes are not capped at 59, so 3725 seconds gives 62:05.
        int mintue = seconds / SECONDS_PER_MINTUE;
        int second = seconds % SECONDS_PER_MINTUE;
        
        StringBuilder sb = new StringBuilder();
        if (mintue < 10) {
            sb.append('0');
        }
        sb.append(mintue).append(':');
        if (second < 10) {
            sb.append('0');
        }
        return sb.append(second).toString();
    }

	public static String getTodayStr() {
		Calendar now = Calendar.getInstance();
		return formatterShort.format(now.getTime());
	}

	public static String getNowStr() {
		Calendar now = Calendar.getInstance();
		return formatterLong.format(now.getTime());
	}

	public static String getReadableDate(String dateStr) {
		// Returned unchanged when the input does not match yyyy-MM-dd; "2010-01-01" gives Friday,
		// January 1, 2010.
		String s = "null time";
		Date d;
		try {
			d = formatterShort.parse(dateStr);
			s = formatterRead.format(d);
		} catch (ParseException e) {
		}

		return s;
	}
	
	public static String getReadableTime(String dateStr) {
		String s = "null time";
		Date d;
		try {
			d = formatterLong.parse(dateStr);
			s = formatterTime.format(d);
		} catch (ParseException e) {
		}

		return s;
	}
	
	public static String getReadableDateMonth(String dateStr) {
		String s = "null time";
		Date d;
		try {
			d = formatterShort.parse(dateStr);
			s = formatterDateMonth.format(d);
		} catch (ParseException e) {
		}

		return s;
	}

	/**
	 * Parses the full date-time and reformats only the date, so 2010-05-03 14:00:00 becomes
	 * 2010-05-03.
	 */
	public static String getDateStr(String datetimeStr) {
		String s = "null time";
		Date d;
		try {
			d = formatterLong.parse(datetimeStr);
			s = formatterShort.format(d);
		} catch (ParseException e) {
		}

		return s;
	}

	public static String getDateStr(Date date){
		return (date == null)? "" : formatterShort.format(date);
	}
	
	/**
	 * Shifts by dayDiff days, negative going back, with month and year boundaries rolling over,
	 * then returns the abbreviated US weekday.
	 */
	public static String getWeekStr(Date date,int dayDiff ){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, dayDiff);
		return formatterWeek.format(calendar.getTime());
	}
	
	public static Date getDate(Date date,int dayDiff){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, dayDiff);
		return calendar.getTime();
	}
	
	public static Date caculateDate(Date date, int diffSeconds){
		// Multiplying by 1000L makes the product a long, so large second offsets do not overflow
		// int.
		long time = date.getTime() + diffSeconds*1000L;
		Date result = new Date();
		result.setTime(time);
		return result;
	}
	//convert seconds to human readable time
	public static String getStringForTimeInSeconds(int time){
			
		// Drops whole days and converts the rest to hhmm; 45000 seconds is 750 minutes, 12*100+30
		// = 1230, shown as 12:30pm.
		int minutes = (time % SECONDS_PER_DAY) / SECONDS_PER_MINTUE;
		return getStringForTime(minutes/60*100 + minutes % 60);
	}
	
	//time given as hhmm, formatted as 12-hour time with am/pm
	public static String getStringForTime(int time){
		String noon = "am";
		if (time >= 1200){
			noon = "pm";			
		}
		// Hours 0 and 12 both map to 12, so 30 is 12:30am; %2d pads single-digit hours with a
		// space, as in " 9:30am".
		int hour = (time/100) % 12; 		
		if (hour == 0){
			hour = 12;			
		}
		int minute = time%100;
		return String.format("%2d:%02d%s", hour, minute, noon);
	}
	//convert hhmm time to canonical form
	public static String getCanonicalForTime(int time){//format of 12:30:00
		// Hours wrap modulo 24, so 2530 becomes 01:30:00; minutes are not range-checked.
		int hour = (time/100) % 24;
		int minute = time % 100;
		return String.format("%02d:%02d:00", hour, minute);
	}
	
	public static Date getDate(String dateStr){
		
		Date date = null;
		try {
			// Logs and returns null on failure, whereas getDateShort returns null without logging.
			date = formatterLong.parse(dateStr);
		} catch (ParseException e) {
			Log.e(LOG_PREFIX_CONFPAL, "dateStr parse error:"+e.getMessage());
		}
		
		return date;
	}
	
	
	public static Date getDateShort(String dateStr){
		Date date = null;
		try {
			date = formatterShort.parse(dateStr);
		} catch (ParseException e) {
		}
		
		return date;
	}
	
	public static String getTimeStrFromMinute(int min){
		String result = "";
		// Adds hours, then leftover minutes, so 125 gives 2 hr 5 min and 60 gives 1 hr with a
		// trailing space; zero and negative input are overwritten afterwards.
		if(min >= 60){
			result += min/60;
			result += " hr ";
		}
		    if (min%60 != 0){
			    result += min%60;
			    result +=  " min";
		    }
		if(min == 0){
			result = "0 min";
		}
		
		if(min<0){
			result = "";
		}
		
		return result;
	}
	
	public static int getHourFromMinute(int min){
		// Division truncates toward zero, so -30 already gives 0 and only -60 or less reaches the
		// clamp.
		int i = min/60;
		if(i<0){
			i = 0;
		}
		return i;
	}
	
public static int getMinutesFromMinute(int min){
	int i = min%60;
	if( i <0 ){
		i =0;
	}
	return i;
		
	}




   public static int dateDiff(Date nowDate, Date specDate) {

	   long diff = nowDate.getTime() - specDate.getTime();

	   // Whole days, truncated toward zero, positive when specDate is earlier; a 36-hour gap gives
	   // 1.
	   int rtnDay = (int)(diff/3600/24/1000);

	   return rtnDay;
   }
   
   
   
/**
 * 根据时间，返回相对于当前的时间差
 * @param time long
 * @return 1分钟前 or 1小时前 or 1天前 or 2011年04月16日
 */
   public static String getRelativeDate(long time){
		Date date = new Date();
		long current = date.getTime();
		
		
		String result;
		// Gaps over seven days print a year-month-day date, then whole days, hours, minutes or
		// seconds; one second or less, or a future time, reaches the final branch.
		if(time <= 0){
			result = "";
		}else if(current - time>7 * 24 * 3600 * 1000){
			SimpleDateFormat sdf = new SimpleDateFormat();
			sdf.applyPattern("yyyy年MM月dd日");
			result = sdf.format(time);
		}else if(current - time > 24 * 3600 * 1000){
			result = (current - time) / (24 * 3600 * 1000) + "天前";
		}else if(current - time > 60 * 60 * 1000){
			result = (current - time) / (60 * 60 * 1000) + "小时前";
		}else if(current - time > 60 * 1000){
			result = (current - time) / (60 * 1000) + "分钟前";
		}else if(current - time > 1000){
			result = (current - time) / (1000) + "秒前";
		}else{
			result = "刚刚刷新";
		}
		
		return result;
	}   

/**
 * Formats time as, 
 * 5:50 PM,
   Yesterday 5:50 PM,
   July 8, 5:50 PM
   July 08, 2010, 5:50 PM
 */

   public static String getFormattedDate(final long msgTimeInMilis)   {
       final Calendar msgTime = Calendar.getInstance();
       msgTime.setTimeInMillis(msgTimeInMilis);

       final Calendar now = Calendar.getInstance();

	   final String prefix;
       if(DateUtils.isToday(msgTimeInMilis)) {
          prefix = "";
       }else if(DateUtils.isToday(msgTimeInMilis + DateUtils.DAY_IN_MILLIS)){
    	   prefix = "Yesterday ";
       }
       else if(now.get(Calendar.YEAR) == msgTime.get(Calendar.YEAR)) {
           prefix = DateFormat.format("MMMM d, ", msgTime).toString(); // June 9
       }else {
           prefix = DateFormat.format("MMMM dd, yyyy, ", msgTime).toString(); // June 09, 2010
       }

       return prefix + DateFormat.format("h:mm aa", msgTime);
   }
	
	
	
	/**
	 * Prints a sample readable date and the current time shifted seven hours.
	 */
	public static void main(String[] args) {
		System.out.println(getReadableDate("2010-01-01"));
		
		System.out.println(caculateDate(new Date(), 7*60*60));
		
	}


}
