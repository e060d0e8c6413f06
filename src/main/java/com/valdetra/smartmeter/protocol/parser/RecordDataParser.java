/*
 * Defines the contract for one ride's XML samples: paraser reads a stream into a list of
 * CycleRecordBean, and serialize writes such a list to a file path and returns a String.
 */
package com.valdetra.smartmeter.protocol.parser;

import com.valdetra.smartmeter.protocol.bean.CycleRecordBean;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads and writes the XML samples of one ride.
 */
public interface RecordDataParser {

    ArrayList<CycleRecordBean> paraser(InputStream is);

    /** Writes the samples to fileAbsPath. */
    String serialize(ArrayList<CycleRecordBean> dataList, String fileAbsPath);
}
