/*
 * Reads and writes one track segment as XML: a TrackPointData root with Mileage, Title and Content
 * children followed by Point elements, each holding an id attribute and latitude, longitude,
 * elevation and dateTime children. paraser streams the file with an XmlPullParser into a
 * TrackSegment and its point list. serialize writes a segment back with an XmlSerializer and
 * deletes the output file if writing does not finish.
 */
package com.valdetra.smartmeter.data.parser;

import android.util.Xml;

import com.valdetra.smartmeter.data.gpx.bean.TrackPoint;
import com.valdetra.smartmeter.data.gpx.bean.TrackSegment;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * XML 解析XmlPullParser
 *
 */
public class PullTrackPointParser implements TrackPointParser {

	/**
	 * Holds the instance handed out by getInstance, created on the first call and reused
	 * afterwards.
	 */
	static PullTrackPointParser mPullTrackPointParser;

	public static PullTrackPointParser getInstance() {
		if (mPullTrackPointParser == null)
			mPullTrackPointParser = new PullTrackPointParser();
		return mPullTrackPointParser;
	}

	/**
	 * Returns a new segment rather than null. Header tags set its mileage, title and content; each
	 * Point start tag creates a point with its id, the coordinate tags fill it, and the Point end
	 * tag adds it to the list. After an IO or XML error the error is logged and the points read so
	 * far are kept. The stream is closed in all cases.
	 */
	@Override
	public TrackSegment paraser(InputStream is) {

		TrackSegment trackSegment = new TrackSegment();
		ArrayList<TrackPoint> list = null;
		TrackPoint trackPoint = null;
		try {
	
			// 得到pull解析器
			XmlPullParser parser = Xml.newPullParser();

			parser.setInput(is, "UTF-8");
			// 得到事件类型
			int eventType = parser.getEventType();
		
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<TrackPoint>();
					break;
				case XmlPullParser.START_TAG:
					if (name.equals("Mileage")) {
						trackSegment.setMileage(StringUtils.stringToDouble(parser
								.nextText()));
					}else if(name.equals("Title")){
						trackSegment.setTitle(parser.nextText());
					}else if(name.equals("Content")){
						trackSegment.setContent(parser.nextText());
					}else if (name.equals("Point")) {
						trackPoint = new TrackPoint();
						// Integer.parseInt throws NumberFormatException when the id attribute is
						// absent or not a number, and that exception is not caught here.
						trackPoint
								.setId(Integer.parseInt(parser.getAttributeValue("", "id")));
					} else if ("latitude".equals(name)) {// 纬度
						trackPoint.setLatitude(StringUtils.stringToDouble(parser
								.nextText()));
					} else if ("longitude".equals(name)) {// 经度
						trackPoint.setLongitude(StringUtils.stringToDouble(parser
								.nextText()));
					} else if ("elevation".equals(name)) {// 高程
						trackPoint.setElevation(StringUtils.stringToDouble(parser
								.nextText()));
					} else if ("dateTime".equals(name)) {// 时间
						trackPoint.setDateTime(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Point".equals(name)) {
						if(list!=null)
							list.add(trackPoint);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e("-----读取错误Error--" + e.getMessage());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			LogUtil.e("-----读取错误 XML错误--" + e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		trackSegment.setPoints(list);
		return trackSegment;
	}


	/**
	 * Returns null for a null segment, a null or empty point list or an empty filename. Points are
	 * renumbered from 1 in list order, so stored ids are not kept: points read with ids 4 and 9
	 * are written as 1 and 2, and a null point is skipped without using a number.
	 */
	@Override
	public String serialize(TrackSegment trackSegment, String filename) {
		if (trackSegment == null ||trackSegment.getPoints()==null || trackSegment.getPoints().isEmpty()|| StringUtils.isEmpty(filename))
			return null;

		FileOutputStream fos = null;
		boolean saved = false;
		try {
			fos = new FileOutputStream(filename);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fos, "utf-8");
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "TrackPointData");
			setSerializerData(serializer, "Mileage", String.valueOf(trackSegment.getMileage()));
			setSerializerData(serializer, "Title",trackSegment.getTitle());
			setSerializerData(serializer, "Content",trackSegment.getContent());
			
			int id = 1;
			for (TrackPoint trackPoint : trackSegment.getPoints()) {
				if (trackPoint == null)
					continue;
				serializer.startTag(null, "Point");
				serializer.attribute(null, "id", String.valueOf(id));
				setSerializerData(serializer, "latitude", String.valueOf(trackPoint.getLatitude()));
				setSerializerData(serializer, "longitude", String.valueOf(trackPoint.getLongitude()));
				setSerializerData(serializer, "elevation", String.valueOf(trackPoint.getElevation()));
				setSerializerData(serializer, "dateTime", String.valueOf(trackPoint.getDateTime()));
				serializer.endTag(null, "Point");
				id++;
			}
			serializer.endTag(null, "TrackPointData");
			serializer.endDocument();
			saved = true;

		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e("-----保存错误--" + e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.e("-----关闭保存错误--" + e.getMessage());
				}
			}
			// saved becomes true only after endDocument, so any failure leaves it false, including
			// an unchecked exception passing through. In that case the partly written file is
			// removed after the stream is closed.
			if (!saved) {
				new File(filename).delete();
			}
		}
		// Returns the file name when the file was written, or null when saving failed.
		return saved ? filename : null;
	}
	
	private void setSerializerData(XmlSerializer serializer,String value ,String data) throws IOException{
		String str = StringUtils.isEmpty(data)?"":data;
		serializer.startTag(null, value);
		serializer.text(str);
		serializer.endTag(null, value);
	}
}
