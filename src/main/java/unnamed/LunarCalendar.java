package unnamed;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * The Chinese lunar month and day of a date, in Chinese numerals, e.g. "十一" and "初八".
 */
public class LunarCalendar {
    private static final String[] NUMERALS = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private final int month;
    private final int day;
    private final boolean leapMonth;

    public LunarCalendar(Calendar calendar) {
        ChineseCalendar chinese = new ChineseCalendar(calendar.getTime());
        month = chinese.get(ChineseCalendar.MONTH) + 1;
        day = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        leapMonth = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
    }

    public String getLunarMonth() {
        String name = month <= 10 ? NUMERALS[month] : "十" + NUMERALS[month - 10];
        return leapMonth ? "闰" + name : name;
    }

    public String getLunarDay() {
        if (day <= 10) {
            return "初" + NUMERALS[day];
        }
        if (day < 20) {
            return "十" + NUMERALS[day - 10];
        }
        if (day == 20) {
            return "二十";
        }
        if (day < 30) {
            return "廿" + NUMERALS[day - 20];
        }
        return "三十";
    }
}
