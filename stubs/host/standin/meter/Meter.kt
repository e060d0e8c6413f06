/*
 * A stand-in for the meter (the bicycle computer), a device these machines don't have. It plays the
 * meter on Robolectric's Bluetooth shadows: it advertises into the shadow LE scanner, serves the
 * meter's GATT services on the BluetoothGatt that the app opens, reads the app's frames from the
 * writes to the write characteristic, and answers with notifications in the framing the app's parser
 * reads (one frame per notification). It knows nothing of the app's classes; the app reaches it only
 * through android.bluetooth. Replies are posted to the main looper, so a test idles that looper.
 */
package standin.meter

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.time.LocalDateTime
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** The company id in the advertisement tells the app which meter it is. */
enum class Kind(val companyId: Int) { D321(0x0141), D322(0x0142), UPGRADE(0x014C) }

/** A ride the meter holds: its summary, per-second samples and laps. Speeds in km/h, distances in km. */
class Ride(
    val start: LocalDateTime, val distanceKm: Float, val seconds: Int, val kcal: Int,
    val avgSpeed: Float, val maxSpeed: Float, val climb: Int = 0, val descent: Int = 0,
    val temperature: Int = 20, val samples: List<Sample> = emptyList(), val laps: List<Lap> = emptyList(),
    val indoor: Boolean = false,
)

/** One sample; [seconds] is the riding time it was taken at, [distanceKm] the distance so far. */
class Sample(
    val seconds: Int, val speed: Float = 0f, val cadence: Int = 0, val heartRate: Int = 0, val power: Int = 0,
    val altitude: Int = 0, val lat: Double = 0.0, val lng: Double = 0.0, val distanceKm: Float = 0f,
    val climb: Int = 0, val descent: Int = 0, val kcal: Int = 0, val slope: Int = 0,
)

class Lap(val at: LocalDateTime, val distanceKm: Float, val seconds: Int, val avgSpeed: Float, val maxSpeed: Float, val kcal: Int)

/** A command the meter received: its outer header (0x0500 or 0x0600), type byte and content. */
class Command(val head: Int, val cmd: Int, val payload: ByteArray) {
    fun u8(i: Int) = payload[i].toInt() and 0xFF
    fun be16(i: Int) = u8(i) shl 8 or u8(i + 1)
    fun be32(i: Int) = be16(i) shl 16 or be16(i + 2)
    fun le32(i: Int) = u8(i) or (u8(i + 1) shl 8) or (u8(i + 2) shl 16) or (u8(i + 3) shl 24)
    fun text(from: Int = 0, to: Int = payload.size) = String(payload, from, to - from, Charsets.UTF_8)
    override fun toString() = "%02X ".format(cmd) + Meter.hex(payload)
}

