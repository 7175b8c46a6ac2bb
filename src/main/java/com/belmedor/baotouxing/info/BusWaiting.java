package com.belmedor.baotouxing.info;

import java.util.List;

/**
 * 候车信息: the getBusWaiting answer, a text summary and the buses on the line.
 */
public class BusWaiting {
    private String message;
    private List<BusState> bus;

    public String getMessage() {
        return message;
    }

    public List<BusState> getBus() {
        return bus;
    }
}
