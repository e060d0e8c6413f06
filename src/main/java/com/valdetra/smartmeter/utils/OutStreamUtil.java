package com.valdetra.smartmeter.utils;

/**
 * Held by DownloadUtil, which writes its stream itself; it has no members yet.
 */
public class OutStreamUtil {
}
