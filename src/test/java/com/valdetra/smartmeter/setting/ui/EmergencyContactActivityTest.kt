package com.valdetra.smartmeter.setting.ui

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.telephony.SmsManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.smartmeter.MeterLink
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.setting.bean.EmergencyContactBean
import com.valdetra.smartmeter.utils.JsonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.meter.Meter

@RunWith(RobolectricTestRunner::class)
class EmergencyContactActivityTest {

    /** The contacts app's phone table, holding the one row the user picks. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query gets the same single row whatever URI, projection or selection it names, and
         * its _ID 7 matches the URI the pick returns below. Inserts, updates and deletes change
         * nothing.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER)).apply { addRow(arrayOf("7", "Ann Rider", "+15550100")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun meterSosTextsEachContactWhenSmsMayBeSent() {
        val app = MeterLink.setUp()
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        // One save per contact; the last text going to the second number shows both were kept.
        for (number in listOf("+15550100", "+15550111")) {
            JsonUtil.getInstance().saveEmergencyContactList(app, EmergencyContactBean().apply { phoneNumber = number })
        }
        val meter = Meter()
        MeterLink.connect(app, meter)
        // Longitude -0.12 and latitude 51.5, which the assertion below expects at the end of the
        // text as (-0.12,51.5), longitude first.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5; longitude = -0.12; time = System.currentTimeMillis() }
        meter.notice(1)
        // a phone with an SMS subscription, so the text is divided into parts without asking its SMS service
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1)
        val sms = shadowOf(SmsManager.getDefault())
        // The fix is simulated on every pass, so a location listener the app registers at any
        // point while waiting still receives it.
        MeterLink.runUntil(5) {
            shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
            sms.lastSentMultipartTextMessageParams != null
        }
        // sent straight from the app, the last to the second contact, with where the rider is
        assertEquals("+15550111", sms.lastSentMultipartTextMessageParams.destinationAddress)
        assertTrue(sms.lastSentMultipartTextMessageParams.parts.joinToString("").endsWith("(-0.12,51.5)"))
    }

    @Test
    fun pickedContactIsAddedThenRemovedByLongPress() {
        // Registered under the contacts authority, so the pick result's phone URI resolves to the
        // Contacts provider above.
        Robolectric.buildContentProvider(Contacts::class.java).create(ContactsContract.AUTHORITY)
        val activity = Robolectric.buildActivity(EmergencyContactActivity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)

        activity.findViewById<View>(R.id.tv_emergency_contact_add_contact).performClick()
        // The shadow records the pick intent instead of opening a contacts app; its result is
        // handed back by hand below.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")))
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<RecyclerView>(R.id.recyclerview_emergency_contact)
        // RecyclerView makes row views only during layout, so it is measured and laid out at
        // 1080x1920 before its first child is read.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0)
        assertEquals("Ann Rider", row.findViewById<TextView>(R.id.tv_emergency_contact_name).text)
        assertEquals("+15550100", JsonUtil.getInstance().getEmergencyContacts(activity)[0].phoneNumber)

        row.performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(0, JsonUtil.getInstance().getEmergencyContacts(activity).size)
    }
}
