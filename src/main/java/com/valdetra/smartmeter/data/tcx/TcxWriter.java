/*
 * Builds a TCX training document in memory with the DOM API and serializes it to one file. The
 * constructor only records the target path. writeData then creates the root with its namespace
 * attributes and a single Biking Activity holding one Lap. Each track segment becomes a Track
 * element and each point a Trackpoint, in list order. The finished document is written with
 * indentation, first to standard output and then to the file, and point times are formatted in UTC
 * through the shared sdf2.
 */
package com.valdetra.smartmeter.data.tcx;

import android.content.Context;

import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.data.gpx.bean.Track;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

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

public class TcxWriter {
    /**
     * Used to resolve the string resource for the Activity Name.
     */
    protected Context context;
    /**
     * Output target, set once in the constructor; writeData replaces its contents.
     */
    private final File gpxFile;
    /**
     * Each name/value pair below becomes an attribute on the root element; the ns3 prefix is the
     * one the TPX extension elements use.
     */
    private static final String TCX_Xmlns_xsi = "xmlns:xsi";
    private static final String TCX_Xmlns_xsi_Value = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String TCX_Xmlns_ns5 = "xmlns:ns5";
    private static final String TCX_Xmlns_ns5_Value = "http://www.garmin.com/xmlschemas/ActivityGoals/v1";
    private static final String TCX_Xmlns_ns3 = "xmlns:ns3";
    private static final String TCX_Xmlns_ns3_Value = "http://www.garmin.com/xmlschemas/ActivityExtension/v2";
    private static final String TCX_Xmlns_ns2 = "xmlns:ns2";
    private static final String TCX_Xmlns_ns2_Value = "http://www.garmin.com/xmlschemas/UserProfile/v2";
    private static final String TCX_Xmlns_ns = "xmlns:ns";
    private static final String TCX_Xmlns_ns_Value = "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2";
    private static final String TCX_SchemaLocation = "schemaLocation";
    private static final String TCX_SchemaLocation_Value = "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd";
    /**
     * Element names used in the Activity; Time, Name, Id and the Position children are written as
     * literals in writeData instead.
     */
    private static final String Activities = "Activities";
    private static final String Activity = "Activity";
    private static final String ActLap = "Lap";
    private static final String Lap_TotalTimeSeconds = "TotalTimeSeconds";
    private static final String Lap_DistanceMeters = "DistanceMeters";
    private static final String Lap_Intensity = "Intensity";
    private static final String ActTrack = "Track";
    private static final String ActTrackpoint = "Trackpoint";
    private static final String ActPosition = "Position";

