/*
 * Streams a GPX file through an XmlPullParser in one pass. The fields of the current trkpt are
 * kept in local variables and become a TrackPoint at its end tag. Names are compared after
 * dropping any prefix, so "gpxtpx:hr" and "hr" match alike. Readings that do not parse become null
 * or 0 instead of failing the read, but a missing or malformed lat or lon makes readData return
 * null. Only the path is held, so an instance can be read again.
 */
package com.valdetra.smartmeter.data.gpx;

import android.util.Xml;

import com.valdetra.smartmeter.data.gpx.bean.Track;
import com.valdetra.smartmeter.data.gpx.bean.TrackPoint;
import com.valdetra.smartmeter.data.gpx.bean.TrackSegment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the trk/trkseg/trkpt points of a GPX file: lat/lon, ele, time and the heart rate,
 * cadence, power and temperature extensions (hr, cad, power, atemp under any prefix).
 */
public class GpxReader {

    /** "2024-05-01T10:00:00", optional fraction, then 'Z', an offset or nothing (taken as UTC). */
    private static final Pattern TIME_PATTERN =
            Pattern.compile("(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d)(\\.\\d+)?(Z|[+-]\\d\\d:?\\d\\d)?");

    private final String path;

    public GpxReader(String path) {
        this.path = path;
    }

    /**
     * Returns the track, with one segment per trkseg; null when the file cannot be read or is not
     * XML.
     */
    public Track readData() {
        // A null path gives null, the same as a file that cannot be read.
        if (path == null)
            return null;
        Track track = new Track();
        TrackSegment segment = null;
        Double ele = null;
        Date time = null;
        String dateTime = null;
        double lat = 0, lon = 0;
        int temp = 0, hrm = 0, cad = 0, power = 0;
        boolean inPoint = false;
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            XmlPullParser parser = Xml.newPullParser();
            // Prefixes stay part of the names: files written by GpxWriter use the gpxtpx prefix
            // without declaring it.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(is, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Worked out for every event; text and other nameless events give null, which
                // localName passes through.
                String name = localName(parser.getName());
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("trkseg".equals(name)) {
                            segment = new TrackSegment();
                            track.addTrackSegment(segment);
                        } else if ("trkpt".equals(name) && segment != null) {
                            inPoint = true;
                            lat = Double.parseDouble(parser.getAttributeValue(null, "lat"));
                            lon = Double.parseDouble(parser.getAttributeValue(null, "lon"));
                            // Cleared for each point, so a point without ele, time or extensions
                            // gets null or 0, not the previous point's values.
                            ele = null;
                            time = null;
                            dateTime = null;
                            temp = hrm = cad = power = 0;
                        } else if (inPoint && "ele".equals(name)) {
                            // nextText reads the element's text and moves to its end tag, so the
                            // END_TAG case never sees ele or time.
                            ele = toDouble(parser.nextText());
                        } else if (inPoint && "time".equals(name)) {
                            dateTime = parser.nextText().trim();
                            // Example: "2024-05-01T12:00:00+02:00" gives 10:00 UTC; text parseTime
                            // cannot read keeps dateTime but leaves time null.
                            time = parseTime(dateTime);
                        } else if (inPoint && "atemp".equals(name)) {
                            // Readings are rounded to whole numbers: "71.6" gives 72, and text
                            // that is not a number gives 0.
                            temp = toInt(parser.nextText());
                        } else if (inPoint && "hr".equals(name)) {
                            hrm = toInt(parser.nextText());
                        } else if (inPoint && "cad".equals(name)) {
                            cad = toInt(parser.nextText());
                        } else if (inPoint && "power".equals(name)) {
                            power = toInt(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // inPoint guards the add, so a closing trkpt whose start was skipped adds
                        // nothing and never touches a null segment.
                        if ("trkpt".equals(name) && inPoint) {
                            inPoint = false;
                            segment.getPoints().add(new TrackPoint(lat, lon, ele, time, dateTime, temp, hrm, cad, power));
                        } else if ("trkseg".equals(name)) {
                            // Points after this tag and before the next trkseg are skipped.
                            segment = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return track;
    }

    private static String localName(String name) {
        // Example: "gpxtpx:hr" gives "hr"; a name without a colon gets -1 from indexOf and is
        // returned whole.
        return name == null ? null : name.substring(name.indexOf(':') + 1);
    }

    /** The instant of an ISO 8601 time; null when the text is not one. */
    private static Date parseTime(String text) {
        Matcher m = TIME_PATTERN.matcher(text);
        if (!m.matches())
            return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // "Z" or no zone becomes "+0000", and "+05:30" becomes "+0530", the form the Z pattern
        // letter reads.
        String zone = m.group(3) == null || "Z".equals(m.group(3)) ? "+0000" : m.group(3).replace(":", "");
        try {
            // The fraction is left out here because the format has no field for it, and is added
            // below.
            long millis = format.parse(m.group(1) + zone).getTime();
            // The fraction becomes milliseconds by padding or cutting it to three digits: ".5"
            // gives "500" and ".123456" gives "123".
            if (m.group(2) != null)
                millis += Long.parseLong((m.group(2).substring(1) + "00").substring(0, 3));
            return new Date(millis);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Double toDouble(String text) {
        try {
            // Empty or non-numeric text gives null, and each caller picks its own default.
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int toInt(String text) {
        Double value = toDouble(text);
        // Math.round on a double returns long, hence the cast; halves round up, so 2.5 gives 3 and
        // -2.5 gives -2.
        return value == null ? 0 : (int) Math.round(value);
    }
}
