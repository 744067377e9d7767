package com.selvaFen;

/**
 * 回放信息: the playback selection that StreamData holds.
 */
public class VodPlayInfo {
}
