/*
 * Tests the meter's ride sync and command framing. The helpers build hex frames the way the meter
 * sends them. sync resets process-wide state, feeds the hex in notification-sized chunks to
 * ParserRecordCmdFromSifit and records its callbacks through a proxy. It then polls the main
 * looper until the parser reports the saved file. The tests read back the database summary, the
 * sample file and the lap file, check that two quick saves stay apart, and compare built commands
 * with expected hex.
 */
package com.valdetra.smartmeter.protocol.socket

import android.os.Looper
import com.valdetra.smartmeter.data.impl.OnReceiverBleDataImpl
import com.valdetra.smartmeter.helper.SqlHelper
import com.valdetra.smartmeter.helper.SqlReadRecordUtil
import com.valdetra.smartmeter.protocol.BleWriteProtocolUtil
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean
import com.valdetra.smartmeter.protocol.parser.PullRecordDataParser
import com.valdetra.smartmeter.utils.DataSaveXmlUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.FileInputStream
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class SyncProtocolTest {

    /** A meter frame: 05 00, LEN (2, little-endian), TYPE, LEN (1), content. */
    private fun frame(cmd: Int, vararg content: Int): String {
        // The two-byte length counts the TYPE and one-byte LEN fields plus the content, so it is
        // content.size + 2.
        val n = content.size + 2
        // Every value is masked to one byte and written as two lowercase hex digits, so each byte
        // takes two characters.
        return (intArrayOf(5, 0, n and 0xFF, n shr 8, cmd, content.size) + content).joinToString("") { "%02x".format(it and 0xFF) }
    }
    /**
     * Big-endian 16 bits: be16(3723) gives 0e 8b.
     */
    private fun be16(v: Int) = intArrayOf(v shr 8 and 0xFF, v and 0xFF)
    /**
     * Little-endian 32 bits. ushr keeps the top byte within 0..255 when the sign bit is set, so
     * Int.MIN_VALUE or 127600 gives 70 f2 01 80.
     */
    private fun le32(v: Int) = intArrayOf(v and 0xFF, v shr 8 and 0xFF, v shr 16 and 0xFF, v ushr 24)

    /** One 0x6E sample: speed 25.3, cadence 85, HR 130, altitude -12, slope -3, 51.5072 / -0.1276, power 180. */
    private fun sample(seconds: Int, km10: Int) = be16(253) + intArrayOf(85, 130) + be16(0x8000 or 12) +
        be16(3) + be16(1) + be16(10) + intArrayOf(0x83) + be16(km10) + be16(seconds) +
        le32(51507200) + le32(Int.MIN_VALUE or 127600) + be16(180)

    /** A 0x42 ride summary: 2024-05-01 08:30, 12.3 km, 3723 s, 321 kcal, avg 19.8, max 41.5,
     *  climb 120, descent 118, the temperature byte, 3 samples, auto load at 100 %, outdoor. */
    private fun summary(temperature: Int) = frame(0x42, *(be16(2024) + intArrayOf(5, 1, 8, 30) + be16(123) + be16(3723) +
        be16(321) + be16(198) + be16(415) + be16(120) + be16(118) + intArrayOf(temperature) + be16(3) + intArrayOf(1, 100, 0)))
    // serial 1, three samples and a record with time 0 that is dropped
    private val samples = frame(0x43, *(be16(1) + sample(15, 1) + sample(30, 2) + sample(45, 3) + sample(0, 0)))
    /**
     * Content 00 b0 gives a length of 4, so the hex is 05000400510200b0.
     */
    private val end = frame(0x51, 0x00, 0xB0)

    /**
     * Set from the second argument of onLoadDataStartInfo. It stays −1 until the parser reports a
     * start.
     */
    private var doType = -1

    /** Feeds the meter's notifications to the parser as the app does; the saved record file's path. */
    private fun sync(notifications: List<String>): String? {
        // The database helper and the parser's buffer are kept for the process; each test starts afresh.
        ReflectionHelpers.setStaticField(SqlHelper::class.java, "mHelper", null)
        // The buffer is static and joins hex across parserComd calls. A half frame left by an
        // earlier test would otherwise be prefixed to this test's first frame.
        ReflectionHelpers.setStaticField(ParserRecordCmdFromSifit::class.java, "mStringBuffer", StringBuffer())
        var savedPath: String? = null
        var finished = false
        val parser = ParserRecordCmdFromSifit(RuntimeEnvironment.getApplication())
        // A dynamic proxy implements the callback interface with one handler. Only the two methods
        // matched by name are recorded, and every call returns null.
        parser.setOnReceiverBleDataHandler(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OnReceiverBleDataImpl::class.java)) { _, m, args ->
            if (m.name == "onLoadDataStartInfo") doType = args[1] as Int
            if (m.name == "onLoadDataFinish") { savedPath = args[0] as String?; finished = true }
            null
        } as OnReceiverBleDataImpl)
        // Each string is one notification's hex, fed in order. 40 characters make 20 bytes.
        notifications.forEach { parser.parserComd(it) }
        val deadline = System.currentTimeMillis() + 5000
        // Waits up to 5 s, idling the main looper between 20 ms sleeps so that work posted there
        // can finish.
        while (!finished && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Null if the parser did not finish within the deadline.
        return savedPath
    }

    @Test
    fun summarySamplesLapAndEndFrameBecomeTheSavedRide() {
        val context = RuntimeEnvironment.getApplication()
        // The lap fields are read back at the end: hour 9, distance 50 tenths = 5.0, and time 900
        // s.
        val lap = frame(0x72, *(be16(1) + be16(2024) + intArrayOf(5, 1, 9, 0, 5) + be16(50) + be16(900) +
            be16(200) + be16(355) + be16(150)))
        // fed in 20-byte notifications, as on a link at the default MTU; 125 on the wire is 25 °C
        val savedPath = sync((summary(125) + samples + lap + end).chunked(40))

        assertEquals(1, doType)
        val ride = SqlReadRecordUtil.requestAllSqlData(context).single()
        assertEquals("2024-05-01 08:30", ride.dateTime)
        // 123 tenths on the wire is 12.3 km, and the maximum speed of 415 tenths is 41.5.
        assertEquals(12.3f, ride.totalDrivingMileage!!, 0.001f)
        assertEquals(3723, ride.totalDrivingTime)
        assertEquals(41.5f, ride.fastestSpeed, 0.001f)
        assertEquals(25, ride.temperature)
        // The path in the finish callback is the one stored in the ride's database row.
        assertEquals(savedPath, ride.filePath)

        val records = PullRecordDataParser.getInstance().paraser(FileInputStream(savedPath))
        // Three records come back, in the order they were sent.
        assertEquals(listOf(1, 2, 3), records.map { it.serialNo })
        assertEquals(listOf(15, 30, 45), records.map { it.drivingTime })
        val r = records[0]
        assertEquals(25.3f, r.speed!!, 0.001f)
        assertEquals(-12, r.altitude)
        assertEquals(-3, r.slope)
        assertEquals(180, r.power)
        assertEquals(51.5072, r.latitude, 1e-6)
        // Longitude 127600 millionths with its top bit set reads as −0.1276.
        assertEquals(-0.1276, r.longitude, 1e-6)

        val laps = PullRecordDataParser.getInstance()
            .paraserCircleBeans(FileInputStream(DataSaveXmlUtil.changeCircleRecordFilePath(savedPath)))
        assertEquals(9, laps.single().hour)
        assertEquals(5.0f, laps.single().tripDist, 0.001f)
        assertEquals(900, laps.single().tripTime)
    }

    @Test
    fun aRideBelowZeroWithAStrayByteBeforeItsEndFrameIsSaved() {
        // the end frame comes last, in one notification after a stray byte; 90 on the wire is -10 °C
        sync((summary(90) + samples).chunked(40) + ("ab" + end))
        // A saved row shows that the stray byte did not stop the end frame from being recognised.
        assertEquals(-10, SqlReadRecordUtil.requestAllSqlData(RuntimeEnvironment.getApplication()).single().temperature)
    }

    @Test
    fun ridesSavedWithinOneSecondKeepTheirOwnSamples() {
        val context = RuntimeEnvironment.getApplication()
        // Each ride holds one record with serial 1. The two rides differ only in driving time.
        fun ride(seconds: Int) = arrayListOf(CycleRecordBean().apply { serialNo = 1; drivingTime = seconds })
        val first = DataSaveXmlUtil.saveFile(context, ride(15), null)
        val second = DataSaveXmlUtil.saveFile(context, ride(30), null)
        // Two saves in quick succession must get different paths, or the second would overwrite
        // the first ride's samples.
        assertNotEquals(first, second)
        assertEquals(15, PullRecordDataParser.getInstance().paraser(FileInputStream(first)).single().drivingTime)
        assertEquals(30, PullRecordDataParser.getInstance().paraser(FileInputStream(second)).single().drivingTime)
    }

    @Test
    fun commandsAreFramedAsTheMeterReadsThem() {
        // Wraps a command in the 0500 header and returns its packets. single() requires each of
        // these commands to fit in one packet.
        fun framed(cmd: String) = BleWriteProtocolUtil.rebuildWriteComToSifit("0500", cmd).single().lowercase()
        // An outgoing frame is 05 00, a big-endian two-byte length, the type, a two-byte content
        // length, then the content. For result 1 the length is 1 + 2 + 1 = 4.
        assertEquals("0500000491000101", framed(WriteCmdToSifliUtil.buildPairingCodeResultCmd(1)))
        // the code's ASCII digits, last digit first
        assertEquals("05000007900004" + "34333231", framed(WriteCmdToSifliUtil.buildPairingCodeCmd(1234)))
        assertEquals("0500000499000101", framed(WriteCmdToSifliUtil.buildSendReceiveReturnResult(1)))
        assertEquals("050000059b0002000f", framed(WriteCmdToSifliUtil.buildRequestResponeCmd()))
        // name notice: type 03, then the UTF-8 text
        assertEquals("050000069a0003034c69", framed(WriteCmdToSifliUtil.buildNickNameCmd(3, "Li")))
        // route point: longitude 11.5 (0x00AF79E0, under 16.78° and so three bytes wide) still
        // takes four bytes, low byte first, before latitude 48.25, direction, speed and time
        assertEquals("9800160001" + "e079af00" + "903ce002" + "005a007b07e80501081e00ff",
            WriteCmdToSifliUtil.buildSendLatLngCmd(1, 48.25, 11.5, 90, 12.3f, 2024, 5, 1, 8, 30, 0).lowercase())
    }
}
