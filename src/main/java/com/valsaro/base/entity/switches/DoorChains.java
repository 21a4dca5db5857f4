package com.valsaro.base.entity.switches;

/**
 * How long a play url the server hands out stays good.
 */
public class DoorChains {

    /** ms */
    public static long getDoorChain() {
        return 2 * 60 * 60 * 1000L;
    }
}
