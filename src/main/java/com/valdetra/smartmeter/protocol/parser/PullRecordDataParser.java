/*
 * Writes lists of CycleRecordBean and CycleRecordCircleBean to XML files and reads them back with
 * Android's pull parser and serializer. serialize and paraser share a RecordData root that holds
 * Record elements, and serializeCircleBeans and paraserCircleBeans share a RecordCircleData root
 * that holds CircleData elements. Each writer emits one child element per field through
 * setSerializerData, and the matching reader switches on the same tag names, so a tag that is
 * renamed or added on one side must change on the other. The four public methods log I/O and XML
 * errors instead of throwing them, and both readers close the stream they are given.
 */
package com.valdetra.smartmeter.protocol.parser;

import android.util.Xml;

import com.valdetra.smartmeter.protocol.bean.CycleRecordBean;
import com.valdetra.smartmeter.protocol.bean.CycleRecordCircleBean;
import com.valdetra.smartmeter.utils.CheckStringUtil;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Pull技术解析 <br>
 */
public class PullRecordDataParser implements RecordDataParser {

    /**
     * getInstance creates this object lazily. The class has no instance fields, so the one shared
     * object carries no state between calls.
     */
    static PullRecordDataParser mPullRecordDataParser;

    /**
     * Builds the instance on the first call and returns the same one on every later call.
     */
    public static PullRecordDataParser getInstance() {
        if (mPullRecordDataParser == null) {
            mPullRecordDataParser = new PullRecordDataParser();
        }
        return mPullRecordDataParser;
    }

