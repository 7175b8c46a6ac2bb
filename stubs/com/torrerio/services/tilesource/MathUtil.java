// Working replacement for the GIS client library's number helpers (not served by any registry).
package com.torrerio.services.tilesource;

import java.util.List;

public class MathUtil {
    /** Relative deviation allowed between a value and the level it matches. */
    private static final double TOLERANCE = 1E-6;

    /** Index of the element closest to value if it lies within TOLERANCE of it (relative), else -1. */
    public static int getMatchedIndex(double[] values, double value) {
        int index = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; values != null && i < values.length; i++) {
            double diff = Math.abs(values[i] - value);
            if (diff <= TOLERANCE * Math.max(Math.abs(values[i]), Math.abs(value)) && diff < best) {
                best = diff;
                index = i;
            }
        }
        return index;
    }

    public static double[] doubleListToArray(List<Double> list) {
        double[] array = new double[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
