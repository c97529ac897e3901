package com.pritatia.LDNetDiagnoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LDPingParse {
    /**
     * A reply printed as "time<1 ms" does not match and is left out.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("time=([0-9.]+)");

    /**
     * Returns the round-trip times of ping's reply lines ("time=0.045 ms"), in order, without
     * the unit.
     */
    public static List<String> getTime(String output) {
        // Empty output, or output with no replies, gives an empty list, never null.
        List<String> times = new ArrayList<>();
        Matcher matcher = TIME_PATTERN.matcher(output);
        while (matcher.find()) {
            times.add(matcher.group(1));
        }
        return times;
    }
}
