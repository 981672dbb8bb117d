/*
 * Tests the crossover book drawer entry. With storage permission, the bundled PDF asset is copied
 * into the app's book directory, opened in ViewPdfDocument and shared as a content URI. With the
 * external-reader setting on, the book goes to an outside viewer instead. A refused permission
 * leaves no copy. Before each test, external storage is pointed at the book's directory and any
 * earlier copy is removed.
 */
package com.daldenia.calculator

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.preference.PreferenceManager

import com.github.barteksc.pdfviewer.PDFView

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

import java.io.File

class BookTest : AppTest() {

    private val book = File(MainActivity.CROSSOVER_CALCULATOR_DIRECTORY_PATH, "CrossoverBookOnline.pdf")

    // A phone's external storage stays where the app first found it; Robolectric's moves with each test.
    @Before
    fun phoneWithStorage() {
        // The storage root is set to the book's grandparent so that
        // CROSSOVER_CALCULATOR_DIRECTORY_PATH lies inside it in every test.
        ShadowEnvironment.setExternalStorageDirectory(book.parentFile!!.parentFile!!.toPath())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Removing any earlier copy means the byte comparison and the final exists check depend
        // only on the current test.
        book.delete()
    }

    private fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Share and view intents must carry a content URI under the app's provider authority that
     * names the book file, not a plain file path.
     */
    private fun assertProviderUri(uri: Uri) {
        assertEquals("content", uri.scheme)
        assertEquals("com.daldenia.calculator.provider", uri.authority)
        assertEquals(book.name, uri.lastPathSegment)
    }

    @Test
    fun bookIsCopiedOpenedAndShared() {
        grantStorage()
        val activity = startApp()
        activity.open(R.id.nav_crossover_book)
        // The copy on storage must equal the bundled asset byte for byte.
        val asset = activity.assets.open("CrossoverBookOnline.pdf").use { it.readBytes() }
        assertArrayEquals(asset, book.readBytes())

        val viewer = startedBy(activity, ViewPdfDocument::class.java)
        assertEquals(book.path, viewer.filepath)
        assertNotNull(viewer.findViewById<PDFView>(R.id.pdfView))

        shadowOf(viewer).clickMenuItem(R.id.action_share)
        val share = shadowOf(viewer).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("application/pdf", share.type)
        assertProviderUri(share.getParcelableExtra(Intent.EXTRA_STREAM)!!)
    }

    @Test
    fun externalReaderGetsAContentUri() {
        grantStorage()
        val activity = startApp()
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putBoolean(SettingsActivity.CB_PREF_USE_EXTERNAL_PDF_READER, true).commit()
        activity.open(R.id.nav_crossover_book)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/pdf", intent.type)
        // Only the read-grant flag is set, which lets the outside reader open the content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags)
        assertProviderUri(intent.data!!)
    }

    @Test
    fun refusedPermissionShowsItsToast() {
        val activity = startApp()
        activity.open(R.id.nav_crossover_book)
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        // The denial is delivered with the request code the activity itself used, as the system
        // would do after the user refuses.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Cannot use this feature without requested permission.", ShadowToast.getTextOfLatestToast())
        // A refused permission must leave no copied file behind.
        assertEquals(false, book.exists())
    }
}
