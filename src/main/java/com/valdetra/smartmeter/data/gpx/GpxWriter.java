/*
 * Turns a Track of segments and points into a GPX 1.1 XML document and writes it to the file given
 * to the constructor. writeData builds a DOM tree: the root, then metadata and one trk, with a
 * trkseg per segment and a trkpt per point. Each trkpt carries its position, optional elevation
 * and time, and a TrackPointExtension block of sensor readings. The finished tree is serialized
 * twice, to standard output and to the file. The constructor only checks the path, so nothing is
 * written until writeData runs, and each call replaces the file's content with the new track.
 */
package com.valdetra.smartmeter.data.gpx;

import android.app.ProgressDialog;
import android.content.Context;

import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.data.gpx.bean.Track;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GpxWriter {

    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
    private static final String TAG_GPX = "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" "
            + "creator=\"OSMTracker for Android™ - https://github.com/labexp/osmtracker-android\" "
            + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
            + "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd \">";
    private String errorMsg = null;
    private static final String GPX_Attribute_Tab_creator = "creator";
    private static final String GPX_Attribute_Tab_xmlns2 = "xmlns:xsi";
    private static final String GPX_Attribute_Tab_version = "version";
    private static final String GPX_Attribute_Tab_xsi = "xsi:schemaLocation";
    private static final String GPX_Attribute_Tab_Xmlns = "xmlns";
    private static final String GPX_Attribute_Value_creator = "TrackLogger";
    private static final String GPX_Attribute_Value_xmlns2 = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String GPX_Attribute_Value_version = "1.1";
    private static final String GPX_Attribute_Value_xsi ="http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd";
    private static final String GPX_Attribute_Value_Xmlns = "http://www.topografix.com/GPX/1/1";
    private static final String GPX_Extensions = "extensions";
    private static final String GPX_Gpxtpx_TrackPointExtension = "gpxtpx:TrackPointExtension";
    private static final String GPX_Gpxtpx_Atemp = "gpxtpx:atemp";
    private static final String GPX_Gpxtpx_Hr = "gpxtpx:hr";
    private static final String GPX_Gpxtpx_Cal = "gpxtpx:calorie";
    private static final String GPX_Gpxtpx_Power = "gpxtpx:power";
    private static final String GPX_Gpxtpx_Cad = "gpxtpx:cad";
    private static final String CDATA_START = "<![CDATA["; // CDATA start tag
    private static final String CDATA_END = "]]>"; // CDATA end tag

    private static final Pattern FILENAME_CHARS_BLACKLIST_PATTERN = Pattern.compile("[ '\"/\\\\*?~@<>]");
    private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    static {
        // Runs once when the class loads, so every instance formats point times in UTC; without
        // it, the device's local time would be printed before the literal Z.
        sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Fixed at construction, so writeData always targets this file.
     */
    private final File gpxFile;

    /**
     * writeData needs this to resolve the localized route title, so it must not be null when
     * writeData runs.
     */
    protected Context context;
    protected ProgressDialog dialog;
    private SimpleDateFormat pointDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /**
     * Only an existing directory is rejected; a missing file or missing parent directory passes
     * this check.
     */
    public GpxWriter(String path, Context context) {
        this.context = context;
        gpxFile = new File(path);
        if (gpxFile.isDirectory())
            // Sanity check on given file
            throw new RuntimeException("The given file is a directory.");

    }

    /**
     * Returns true once both outputs are written, and false after a parser or transformer
     * exception, whose stack trace is printed. Other runtime exceptions, such as one from a null
     * track or context, propagate. Atemp is written unchanged into every point.
     */
    public boolean writeData(Track track, String name, int Atemp) {

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();

            // The gpxtpx prefix is declared as a plain xmlns:gpxtpx attribute because elements are
            // built with createElement, not createElementNS. The serializer writes the prefixed
            // names as given, and this declaration makes them resolve in the output file.
            Element root = document.createElement("gpx");
            root.setAttribute("creator", "TrackLogger");
            root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            root.setAttribute("version", "1.1");
            root.setAttribute("xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd");
            root.setAttribute("xmlns", "http://www.topografix.com/GPX/1/1");
            root.setAttribute("xmlns:gpxtpx", "http://www.garmin.com/xmlschemas/TrackPointExtension/v1");
            document.appendChild(root);

            Element metadata = document.createElement("metadata");
            root.appendChild(metadata);
            Element time = document.createElement("name");
            // The metadata name is the localized route title with the caller's name appended
            // directly, with no separator; the trk name below uses the title alone.
            time.setTextContent(context.getString(R.string.driving_route) + name);
            metadata.appendChild(time);

            Element trk = document.createElement("trk");
            root.appendChild(trk);
            Element time1 = document.createElement("name");
            time1.setTextContent(context.getString(R.string.driving_route));
            trk.appendChild(time1);

            track.getSegments().forEach(trkSeg -> {
                Element elementSeg = document.createElement("trkseg");
                trk.appendChild(elementSeg);
                trkSeg.getPoints().forEach(point -> {
                    Element elementPoint = document.createElement("trkpt");
                    // Locale.ROOT forces a dot as the decimal separator whatever the device
                    // locale, so 48.1234567 never becomes 48,1234567; seven decimals keep about
                    // centimetre precision.
                    elementPoint.setAttribute("lat", String.format(Locale.ROOT, "%.7f", point.getLatitude()));
                    elementPoint.setAttribute("lon", String.format(Locale.ROOT, "%.7f", point.getLongitude()));
                    // Elevation and time are optional and left out when null, so each element
                    // appears only for points that have that value.
                    if (point.getElevation() != null) {
                        Element ele = document.createElement("ele");
                        ele.setTextContent(String.format(Locale.ROOT, "%.1f", point.getElevation()));
                        elementPoint.appendChild(ele);
                    }

                    if (point.getTime() != null) {
                        Element ptt = document.createElement("time");
                        // sdf2 writes UTC, which its literal 'Z' says. A static
                        // SimpleDateFormat is not thread-safe if writeData is ever called from
                        // more than one thread.
                        ptt.setTextContent(sdf2.format(point.getTime()));
                        elementPoint.appendChild(ptt);
                    }

                    // Element order inside trkpt is ele, then time, then extensions, which is the
                    // sequence the GPX schema requires; appending extensions earlier would make
                    // the file invalid against it.
                    Element element_TrackPointExtension = document.createElement("extensions");
                    Element element_TrackPointExtension1 = document.createElement("gpxtpx:TrackPointExtension");
                    Element element_TrackPointExtension2 = document.createElement("gpxtpx:atemp");
                    element_TrackPointExtension2.setTextContent(String.valueOf(Atemp));
                    element_TrackPointExtension1.appendChild(element_TrackPointExtension2);
                    // Heart rate, cadence and power are written only when above zero, so a reading
                    // of 0 is treated like no reading and its element is omitted.
                    if (point.getHrm() > 0) {
                        Element element_TrackPointExtension3 = document.createElement("gpxtpx:hr");
                        element_TrackPointExtension3.setTextContent(String.valueOf(point.getHrm()));
                        element_TrackPointExtension1.appendChild(element_TrackPointExtension3);
                    }
                    if (point.getCadence() > 0) {
                        Element element_TrackPointExtension4 = document.createElement("gpxtpx:cad");
                        element_TrackPointExtension4.setTextContent(String.valueOf(point.getCadence()));
                        element_TrackPointExtension1.appendChild(element_TrackPointExtension4);
                    }
                    if (point.getPower() > 0) {
                        Element element_TrackPointExtension5 = document.createElement("gpxtpx:power");
                        element_TrackPointExtension5.setTextContent(String.valueOf(point.getPower()));
                        element_TrackPointExtension1.appendChild(element_TrackPointExtension5);
                    }
                    Element element_TrackPointExtension6 = document.createElement("gpxtpx:calorie");
                    // Every point gets the fixed text 100 here, whatever the point's own data.
                    element_TrackPointExtension6.setTextContent("100");
                    element_TrackPointExtension1.appendChild(element_TrackPointExtension6);

                    element_TrackPointExtension.appendChild(element_TrackPointExtension1);

                    elementPoint.appendChild(element_TrackPointExtension);

                    elementSeg.appendChild(elementPoint);
                });
            });

            //创建xml
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // INDENT only asks for line breaks; this property, which Apache-derived transformers
            // recognise, sets two spaces per nesting level.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            DOMSource domSource = new DOMSource(document);
            StreamResult result = new StreamResult(System.out);
            StreamResult result2 = new StreamResult(gpxFile);
            // The same tree is serialized first to standard output and then to the file; if the
            // first transform throws, the file is not written.
            transformer.transform(domSource, result);
            transformer.transform(domSource, result2);
            return true;
        } catch (TransformerException | ParserConfigurationException e) {
            // A failure is reported only through this printed stack trace and the false return;
            // nothing else records the cause.
            e.printStackTrace();
            return false;
        }
    }
}
