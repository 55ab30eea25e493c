package com.evlaria.ble.shine.controller;

/**
 * Paces firmware packets: the gap between two packets follows the tracker's packet rate, widened
 * after a chunk the tracker could not keep up with and narrowed again as chunks are acknowledged.
 */
class ChunkPacer {
    private static float sSlowdown = 1f;

    /**
     * Milliseconds between two packets at the given packets per second.
     */
    static float computePace(float packetRate) {
        return 1000f / packetRate * sSlowdown;
    }

    static void onChunkFailed() {
        sSlowdown = Math.min(4f, sSlowdown * 1.5f);
    }

    static void onChunkAcked() {
        sSlowdown = Math.max(1f, sSlowdown * 0.9f);
    }
}