class Meter(
    val mac: String = "C0:4D:32:31:00:01",
    var name: String = "BKV200",
    var kind: Kind = Kind.D321,
    /** The model text in the manufacturer data (the app picks the logo from it). */
    var model: String = "BKV200",
) {
    val rides = mutableListOf<Ride>()
    /** Rides already handed over (taken or refused by the app); auto sync skips them. */
    val synced = mutableSetOf<Ride>()
    val received = CopyOnWriteArrayList<Command>()
    /** Hex of every notification delivered to the app. */
    val sent = CopyOnWriteArrayList<String>()
    /** The pairing code on the meter's screen, from the app's 90. */
    @Volatile var shownCode: String? = null
    @Volatile var paired = false
    var battery = 80
        set(v) { field = v; batteryChar?.value = byteArrayOf(v.toByte()) }
    var wheelSize = 2096
    /** 53 answers to 9C 01: 1 unit, 2 platform, 3 hardware version, 4 date, 5 software version. */
    val hardware = mutableMapOf(1 to "BKV200", 2 to "SF32LB55", 3 to "1.0", 4 to "2024-05-01", 5 to "1.0.3")
    /** LEN of the 43 sample packets: 0x66, 0x6E (with power), 0x76 (with time-high), 0x1F (D322); 0 = by kind. */
    var sampleFormat = 0
    /** Push the rides not yet synced once paired and subscribed. */
    var autoSync = true
    /** Answer the D322 list request with 73 01 (busy). */
    var busy = false
    var routeAccepted = true
    /** MCU update: the image size the meter asks for (11/13) and packets per 13 request. */
    var mcuImageSize = 0
    var mcuBatch = 8
    /** Update 2.0: bytes per block the meter asks for in 61. */
    var ota2Block = 100
    /** Images received: OTA 1.0 (9E), MCU (1A), update 2.0 (B2). */
    val ota = Image(); val mcu = Image(); val ota2 = Image()
    val connected get() = gatt != null

    fun commands(cmd: Int) = received.filter { it.cmd == cmd }

    /** Switches the meter on: it advertises until the app connects, and again after the link drops. */
    fun advertise() { on = true; if (gatt == null) placeResult() }

    /** Switches the meter off: no advertising, and any link drops. */
    fun off() { on = false; removeResult(); main.post { dropLink() } }

    /** The meter drops the link (and advertises again). */
    fun disconnect() { main.post { dropLink() } }

    /** Restarts as [into], e.g. after B0 02 into Kind.UPGRADE. */
    fun reboot(into: Kind = kind) { main.post { kind = into; if (gatt != null) dropLink() else if (on) placeResult() } }

    /** A notice from the meter: 55 01 emergency, 55 02 asks the app to disconnect. */
    fun notice(type: Int, info: Int = 0) { send(0x55, bytes(type, info)) }

    /**
     * Sends one frame as one notification: head, LEN (2 bytes, little-endian), then TYPE, LEN (1
     * byte), content. Dropped unless the app is connected and has enabled notifications (CCC).
     */
    fun send(cmd: Int, content: ByteArray, head: Int = 0x0500) {
        // Every frame, whatever its length, goes to the app as one notification. Over a real BLE
        // link a notification carries at most the ATT MTU minus 3 bytes, which is 20 with the
        // default MTU of 23. A 53 answer to 9C 01, at 6 + 130 = 136 bytes, would therefore not fit
        // unless the MTU had been raised.
        val n = content.size + 2
        val frame = bytes(head shr 8, head and 0xFF, n and 0xFF, n shr 8, cmd, content.size) + content
        main.post {
            val g = gatt ?: return@post
            val c = notifyChar ?: return@post
            if (!notifying) return@post
            c.value = frame
            sent += hex(frame)
            relay.app?.onCharacteristicChanged(g, c, frame)
        }
    }

    /** Auto sync: offers each ride not yet synced with 42 (load type 1); curProgress reaches 100 on the last. */
    @Synchronized fun startSync() {
        queue = ArrayDeque(rides.filter { it !in synced }); queueTotal = queue.size; offerNext()
    }

    // ---- advertising ----

    private val main = Handler(Looper.getMainLooper())
    private var on = false
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()
    private val device get() = adapter.getRemoteDevice(mac)

    private fun scanners(): List<ShadowBluetoothLeScanner> {
        val manager = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)
        return listOfNotNull(adapter.bluetoothLeScanner, manager?.adapter?.bluetoothLeScanner).distinct()
            .map { Shadow.extract(it) }
    }

    /**
     * No length check is made, though a legacy BLE advertisement holds at most 31 bytes. The
     * defaults take 25: 3 for flags, 4 for the 16-bit UUID, 10 for manufacturer data with BKV200
     * and 8 for the name. A name and model more than 6 bytes longer in total still parse here but
     * would not fit a real advertising packet.
     */
    private fun advertisement(): ByteArray {
        val out = ByteArrayOutputStream()
        fun ad(type: Int, data: ByteArray) { out.write(data.size + 1); out.write(type); out.write(data) }
        ad(0x01, bytes(0x06))
        ad(0x03, bytes(0x73, 0x64))
        ad(0xFF, bytes(kind.companyId and 0xFF, kind.companyId shr 8) + model.toByteArray())
        ad(0x09, name.toByteArray())
        return out.toByteArray()
    }

    private fun placeResult() {
        removeResult()
        val dev = device
        val shadow = Shadow.extract<ShadowBluetoothDevice>(dev)
        shadow.setName(name)
        shadow.setGattConnectionInterceptor { g -> onConnect(g) }
        // Every result reports a fixed RSSI of -55 dBm, whereas a real scan reports a value that
        // varies from one advertisement to the next.
        val result = ScanResult(dev, ScanRecord.parseFromBytes(advertisement()), -55, SystemClock.elapsedRealtimeNanos())
        for (s in scanners()) {
            s.addScanResult(result)
            for (p in s.activeScans) {
                val cb = p.scanCallback() ?: continue
                if (p.scanFilters().isNullOrEmpty() || p.scanFilters().any { it.matches(result) })
                    main.post { cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
            }
        }
    }

    private fun removeResult() {
        for (s in scanners())
            ReflectionHelpers.getField<MutableSet<ScanResult>>(s, "scanResults").removeIf { it.device.address == mac }
    }

    // ---- the link ----

    @Volatile private var gatt: BluetoothGatt? = null
    private var writeChar: BluetoothGattCharacteristic? = null
    private var notifyChar: BluetoothGattCharacteristic? = null
    private var batteryChar: BluetoothGattCharacteristic? = null
    @Volatile private var notifying = false
    private var session = false
    private val relay = Relay()

    private fun onConnect(g: BluetoothGatt) {
        if (!on || gatt != null) return
        val shadow = Shadow.extract<ShadowBluetoothGatt>(g)
        val meter = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        writeChar = BluetoothGattCharacteristic(WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE).also { meter.addCharacteristic(it) }
        notifyChar = BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0).also {
            it.addDescriptor(BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
            meter.addCharacteristic(it)
            shadow.allowCharacteristicNotification(it)
        }
        val batteryService = BluetoothGattService(uuid16(0x180F), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        batteryChar = BluetoothGattCharacteristic(uuid16(0x2A19),
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_READ).also { batteryService.addCharacteristic(it); it.value = bytes(battery) }
        shadow.addDiscoverableService(meter)
        shadow.addDiscoverableService(batteryService)
        relay.app = shadow.gattCallback
        shadow.setGattCallback(relay)
        gatt = g
        removeResult()
        main.post { shadow.notifyConnection(mac) }
    }

    private fun dropLink() {
        val g = gatt ?: return
        Shadow.extract<ShadowBluetoothGatt>(g).notifyDisconnection(mac)
        linkDown()
    }

    @Synchronized private fun linkDown() {
        if (gatt == null) return
        gatt = null; notifying = false; session = false; offered = null
        inbox = ByteArray(0); stream = ByteArray(0)
        if (on) placeResult()
    }

    @Synchronized private fun startSession() {
        if (session || !paired || !notifying || kind == Kind.UPGRADE) return
        session = true
        send(0x52, bytes(0x00, 0x0F))
        if (autoSync) startSync()
    }

    private inner class Relay : BluetoothGattCallback() {
        var app: BluetoothGattCallback? = null
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) {
            app?.onConnectionStateChange(g, status, state)
            if (state == BluetoothProfile.STATE_DISCONNECTED && g == gatt) linkDown()
        }
        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            if (c.uuid == WRITE) c.value?.let { onWrite(it) }
            app?.onCharacteristicWrite(g, c, status)
        }
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            app?.onDescriptorWrite(g, d, status)
            if (d.uuid == CCC && d.characteristic?.uuid == NOTIFY) {
                notifying = (d.value?.firstOrNull() ?: 0).toInt() != 0
                startSession()
            }
        }
        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) { app?.onServicesDiscovered(g, status) }
        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) { app?.onCharacteristicRead(g, c, status) }
        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, v: ByteArray, status: Int) { app?.onCharacteristicRead(g, c, v, status) }
        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) { app?.onCharacteristicChanged(g, c) }
        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic, v: ByteArray) { app?.onCharacteristicChanged(g, c, v) }
        override fun onDescriptorRead(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) { app?.onDescriptorRead(g, d, status) }
        override fun onDescriptorRead(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int, v: ByteArray) { app?.onDescriptorRead(g, d, status, v) }
        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) { app?.onMtuChanged(g, mtu, status) }
        override fun onPhyUpdate(g: BluetoothGatt, tx: Int, rx: Int, status: Int) { app?.onPhyUpdate(g, tx, rx, status) }
        override fun onPhyRead(g: BluetoothGatt, tx: Int, rx: Int, status: Int) { app?.onPhyRead(g, tx, rx, status) }
        override fun onReadRemoteRssi(g: BluetoothGatt, rssi: Int, status: Int) { app?.onReadRemoteRssi(g, rssi, status) }
        override fun onReliableWriteCompleted(g: BluetoothGatt, status: Int) { app?.onReliableWriteCompleted(g, status) }
        override fun onServiceChanged(g: BluetoothGatt) { app?.onServiceChanged(g) }
    }

    // ---- the app's frames: head (05 00 / 06 00), LEN (2, big-endian), payload ----

    private var inbox = ByteArray(0)
    /** 0500 payloads join into one stream of TYPE, LEN (2, big-endian), content. */
    private var stream = ByteArray(0)

    @Synchronized private fun onWrite(data: ByteArray) {
        inbox += data
        while (true) {
            // skip anything before a header
            var i = 0
            while (i < inbox.size && !((inbox[i].toInt() == 5 || inbox[i].toInt() == 6) && (inbox.getOrNull(i + 1)?.toInt() ?: 0) == 0)) i++
            inbox = inbox.copyOfRange(i, inbox.size)
            if (inbox.size < 4) return
            val head = u8(inbox, 0)
            val len = u16(inbox, 2)
            if (inbox.size < 4 + len) return
            val payload = inbox.copyOfRange(4, 4 + len)
            inbox = inbox.copyOfRange(4 + len, inbox.size)
            if (payload.isEmpty()) continue
            if (head == 6) {
                // one command per 0600 frame; B2's LEN is 1 byte when it fits, else 2
                val one = payload.size < 3 || payload.size == 2 + u8(payload, 1)
                handle(Command(0x0600, u8(payload, 0), payload.copyOfRange(if (one) 2 else 3, payload.size)))
            } else {
                stream += payload
                while (stream.size >= 3 && stream.size >= 3 + u16(stream, 1)) {
                    val n = 3 + u16(stream, 1)
                    handle(Command(0x0500, u8(stream, 0), stream.copyOfRange(3, n)))
                    stream = stream.copyOfRange(n, stream.size)
                }
            }
        }
    }

    private fun handle(c: Command) {
        received += c
        when (c.cmd) {
            0x90 -> shownCode = String(c.payload.reversedArray(), Charsets.US_ASCII)
            0x91 -> if (c.u8(0) == 1) { paired = true; startSession() } else paired = false
            0x94 -> if (c.u8(0) == 1) send(0x57, bytes(0) + be16(wheelSize))
            0xA2 -> { if (c.u8(0) == 0) wheelSize = c.be16(1); send(0x57, bytes(0) + be16(wheelSize)) }
            0x9C -> when (c.u8(0)) {
                1 -> hardware.toSortedMap().forEach { (type, s) ->
                    send(0x53, bytes(type) + s.toByteArray().copyOf(128) + bytes(0))
                }
                2 -> send(0x56, bytes(1, battery))
            }
            0x99 -> offered?.let { r ->
                offered = null
                if (c.u8(0) == 1) sendRide(r)
                synced += r
                offerNext()
            }
            0xF0 -> when (c.u8(0)) {
                1 -> send(0x70, be16(rides.size))
                2 -> if (busy) send(0x73, bytes(1))
                     else rides.forEachIndexed { i, r -> send(0x71, be16(i + 1) + be16(rides.size) + summary(r, 2, 0, false)) }
                3 -> { rides.clear(); synced.clear() }
                4 -> send(0x73, bytes(if (busy) 1 else 3))
            }
            0xF1 -> rides.getOrNull(c.be16(0) - 1)?.let { offer(it, 2, 0) }
            0xA0 -> send(0x54, bytes(0) + be32(if (routeAccepted) 1 else 0))
            0x9D -> { ota.parts.clear(); send(0x50, le32(1)) }
            0x9E -> ota.parts[c.le32(0)] = c.payload.copyOfRange(4, c.payload.size - 1)
            0x18 -> if (c.u8(0) == 1) startMcu()
            0x1A -> { mcu.parts[c.be32(0)] = c.payload.copyOfRange(4, c.payload.size); if (--mcuLeft == 0) requestMcu(c.be32(0) + c.payload.size - 4) }
            0xB0 -> when (c.u8(0)) {
                1 -> if (kind != Kind.UPGRADE) send(0x60, bytes(1), 0x0600)
                     else if (!ota2Asked) {
                         ota2Asked = true; ota2.parts.clear()
                         send(0x60, bytes(2), 0x0600)
                         send(0x61, be32(0) + be32(ota2Block) + bytes(2), 0x0600)
                     }
                2 -> { ota2Asked = false; reboot(Kind.UPGRADE) }
                3 -> send(0x60, bytes(3), 0x0600)
            }
            0xB2 -> ota2.parts[c.le32(0)] = c.payload.copyOfRange(6, c.payload.size)
        }
    }

    // ---- rides ----

    private var queue = ArrayDeque<Ride>()
    private var queueTotal = 0
    private var offered: Ride? = null

    private fun offerNext() {
        val r = queue.removeFirstOrNull() ?: return
        offer(r, 1, (queueTotal - queue.size) * 100 / queueTotal)
    }

    private fun offer(r: Ride, loadType: Int, progress: Int) { offered = r; send(0x42, summary(r, loadType, progress, true)) }

    private val format get() = if (sampleFormat != 0) sampleFormat else if (kind == Kind.D322) 0x1F else 0x6E

    private fun sendRide(r: Ride) {
        val f = format
        if (f == 0x1F) r.samples.forEachIndexed { i, s -> send(0x43, be16(i + 1) + record(s, f)) }
        else r.samples.chunked(4).forEachIndexed { k, four ->
            send(0x43, be16(4 * k + 1) + (four + List(4 - four.size) { Sample(0) }).fold(ByteArray(0)) { a, s -> a + record(s, f) })
        }
        r.laps.forEachIndexed { i, l ->
            send(0x72, be16(i + 1) + be16(l.at.year) + bytes(l.at.monthValue, l.at.dayOfMonth, l.at.hour, l.at.minute, l.at.second) +
                be16(tenths(l.distanceKm)) + be16(l.seconds) + be16(tenths(l.avgSpeed)) + be16(tenths(l.maxSpeed)) + be16(l.kcal))
        }
        send(0x51, bytes(0x00, 0xB0))
    }

    /** The 42 summary (26 bytes, 28 with the time-high word); 71 carries it without that word. */
    private fun summary(r: Ride, loadType: Int, progress: Int, timeHigh: Boolean): ByteArray {
        val t = r.start
        val out = be16(t.year) + bytes(t.monthValue, t.dayOfMonth, t.hour, t.minute) +
            be16(tenths(r.distanceKm)) + be16(r.seconds and 0xFFFF) + be16(r.kcal) +
            be16(tenths(r.avgSpeed)) + be16(tenths(r.maxSpeed)) + be16(r.climb) + be16(r.descent) +
            bytes((100 + r.temperature).coerceIn(0, 255)) + be16(r.samples.size) +
            bytes(loadType, progress, if (r.indoor) 3 else 0)
        return if (timeHigh && r.seconds > 0xFFFF) out + be16(r.seconds ushr 16) else out
    }

    /** One sample record, 25 bytes; 0x6E adds power, 0x76 and 0x1F add power and the time-high word. */
    private fun record(s: Sample, f: Int): ByteArray {
        val base = be16(tenths(s.speed)) + bytes(s.cadence, s.heartRate) + be16(signMag(s.altitude, 16)) +
            be16(s.climb) + be16(s.descent) + be16(s.kcal) + bytes(signMag(s.slope, 8)) +
            be16(tenths(s.distanceKm)) + be16(s.seconds and 0xFFFF) +
            le32(signMag(Math.round(s.lat * 1e6).toInt(), 32)) + le32(signMag(Math.round(s.lng * 1e6).toInt(), 32))
        return when (f) {
            0x6E -> base + be16(s.power)
            0x76, 0x1F -> base + be16(s.power) + be16(s.seconds ushr 16)
            else -> base
        }
    }

    // ---- updates ----

    private var mcuLeft = 0
    private var ota2Asked = false

    private fun startMcu() {
        mcu.parts.clear()
        send(0x10, bytes(3))
        send(0x11, bytes(1, 1) + be32(0) + be32((mcuImageSize + 127) / 128))
        requestMcu(0)
    }

    private fun requestMcu(addr: Int) {
        if (addr >= mcuImageSize) return
        mcuLeft = minOf(mcuBatch, (mcuImageSize - addr + 127) / 128)
        send(0x13, be32(addr) + be32(mcuLeft))
    }

    /** An image received in parts, keyed by packet index or address. */
    class Image {
        val parts = TreeMap<Int, ByteArray>()
        fun bytes() = parts.values.fold(ByteArray(0)) { a, b -> a + b }
    }

    companion object {
        val SERVICE: UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
        val WRITE: UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
        val NOTIFY: UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
        val CCC: UUID = uuid16(0x2902)

        fun uuid16(n: Int): UUID = UUID.fromString("%08x-0000-1000-8000-00805f9b34fb".format(n))
        fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }
        private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }
        private fun be16(v: Int) = bytes(v shr 8 and 0xFF, v and 0xFF)
        private fun be32(v: Int) = be16(v ushr 16) + be16(v)
        private fun le32(v: Int) = bytes(v, v shr 8, v shr 16, v ushr 24)
        private fun u8(b: ByteArray, i: Int) = b[i].toInt() and 0xFF
        private fun u16(b: ByteArray, i: Int) = u8(b, i) shl 8 or u8(b, i + 1)
        private fun tenths(v: Float) = Math.round(v * 10)
        /** The app reads negative values as sign and magnitude, not two's complement. */
        private fun signMag(v: Int, bits: Int) = if (v < 0) (1 shl (bits - 1)) or -v else v
    }
}
