/*
 * Converts between a number of seconds and an mm:ss string for a countdown display.
 * getStringFromInt pads minutes and seconds to two digits. getIntFromString strips the separators
 * and rebuilds the seconds from the digits that remain. Each method also stores its result in a
 * field.
 */
package com.image.tatecoles.pistachioview.Utils;

public class CountdownUtils {
    String time;
    int seconds;

    /**
     * Under a minute gives "00:ss", for example 7 → "00:07" and 42 → "00:42". Longer times use
     * number/60 minutes and number%60 seconds, for example 75 → "01:15" and 605 → "10:05". Minutes
     * are not capped at 59.
     */
    public String getStringFromInt(int number) {
        if (number <= 9) {
            time = "00:" + "0" + number;
        } else if (number <= 59) {
            time = "00:" + number;
        } else {
            int minutes = number / 60;
            int remainingSeconds = number % 60;
            if (minutes <= 9) {
                if (remainingSeconds <= 9) {
                    time = "0" + minutes + ":" + "0" + remainingSeconds;
                } else if (remainingSeconds == 60) {
                    time = "0" + (minutes + 1) + ":" + "00";
                } else {
                    time = "0" + minutes + ":" + remainingSeconds;
                }

            } else {
                if (remainingSeconds <= 9) {
                    time = minutes + ":" + "0" + remainingSeconds;
                } else if (remainingSeconds == 60) {
                    time = minutes + 1 + ":" + "00";
                } else {
                    time = "" + minutes + ":" + remainingSeconds;
                }
            }
        }
        return time;
    }

    // Converts a time string such as "00:45" or "1:30" into a number of seconds
    public int getIntFromString(String time) {
        int min;
        int sec;

        // Non-digits are stripped and parseInt drops leading zeros. "00:45" becomes 45, i.e.
        // 4*10+5 = 45 s, and "1:30" becomes 130, i.e. 1*60+3*10+0 = 90 s. Every digit before the
        // last two counts as minutes, so "10:00" is 600 s. Input with no digits throws
        // NumberFormatException.
        time = time.replaceAll("[\\D]", "");
        int total = Integer.parseInt(time);
        String buffer = String.valueOf(total);
        if (buffer.length() == 1) {
            sec = buffer.charAt(0);

            // Subtracting 48, the character code of '0', turns a digit character into its value,
            // for example '7' (55) becomes 7.
            sec = sec - 48;
        } else if (buffer.length() == 2) {
            min = buffer.charAt(0);
            sec = buffer.charAt(1);

            min = min - 48;
            min = min * 10;

            sec = sec - 48;
            sec = min + sec;
        } else {
            int buff;
            // Dividing by 100 drops the last two digits, leaving the minutes. For example, "2:05"
            // becomes 205, which gives 2 minutes and 2*60 + 0*10 + 5 = 125 seconds.
            min = total / 100;
            sec = buffer.charAt(buffer.length() - 2);
            buff = buffer.charAt(buffer.length() - 1);

            min = min * 60;
            sec = sec - 48;
            sec = sec * 10;
            min = min + sec;
            buff = buff - 48;
            sec = min + buff;
        }

        seconds = sec;

        return seconds;
    }
}
