/*
 * Checks that GpxWriter and GpxReader round-trip track points, and that TcxWriter writes cadence
 * and power. The GPX test writes two points under a zone away from UTC, reads them back, and
 * compares position, elevation, time, heart rate field and power. It restores the default zone in
 * a finally block, so other tests keep their zone.
 */
package com.valdetra.smartmeter.data.gpx

import com.valdetra.smartmeter.data.gpx.bean.Track
import com.valdetra.smartmeter.data.gpx.bean.TrackPoint
import com.valdetra.smartmeter.data.gpx.bean.TrackSegment
import com.valdetra.smartmeter.data.tcx.TcxWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class GpxWriterReaderTest {

    @Test
    fun pointsWrittenAsGpxReadBackTheSame() {
        val zone = TimeZone.getDefault()
        // A zone away from UTC, so a local time stamped 'Z' would read back shifted.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        try {
            // The two points are 90 000 ms apart, and the second one carries zeros in its last
            // three fields.
            val points = arrayListOf(
                TrackPoint(31.2304567, 121.4737012, 12.5, Date(1714557600000), "", 25, 120, 80, 150),
                TrackPoint(31.2310001, 121.4741234, 15.0, Date(1714557690000), "", 25, 0, 0, 0)
            )
            val track = Track().apply { addTrackSegment(TrackSegment().apply { this.points = points }) }
            val file = File.createTempFile("ride", ".gpx")
            GpxWriter(file.path, RuntimeEnvironment.getApplication()).writeData(track, "ride", 25)

            // single() also fails if the reader splits the points into more than one segment.
            val read = GpxReader(file.path).readData()!!.segments.single().points
            assertEquals(points.size, read.size)
            for ((a, b) in points.zip(read)) {
                // A tolerance of 1e-7 degrees means all seven decimals written here must survive
                // the round trip.
                assertEquals(a.latitude, b.latitude, 1e-7)
                assertEquals(a.longitude, b.longitude, 1e-7)
                assertEquals(a.elevation!!, b.elevation!!, 0.01)
                // Dates are compared exactly, so a time zone shift or lost milliseconds would fail
                // here.
                assertEquals(a.time, b.time)
                assertEquals(a.hrm, b.hrm)
                assertEquals(a.power, b.power)
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun tcxExportWritesEachPointsPowerAsItsWatts() {
        val point = TrackPoint(31.2304567, 121.4737012, 12.5, Date(1714557600000), "", 25, 120, 80, 150)
        val track = Track().apply { addTrackSegment(TrackSegment().apply { points = arrayListOf(point) }) }
        val file = File.createTempFile("ride", ".tcx")
        // The third argument is the name slot, which for TCX is given a timestamp string.
        TcxWriter(file.path, RuntimeEnvironment.getApplication()).writeData(track, "2024-05-01T10:00:00Z", 0)

        val text = file.readText()
        // The tags are matched as literal text, including the ns3 prefix.
        assertTrue(text.contains("<ns3:RunCadence>80</ns3:RunCadence>"))
        assertTrue(text.contains("<ns3:Watts>150</ns3:Watts>"))
    }
}
