// Replacement for the GIS client library's TransferTactic (not served by any registry): how the map server orders transfer solutions.
package com.torrerio.android.trafficTransferAnalyst;

public enum TransferTactic {
    LESS_TIME, LESS_TRANSFER, LESS_WALK, MIN_DISTANCE
}
