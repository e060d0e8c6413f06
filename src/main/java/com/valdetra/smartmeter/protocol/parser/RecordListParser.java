/*
 * Works like RecordDataParser but for the list of saved rides: parser reads a stream into
 * CycleRecordListBean entries, and serialize writes them to a file and returns a String.
 */
package com.valdetra.smartmeter.protocol.parser;

import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads and writes the XML list of saved rides.
 */
public interface RecordListParser {

    ArrayList<CycleRecordListBean> parser(InputStream is);

    /** Writes the list to filePath. */
    String serialize(ArrayList<CycleRecordListBean> records, String filePath);
}
