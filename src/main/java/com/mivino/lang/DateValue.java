/*
 * Stores an instant and converts it to and from two ints. The first is a day number offset by
 * 719528, and the second is a time of day in 1/10000-second units, both under the default zone's
 * raw offset with no daylight saving. The serialized form is days, then time.
 */
package com.mivino.lang;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateValue implements Serializable {
    private final static long zoneOffset = TimeZone.getDefault().getRawOffset();

    protected final Date date = new Date();

    public void setTimeOfDay(int value) {
        long days = getDays();
        days -= 719528;
        long time = days * 86400000L + value / 10 - zoneOffset;
        date.setTime(time);
    }

    public void setDateTime(int days, int time) {
        days -= 719528;
        long millis = days * 86400000L + time / 10 - zoneOffset;
        date.setTime(millis);
    }

    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public int getDays() {
        // floor keeps the day correct before the epoch. getDays adds the same constant that
        // setDateTime subtracts, so the two invert each other.
        long time = (long) Math.floor((date.getTime() + zoneOffset) / 86400000.0) + 719528;
        return (int) time;
    }

    public int getTimeOfDay() {
        int seconds = (int) ((long) Math.floor((date.getTime() + zoneOffset) / 1000.0) % 86400);
        // For instants before the epoch the % result can be negative, and adding 86400 maps it
        // into 0..86399. Example: 12:00:00 gives 43200 * 10000 = 432000000, which setDateTime
        // divides by 10 to get 43200000 ms.
        seconds = (seconds + 86400) % 86400;
        return seconds * 10000;
    }

    @Override
    public void serializeFrom(SerialBuffer buffer) {
        int value = buffer.readInt();
        int time = buffer.readInt();
        setDateTime(value, time);
    }

    @Override
    public void serializeTo(SerialBuffer buffer) {
        int days = getDays();
        buffer.writeInt(days);
        int time = getTimeOfDay();
        buffer.writeInt(time);
    }

}
