/*
 * Formats the current date and clock time in the GMT+8 zone and converts millisecond counts into
 * whole seconds, minutes, hours or days. It also turns elapsed milliseconds into an HH:MM:SS
 * string. The inner Timer uses that formatter to show a running stopwatch in a TextView,
 * rescheduling itself through a Handler on each whole second until stop is called.
 */
package com.evbedor.category.utils;

import android.os.Handler;
import android.os.SystemClock;
import android.text.format.Time;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils {
    public TimeUtils() {}

    // 当前日期与星期，形如 年/月/日/ 周几
    public static String getFormattedDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String strYear = String.valueOf(cal.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, hence the +1; none of the fields is zero-padded.
        String strMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String strDate = String.valueOf(cal.get(Calendar.DATE));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is mapped below to the Chinese
        // weekday character.
        String strDay = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(strDay)) {
            strDay = "日";
        } else if ("2".equals(strDay)) {
            strDay = "一";
        } else if ("3".equals(strDay)) {
            strDay = "二";
        } else if ("4".equals(strDay)) {
            strDay = "三";
        } else if ("5".equals(strDay)) {
            strDay = "四";
        } else if ("6".equals(strDay)) {
            strDay = "五";
        } else if ("7".equals(strDay)) {
            strDay = "六";
        }

        return strYear + "/" + strMonth + "/" + strDate + "/" + " 周" + strDay;
    }

    public static String getHourMinute(){
        Time t=new Time("GMT+8:00");// 东八区时间
        t.setToNow(); // 取得系统时间。
        int hour = t.hour; // 0-23
        int minute = t.minute;
        // The values are not padded, so 9:05 comes out as 9:5.
        return hour+":"+minute;
    }


    /**
     * 时间换算
     * @param millis 毫秒
     * @param state 1秒，2分，3时，4天
     * @return  long
     */
    public static long convertMillisToUnit(long millis, int state){
        long resultSecond = 0;
        // Integer division truncates: 90 000 ms gives 90 for state 1 and 1 for state 2, and any
        // state other than 1 to 4 returns -1.
        switch (state){
            case 1:
                resultSecond = millis/1000;
                break;
            case 2:
                resultSecond = millis/1000/60;
                break;
            case 3:
                resultSecond = millis/1000/60/60;
                break;
            case 4:
                resultSecond = millis/1000/60/60/24;
                break;
            default:
                resultSecond = -1;
        }

        return  resultSecond;

    }

    //时间换算将long类型的毫秒数转换为时间
    public static String formatElapsedTime(long millis){
        // 100 hours or more would need three hour digits, so such values return 00:00:00 instead.
        if (millis >= 100 * 60 * 60 *1000){
            return "00:00:00";
        }

        //时
        long hour = millis / (1000 * 60 * 60);
        String hh = "0" + hour;
        // Prefixing 0 and keeping the last two characters pads a single digit: 7 becomes 07, while
        // 42 stays 42.
        hh = hh.substring(hh.length() - 2, hh.length());
        //分
        long minute = (millis - hour * 1000 * 60 * 60) / (1000 * 60);
        String mm = "0" + minute;
        mm = mm.substring(mm.length() - 2, mm.length());
        //秒
        long sec = (millis - hour * 1000 * 60 * 60 - minute * 1000 * 60) / (1000);
        String ss = "0" + sec;
        ss = ss.substring(ss.length() - 2, ss.length());
        // Example: 3 723 000 ms gives 1 h, 2 min and 3 s, and returns 01:02:03.
        return hh + ":" + mm + ":" + ss;
    }

    //计时器的代码实现
    public class Timer {
        Handler handler ;
        Runnable ticker;
        long startTime = 0;

        long elapsedTime; //milliseconds
        TextView textView;

        public Timer(TextView textView) {
            this.textView=textView;
        }

        public long getElapsedTime(){
            return  elapsedTime;
        }

        public void start(){
            textView.setText("00:00:00");
            // new Handler() binds to the calling thread's Looper, so start must run on a thread
            // that has one; stop only works after start has created the handler.
            handler = new Handler();
            startTime = System.currentTimeMillis();
            ticker = new Runnable() { public void run() {
                elapsedTime = System.currentTimeMillis() - startTime;
                textView.setText(formatElapsedTime(elapsedTime));
                // Elapsed time uses wall-clock millis, but scheduling uses uptime because
                // postAtTime expects the uptime base.
                long now = SystemClock.uptimeMillis();
                // 对齐到下一个整秒
                long next = now + (1000 - now % 1000);
                handler.postAtTime(ticker, next);
            }};
            // Running the ticker once directly shows the first value at once and starts the chain
            // of reposts.
            ticker.run();
        }

        public void stop(){
            // Removing the pending posts ends the chain; elapsedTime keeps its last value for
            // getElapsedTime.
            handler.removeCallbacks(ticker);
        }
    }
}
