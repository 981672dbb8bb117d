/*
 * Tests the messaging service with two kinds of message. A message carrying message_header and
 * message_body arrives before the app starts, is shown in a dialog at start-up, and is not shown
 * again once OK is tapped. A message carrying notification fields posts exactly one system
 * notification with its body text.
 */
package com.daldenia.calculator

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.widget.TextView

import com.google.firebase.messaging.RemoteMessage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MessagingTest : AppTest() {

    private fun service() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    /**
     * Message dialogs are told apart from the licence dialog by their buttonOk view.
     */
    private fun messageDialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing && it.findViewById<TextView>(R.id.buttonOk) != null }

    @Test
    fun developerMessageIsShownUntilOk() {
        // The message arrives before any activity exists, so the dialog at start-up must come from
        // state the service leaves behind.
        service().onMessageReceived(RemoteMessage.Builder("app@fcm").addData("message_header", "News").addData("message_body", "Version 2 is out").build())
        startApp()
        val dialog: Dialog = messageDialogs().last()
        assertEquals("News", dialog.findViewById<TextView>(R.id.textViewMessageHeader).text.toString())
        assertEquals("Version 2 is out", dialog.findViewById<TextView>(R.id.textViewMesageBody).text.toString())
        dialog.findViewById<TextView>(R.id.buttonOk).performClick()
        idle()

        // Clearing the recorded dialogs means only a dialog shown by the second start can be
        // found.
        ShadowDialog.reset()
        startApp()
        assertTrue(messageDialogs().isEmpty())
    }

    @Test
    fun notificationMessagePostsANotification() {
        val bundle = Bundle()
        bundle.putString("gcm.n.e", "1")
        bundle.putString("gcm.n.title", "Crossover Calculator")
        bundle.putString("gcm.n.body", "A new chapter")
        val service = service()
        service.onMessageReceived(RemoteMessage(bundle))
        val posted = shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // single() fails unless exactly one notification was posted.
        assertEquals("A new chapter", shadowOf(posted.single()).contentText)
    }
}
