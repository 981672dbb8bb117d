/*
 * Shows a PDF whose path arrives in the launching Intent and lets the user share it. onCreate
 * reads the "pdf_file_path" extra into filepath, hosts a ViewPdfDocumentFragment given that path,
 * and sets up the action bar. The share menu item later turns the same filepath into a content URI
 * through FileProvider and sends it with ACTION_SEND.
 */
package com.daldenia.calculator

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.daldenia.calculator.ui.viewpdfdocument.ViewPdfDocumentFragment

import java.io.File

class ViewPdfDocument : AppCompatActivity() {
    internal val TAG = ViewPdfDocument::class.java.simpleName
    var filepath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_pdf_document_activity)
        // The extra is read on every creation, including recreation, so the share action still has
        // the path; the !! below throws if the extra was absent.
        filepath = intent.getStringExtra("pdf_file_path")
        // The fragment is added only on first creation because the fragment manager restores it
        // after recreation; commitNow attaches it synchronously.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, ViewPdfDocumentFragment.newInstance("pdf_file_path", filepath!!))
                    .commitNow()
        }
        setupActionBar()


    }

    private fun setupActionBar() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_share, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                // The home button closes this activity rather than navigating to a parent screen.
                finish()
                return true
            }
            R.id.action_share -> sharePDF(File(filepath))
        }
        return super.onOptionsItemSelected(item)
    }

    private fun sharePDF(file: File) {
        val share = Intent(Intent.ACTION_SEND)
        val pdfURI = FileProvider.getUriForFile(
                this@ViewPdfDocument, "com.daldenia.calculator.provider", file)
        share.type = "application/pdf"
        share.putExtra(Intent.EXTRA_STREAM, pdfURI)
        // This flag grants the receiving app read access to the content URI.
        share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        try {
            startActivity(share)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this@ViewPdfDocument,
                    "No Email Application Available to send PDF", Toast.LENGTH_SHORT).show()
        }

    }

}
