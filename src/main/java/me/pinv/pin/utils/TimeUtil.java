package me.pinv.pin.utils;

import android.content.Context;
import android.text.TextUtils;

import com.prilatia.wuyue.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time formatting for lists and headers. All times are milliseconds since the epoch, shown in the
 * device's time zone.
 */
public class TimeUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** "2014-05-12 13:20:11", "2014/5/12", "2014年5月" ...: year, then month. */
    private static final Pattern YEAR_MONTH = Pattern.compile("(\\d{4})\\D+(\\d{1,2})");

    /**
     * Month label of a purchase bill time, e.g. "2014-05-12 13:20:11" gives "2014年05月". Text that
     * is only digits (13 or more) is read as a millisecond timestamp. Null gives "", and text that
     * can't be read is returned as it is, so equal inputs always give equal labels.
     */
    public static String time2YearMonthString(String billTime) {
        if (TextUtils.isEmpty(billTime)) {
            return "";
        }
        String text = billTime.trim();
        if (text.matches("\\d{13,}")) {
            try {
                return new SimpleDateFormat("yyyy年MM月", Locale.CHINA)
                        .format(new Date(Long.parseLong(text)));
            } catch (NumberFormatException e) {
                return text;
            }
        }
        Matcher matcher = YEAR_MONTH.matcher(text);
        if (matcher.find()) {
            int month = Integer.parseInt(matcher.group(2));
            return String.format(Locale.CHINA, "%s年%02d月", matcher.group(1), month);
        }
        return text;
    }

    /**
     * Relative time with clock time for list rows: "刚刚", "5分钟前", "今天 09:30", "昨天 09:30",
     * "前天 09:30", "周三 09:30" (within a week), "5月12日 09:30" (this year), "2013年5月12日".
     */
    public static String getFormatDateTimeStr(long time, Context context) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        if (diff < MINUTE) {
            return context.getString(R.string.just_now);
        }
        String clock = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
        if (diff < HOUR) {
            return context.getString(R.string.list_minutes_passed, (int) (diff / MINUTE));
        }
        int days = daysBefore(time, now);
        if (days == 0) {
            return context.getString(R.string.list_today_format, clock);
        } else if (days == 1) {
            return context.getString(R.string.list_yesterday_format, clock);
        } else if (days == 2) {
            return context.getString(R.string.list_before_yesterday_format, clock);
        } else if (days > 2 && days < 7) {
            return context.getString(R.string.list_last_week_format, getWeekday(time, context), clock);
        }
        return formatDate(time, now, context, clock);
    }

    /**
     * Like getFormatDateTimeStr, but days before today show the day only: "昨天", "前天", "周三",
     * "5月12日", "2013年5月12日".
     */
    public static String getFormatDateStr(long time, Context context) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        if (diff < MINUTE) {
            return context.getString(R.string.just_now);
        }
        if (diff < HOUR) {
            return context.getString(R.string.list_minutes_passed, (int) (diff / MINUTE));
        }
        int days = daysBefore(time, now);
        if (days == 0) {
            String clock = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
            return context.getString(R.string.list_today_format, clock);
        } else if (days == 1) {
            return context.getString(R.string.list_yesterday);
        } else if (days == 2) {
            return context.getString(R.string.list_before_yesterday);
        } else if (days > 2 && days < 7) {
            return getWeekday(time, context);
        }
        return formatDate(time, now, context, null);
    }

    /**
     * 24:00 of the day holding time, i.e. the start of the next day.
     */
    public static long getMidNight24(long time) {
        Calendar calendar = startOfDay(time);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * 07:00 of the day holding time.
     */
    public static long getMidNight7(long time) {
        Calendar calendar = startOfDay(time);
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        return calendar.getTimeInMillis();
    }

    private static Calendar startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Whole calendar days from the day of time to the day of now: 0 today, 1 yesterday. Negative
     * for a later day.
     */
    private static int daysBefore(long time, long now) {
        long today = startOfDay(now).getTimeInMillis();
        long day = startOfDay(time).getTimeInMillis();
        // Rounded, so a day of 23 or 25 hours (daylight saving) still counts as one.
        return Math.round((today - day) / (float) DAY);
    }

    private static String getWeekday(long time, Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String[] weekdays = context.getResources().getStringArray(R.array.weekday);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); the array starts with Sunday.
        return weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Date of time with the clock appended when given; the year is left out for this year.
     */
    private static String formatDate(long time, long now, Context context, String clock) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (calendar.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            String date = context.getString(R.string.list_this_year_format, month, day);
            return clock != null ? date + " " + clock : date;
        }
        return context.getString(R.string.list_before_year_format,
                calendar.get(Calendar.YEAR), month, day);
    }
}