    @Override
    public ArrayList<CycleRecordBean> paraser(InputStream is) {
        // The list is created at START_DOCUMENT, the pull parser's first event. It stays null if
        // setInput fails, so callers must handle a null result as well as an empty list.
        ArrayList<CycleRecordBean> recordData = null;
        // Holds the record being filled: a Record start tag replaces it, field tags set values on
        // it, and the Record end tag appends it to the list.
        CycleRecordBean record = null;

        try {
            // 创建XmlPullParser解析器
            XmlPullParser parser = Xml.newPullParser();
            // 设置输入流，并指明编码方式
            parser.setInput(is, "UTF-8");
            // 获取第一个事件类型
            int eventType = parser.getEventType();

            // 只要不是文档末尾，就一直循环
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName returns null for document and text events, so tagName is used only in
                // the tag branches, where it is set.
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        recordData = new ArrayList<CycleRecordBean>();
                        break;
                    case XmlPullParser.START_TAG:
                        // Field tags are valid only inside a Record element, because before the
                        // first Record start tag record is still null and calling a setter on it
                        // throws.
                        if (tagName.equals("Record")) {
                            record = new CycleRecordBean();
                            // 获取id属性值
                            String id = parser.getAttributeValue("", "id");
                            // The id comes from the file, where serialize numbers records 1, 2, 3
                            // in output order. A missing or non-numeric id makes Integer.parseInt
                            // throw NumberFormatException, which none of the catch blocks handles.
                            record.setId(Integer.parseInt(id));

                        } else if ("indexOfH".equals(tagName)) {
                            // nextText returns the element's text and leaves the parser on that
                            // element's own end tag, so the END_TAG branch then sees a field name
                            // rather than Record and adds nothing.
                            record.setIndexOfH(StringUtils.stringToInt(parser
                                    .nextText()));

                        } else if ("serialNo".equals(tagName)) {
                            record.setSerialNo(StringUtils.stringToInt(parser
                                    .nextText()));
                        } else if ("latitude".equals(tagName)) {
                            record.setLatitude(StringUtils
                                    .stringToDouble(parser.nextText()));
                        } else if ("longitude".equals(tagName)) {
                            record.setLongitude(StringUtils
                                    .stringToDouble(parser.nextText()));
                        } else if ("speed".equals(tagName)) {
                            // For a null speed, serialize writes an empty speed element, and that
                            // empty text is what reaches stringToFloatNull here; the same holds
                            // for the other optional fields down to drivingMileage.
                            record.setSpeed(CheckStringUtil.Companion.stringToFloatNull(parser.nextText()));
                        } else if ("cadence".equals(tagName)) {
                            record.setCadence(CheckStringUtil.Companion.stringToIntNull(parser.nextText()));
                        } else if ("hrmValue".equals(tagName)) {
                            record.setHrmValue(CheckStringUtil.Companion.stringToIntNull(parser.nextText()));
                        } else if ("temperature".equals(tagName)) {
                            record.setTemperature(CheckStringUtil.Companion.stringToIntNull(parser.nextText()));
                        } else if ("altitude".equals(tagName)) { // 海拔
                            record.setAltitude(CheckStringUtil.Companion.stringToIntNull(parser.nextText()));
                        } else if ("cumulativeClimb".equals(tagName)) {
                            record.setCumulativeClimb(CheckStringUtil.Companion.stringToIntNull(parser.nextText()));
                        } else if ("cumulativeDecline".equals(tagName)) {
                            record.setCumulativeDecline(CheckStringUtil.Companion.stringToIntNull(parser.nextText()));
                        } else if ("resistanceLevel".equals(tagName)) {
                            record.setResistanceLevel(CheckStringUtil.Companion.stringToIntNull(parser.nextText()));
                        } else if ("climbingDistance".equals(tagName)) {
                            record.setClimbingDistance(CheckStringUtil.Companion.stringToIntNull(parser.nextText()));
                        } else if ("calorie".equals(tagName)) {
                            record.setCalorie(CheckStringUtil.Companion.stringToIntNull(parser.nextText()));
                        } else if ("slope".equals(tagName)) {
                            record.setSlope(CheckStringUtil.Companion.stringToIntNull(parser.nextText()));
                        } else if ("power".equals(tagName)) {
                            record.setPower(CheckStringUtil.Companion.stringToIntNull(parser.nextText()));
                        } else if ("drivingMileage".equals(tagName)) {
                            record.setDrivingMileage(CheckStringUtil.Companion.stringToFloatNull(parser.nextText()));
                        }else if ("drivingTime".equals(tagName)){
                            // drivingTime is read with StringUtils.stringToInt0 rather than a
                            // CheckStringUtil converter, and serialize writes it without a null
                            // check.
                            record.setDrivingTime(StringUtils.stringToInt0(parser.nextText()));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // A record is added only when its end tag arrives, so a record whose end
                        // tag is never reached because of a parse error is left out of the
                        // returned list.
                        if ("Record".equals(tagName)) {
                            if (recordData != null)
                                recordData.add(record);
                        }
                        break;
                }

                // 用下一个事件替换前一个事件
                eventType = parser.next();
            }

        } catch (IOException e) {
            // Errors are logged, not rethrown: the caller gets the records completed before the
            // failure, or null if the list was never created.
            e.printStackTrace();
            LogUtil.e("-----读取错误Error--" + e.getMessage());
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            LogUtil.e("-----读取错误 XML错误--" + e.getMessage());
        } finally {
            try {
                // The stream is closed here on success and on failure, so the caller cannot read
                // it again after this call; errors from close are only printed.
                if (is != null) {
                    is.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return recordData;
    }

    @Override
    public String serialize(ArrayList<CycleRecordBean> dataList, String fileAbsPath) {

        // Returns before opening the file when the list is null or empty or the path is empty, so
        // an existing file at that path is left untouched.
        if (dataList == null || dataList.isEmpty() || StringUtils.isEmpty(fileAbsPath))
            return null;
        FileOutputStream fos = null;

        // new FileOutputStream empties any file already at the path, so if a later write throws,
        // the old content is gone and only a partial document remains.
        try {
            // 创建文件输出流
            fos = new FileOutputStream(fileAbsPath);

            // 创建XmlSerializer
            XmlSerializer serializer = Xml.newSerializer();
            // 设置输出流及编码
            serializer.setOutput(fos, "utf-8");
            // 写入XML声明
            serializer.startDocument("utf-8", true);

            // 写入一个开始标签
            serializer.startTag(null, "RecordData");

            // ids are renumbered from 1 in output order rather than copied from each bean, and a
            // skipped null bean uses up no number: for [a, null, b] the ids written are 1 and 2.
            int index = 1;
            for (CycleRecordBean itemBean : dataList) {

                if (itemBean == null)
                    continue;

                // 写入一个标签的开始
                serializer.startTag(null, "Record");
                // 写入标签属性，两个引号内前面的是属性名，后面的是属性值
                serializer.attribute(null, "id", String.valueOf(index++));
                // 写入内容，下面的start标签和end标签之间的内容就是写入的内容

                setSerializerData(serializer, "indexOfH", String.valueOf(itemBean.getIndexOfH()));

                setSerializerData(serializer, "serialNo", String.valueOf(itemBean.getSerialNo()));
                setSerializerData(serializer, "latitude", String.valueOf(itemBean.getLatitude()));
                setSerializerData(serializer, "longitude", String.valueOf(itemBean.getLongitude()));

                // A null value is written as an empty element rather than left out, so every
                // Record carries the same 18 field tags for paraser to match.
                setSerializerData(serializer, "speed", itemBean.getSpeed() == null ? "" : String.valueOf(itemBean.getSpeed()));
                setSerializerData(serializer, "cadence", itemBean.getCadence() == null ? "" : String.valueOf(itemBean.getCadence()));
                setSerializerData(serializer, "hrmValue", itemBean.getHrmValue() == null ? "" : String.valueOf(itemBean.getHrmValue()));
                setSerializerData(serializer, "temperature", itemBean.getTemperature() == null ? "" : String.valueOf(itemBean.getTemperature()));
                setSerializerData(serializer, "altitude", itemBean.getAltitude() == null ? "" : String.valueOf(itemBean.getAltitude()));
                setSerializerData(serializer, "cumulativeClimb", itemBean.getCumulativeClimb() == null ? "" : String.valueOf(itemBean.getCumulativeClimb()));
                setSerializerData(serializer, "cumulativeDecline", itemBean.getCumulativeDecline() == null ? "" : String.valueOf(itemBean.getCumulativeDecline()));
                setSerializerData(serializer, "resistanceLevel", itemBean.getResistanceLevel() == null ? "" : String.valueOf(itemBean.getResistanceLevel()));
                setSerializerData(serializer, "climbingDistance", itemBean.getClimbingDistance() == null ? "" : String.valueOf(itemBean.getClimbingDistance()));
                setSerializerData(serializer, "calorie", itemBean.getCalorie() == null ? "" : String.valueOf(itemBean.getCalorie()));
                setSerializerData(serializer, "slope", itemBean.getSlope() == null ? "" : String.valueOf(itemBean.getSlope()));
                setSerializerData(serializer, "power", itemBean.getPower() == null ? "" : String.valueOf(itemBean.getPower()));
                setSerializerData(serializer, "drivingMileage", itemBean.getDrivingMileage() == null ? "" : String.valueOf(itemBean.getDrivingMileage()));
                setSerializerData(serializer, "drivingTime", String.valueOf(itemBean.getDrivingTime()));

                // 写入标签结束符，与上面的开始标签对应
                serializer.endTag(null, "Record");

            }
            // 写入根标签的结束符
            serializer.endTag(null, "RecordData");
            // 写入结束标签，表示XML这个文件写入完毕
            serializer.endDocument();


        } catch (IOException e) {
            // A failure partway through is only logged. The truncated file stays on disk, and the
            // method returns null just as it does on success.
            e.printStackTrace();
            LogUtil.e("-----保存错误--" + e.getMessage());
        } finally {
            try {
                if (fos != null) {
                    // Closed in finally so the file handle is released whether or not the writing
                    // succeeded.
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e("-----关闭保存错误--" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Writes one element with valueStr as its text; an empty value still produces the start and
     * end tags, so the reader sees the field. An IOException passes up to the calling serializer,
     * whose catch abandons the rest of the document.
     */
    private void setSerializerData(XmlSerializer serializer, String tag, String valueStr) throws IOException {
        // 写入内容，下面的start标签和end标签之间的内容就是写入的内容
        if (StringUtils.isEmpty(valueStr)) valueStr = "";
        serializer.startTag(null, tag);
        serializer.text(valueStr);
        serializer.endTag(null, tag);
    }

    /**
     * Reads the CircleData form written by serializeCircleBeans. It uses the same event loop as
     * paraser, gives the same null or partial-list results, and keeps the same rules: a numeric id
     * attribute, and field tags only inside a CircleData element.
     */
    public ArrayList<CycleRecordCircleBean> paraserCircleBeans(InputStream is) {
        ArrayList<CycleRecordCircleBean> recordData = null;
        CycleRecordCircleBean record = null;

        try {
            // 创建XmlPullParser解析器
            XmlPullParser parser = Xml.newPullParser();
            // 设置输入流，并指明编码方式
            parser.setInput(is, "UTF-8");
            // 获取第一个事件类型
            int eventType = parser.getEventType();

            // 只要不是文档末尾，就一直循环
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        recordData = new ArrayList<CycleRecordCircleBean>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (tagName.equals("CircleData")) {
                            record = new CycleRecordCircleBean();
                            // 获取id属性值
                            String id = parser.getAttributeValue("", "id");
                            record.setId(Integer.parseInt(id));

                        } else if ("serialNo".equals(tagName)) {
                            record.setSerialNo(StringUtils.stringToInt(parser
                                    .nextText()));
                        } else if ("year".equals(tagName)) {
                            record.setYear(StringUtils
                                    .stringToInt(parser.nextText()));
                        } else if ("month".equals(tagName)) {
                            record.setMonth(StringUtils
                                    .stringToInt(parser.nextText()));
                        } else if ("day".equals(tagName)) {
                            record.setDay(StringUtils
                                    .stringToInt(parser.nextText()));
                        } else if ("hour".equals(tagName)) {
                            record.setHour(StringUtils
                                    .stringToInt(parser.nextText()));
                        } else if ("minute".equals(tagName)) {
                            record.setMinute(StringUtils
                                    .stringToInt(parser.nextText()));
                        } else if ("second".equals(tagName)) {
                            record.setSecond(StringUtils
                                    .stringToInt(parser.nextText()));
                        } else if ("tripDist".equals(tagName)) {
                            // Only tripDist uses stringToFloat0. avgSpeed, maxSpeed and calorie
                            // use stringToFloat, and the time fields use stringToInt, all from
                            // StringUtils rather than the CheckStringUtil converters that paraser
                            // uses.
                            record.setTripDist(StringUtils
                                    .stringToFloat0(parser.nextText()));
                        } else if ("tripTime".equals(tagName)) {
                            record.setTripTime(StringUtils.stringToInt(parser
                                    .nextText()));
                        } else if ("avgSpeed".equals(tagName)) {
                            record.setAvgSpeed(StringUtils.stringToFloat(parser.nextText()));
                        }else if ("maxSpeed".equals(tagName)){
                            record.setMaxSpeed(StringUtils.stringToFloat(parser.nextText()));
                        }else if ("calorie".equals(tagName)) {
                            record.setCalorie(StringUtils.stringToFloat(parser.nextText()));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // As in paraser, an entry is appended only at its own end tag, because
                        // nextText has already consumed the end tags of its field elements.
                        if ("CircleData".equals(tagName)) {
                            if (recordData != null)
                                recordData.add(record);
                        }
                        break;
                }

                // 用下一个事件替换前一个事件
                eventType = parser.next();
            }

        } catch (IOException e) {
            // Logged and swallowed; the entries completed before the error are still returned.
            e.printStackTrace();
            LogUtil.e("-----读取错误Error--" + e.getMessage());
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            LogUtil.e("-----读取错误 XML错误--" + e.getMessage());
        } finally {
            try {
                if (is != null) {
                    // The caller's stream is closed here whatever the outcome.
                    is.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return recordData;
    }

    public String serializeCircleBeans(ArrayList<CycleRecordCircleBean> dataList, String fileAbsPath) {

        // Same guard as serialize: no file is opened or truncated for a null or empty list or an
        // empty path.
        if (dataList == null || dataList.isEmpty() || StringUtils.isEmpty(fileAbsPath))
            return null;
        FileOutputStream fos = null;

        // As in serialize, opening the stream empties any existing file before anything is
        // written.
        try {
            // 创建文件输出流
            fos = new FileOutputStream(fileAbsPath);

            // 创建XmlSerializer
            XmlSerializer serializer = Xml.newSerializer();

            // 设置输出流及编码
            serializer.setOutput(fos, "utf-8");
            // 写入XML声明
            serializer.startDocument("utf-8", true);

            // 写入一个开始标签
            serializer.startTag(null, "RecordCircleData");

            // ids are 1-based and follow output order; null beans are skipped and do not use up an
            // id.
            int index = 1;
            for (CycleRecordCircleBean itemBean : dataList) {

                if (itemBean == null) {
                    continue;
                }

                // 写入一个标签的开始
                serializer.startTag(null, "CircleData");
                // 写入标签属性，两个引号内前面的是属性名，后面的是属性值
                serializer.attribute(null, "id", String.valueOf(index++));
                // 写入内容，下面的start标签和end标签之间的内容就是写入的内容

                setSerializerData(serializer, "serialNo", String.valueOf(itemBean.getSerialNo()));
                // The timestamp is stored as six separate elements, year through second, and each
                // one is matched by its own branch in paraserCircleBeans. No value here is
                // null-checked, unlike the optional fields in serialize.
                setSerializerData(serializer, "year", String.valueOf(itemBean.getYear()));
                setSerializerData(serializer, "month", String.valueOf(itemBean.getMonth()));
                setSerializerData(serializer, "day", String.valueOf(itemBean.getDay()));
                setSerializerData(serializer, "hour", String.valueOf(itemBean.getHour()));
                setSerializerData(serializer, "minute", String.valueOf(itemBean.getMinute()));
                setSerializerData(serializer, "second", String.valueOf(itemBean.getSecond()));
                setSerializerData(serializer, "tripDist", String.valueOf(itemBean.getTripDist()));
                setSerializerData(serializer, "tripTime", String.valueOf(itemBean.getTripTime()));
                setSerializerData(serializer, "avgSpeed", String.valueOf(itemBean.getAvgSpeed()));
                setSerializerData(serializer, "maxSpeed", String.valueOf(itemBean.getMaxSpeed()));
                setSerializerData(serializer, "calorie", String.valueOf(itemBean.getCalorie()));

                // 写入标签结束符，与上面的开始标签对应
                serializer.endTag(null, "CircleData");

            }
            // 写入根标签的结束符
            serializer.endTag(null, "RecordCircleData");
            // 写入结束标签，表示XML这个文件写入完毕
            serializer.endDocument();


        } catch (IOException e) {
            // Only logged; a partly written file is left at the path.
            e.printStackTrace();
            LogUtil.e("-----保存错误--" + e.getMessage());
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e("-----关闭保存错误--" + e.getMessage());
            }
        }
        return null;
    }

}