    /**
     * Shared and not thread-safe. Its time zone is set to UTC below, matching the literal 'Z'.
     */
    private static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static {
        sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Creates a TcxWriter for the given file.
     *
     * @param path    the file full path to write to.
     * @param context Context
     */
    public TcxWriter(String path, Context context) {
        this.context = context;
        this.gpxFile = new File(path);

        // A path that does not exist yet passes, since isDirectory is false for it; only an
        // existing directory is rejected, as an unchecked exception.
        if (this.gpxFile.isDirectory()) {
            throw new RuntimeException("The given file is a directory.");
        }
    }
    /**
     * Returns true once both serializations finish and false on a parser setup or transform
     * failure. currentTime is written verbatim as the Activity Id, so the caller must pass it
     * already formatted.
     */
    public boolean writeData(Track track, String currentTime,int startId) {
        // 获取docuemnt对象
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            // 创建根元素
            Element root = document.createElement("TrainingCenterDatabase");
            // These are plain attributes on an element created without a namespace, so the
            // serializer writes them as given; the default xmlns places unprefixed elements in the
            // TCX namespace.
            root.setAttribute("xmlns", TCX_Xmlns_ns_Value);
            root.setAttribute(TCX_SchemaLocation, TCX_SchemaLocation_Value);
            root.setAttribute(TCX_Xmlns_ns5, TCX_Xmlns_ns5_Value);
            root.setAttribute(TCX_Xmlns_ns3, TCX_Xmlns_ns3_Value);
            root.setAttribute(TCX_Xmlns_ns2, TCX_Xmlns_ns2_Value);
            root.setAttribute(TCX_Xmlns_ns, TCX_Xmlns_ns_Value);
            root.setAttribute(TCX_Xmlns_xsi, TCX_Xmlns_xsi_Value);
            document.appendChild(root);
            Element activities = document.createElement(Activities);
            root.appendChild(activities);
            Element act = document.createElement(Activity);
            // Sport is the same fixed value for every document this writer produces.
            act.setAttribute("Sport", "Biking");
            activities.appendChild(act);

            Element name = document.createElement("Name");
            // The Name text comes from a string resource, so it follows the device language.
            name.setTextContent(context.getString(R.string.driving_route));
            act.appendChild(name);

            Element id = document.createElement("Id");
            id.setTextContent(currentTime);
            act.appendChild(id);

            Element lap = document.createElement(ActLap);
            act.appendChild(lap);

            Element lapTimeSeconds = document.createElement(Lap_TotalTimeSeconds);
            // Lap totals are the literal 0 rather than sums over the points.
            lapTimeSeconds.setTextContent("0");
            lap.appendChild(lapTimeSeconds);

            Element lap_DistanceMeters = document.createElement(Lap_DistanceMeters);
            lap_DistanceMeters.setTextContent("0");
            lap.appendChild(lap_DistanceMeters);

            Element lap_Intensity = document.createElement(Lap_Intensity);
            lap_Intensity.setTextContent("Active");
            lap.appendChild(lap_Intensity);

            // Segments and points keep their list order; an empty segment still yields an empty
            // Track element.
            track.getSegments().forEach(trackSegment -> {
                Element actTrack = document.createElement(ActTrack);
                lap.appendChild(actTrack);
                trackSegment.getPoints().forEach(trackPoint -> {
                    Element actTrackpoint = document.createElement(ActTrackpoint);
                    // Time and AltitudeMeters are left out when null, so a Trackpoint may hold
                    // only Position and Extensions.
                    if (trackPoint.getTime() != null) {
                        Element actTime = document.createElement("Time");
                        actTime.setTextContent(sdf2.format(trackPoint.getTime()));
                        actTrackpoint.appendChild(actTime);
                    }
                    if (trackPoint.getElevation() != null) {
                        Element actElevation = document.createElement("AltitudeMeters");
                        // Locale.ROOT keeps a dot as decimal separator on any device language,
                        // e.g. 12.34 becomes "12.3".
                        actElevation.setTextContent(String.format(Locale.ROOT,"%.1f",trackPoint.getElevation()));
                        actTrackpoint.appendChild(actElevation);
                    }
                    if (trackPoint.getElevation() != null) {
                        Element actDistanceMeters= document.createElement("DistanceMeters");
                        actDistanceMeters.setTextContent(String.format(Locale.ROOT,"%.1f",trackPoint.getMileage()));
                        actTrackpoint.appendChild(actDistanceMeters);
                    }


                    Element actPosition = document.createElement(ActPosition);
                    Element actLatitudeDegrees = document.createElement("LatitudeDegrees");
                    // Seven decimals, e.g. 48.1 becomes "48.1000000"; latitude is appended before
                    // longitude.
                    actLatitudeDegrees.setTextContent(String.format(Locale.ROOT, "%.7f", (trackPoint.getLatitude())));
                    Element actLongitudeDegrees = document.createElement("LongitudeDegrees");
                    actLongitudeDegrees.setTextContent(String.format(Locale.ROOT, "%.7f", (trackPoint.getLongitude())));
                    actPosition.appendChild(actLatitudeDegrees);
                    actPosition.appendChild(actLongitudeDegrees);
                    actTrackpoint.appendChild(actPosition);



                    // These elements are appended in the Trackpoint Extensions TPX block, after
                    // Position.
                    Element actExtensions = document.createElement("Extensions");
                    // The ns3 prefix is part of the element name; it binds to the extension
                    // namespace through the xmlns:ns3 attribute on the root when the file is
                    // parsed.
                    Element actTpx = document.createElement("ns3:TPX");
                    actExtensions.appendChild(actTpx);
                    actTrackpoint.appendChild(actExtensions);
                    Element actRunCadence = document.createElement("ns3:RunCadence");
                    // Cadence and power are written for every point, unlike Time and
                    // AltitudeMeters.
                    actRunCadence.setTextContent(String.valueOf((trackPoint.getCadence())));
                    actTpx.appendChild(actRunCadence);


                    Element actWatts = document.createElement("ns3:Watts");
                    actWatts.setTextContent(String.valueOf((trackPoint.getPower())));
                    actTpx.appendChild(actWatts);


                    // Children were appended in output order, so Position precedes Extensions in
                    // each Trackpoint.
                    actTrack.appendChild(actTrackpoint);
                });
            });


            TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();

                // 设置缩进和换行符
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                // Key giving two spaces per indent level; INDENT alone does not set the width.
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

                // 将 Document 对象转换为 XML
                DOMSource source = new DOMSource(document);
                StreamResult result1 = new StreamResult(System.out);
                StreamResult result2 = new StreamResult(gpxFile);
                // The same source is serialized twice; if writing to standard output throws, the
                // file is never written and false is returned.
                transformer.transform(source, result1);
                transformer.transform(source, result2);

            } catch (TransformerException | ParserConfigurationException e) {
                e.printStackTrace();
                return false;
            }
        return true;
    }
}
