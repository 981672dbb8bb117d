/*
 * Displays a PDF file from local storage in a PDFView. newInstance stores the path in the
 * arguments bundle under the key it is given, but onCreateView reads it back under the fixed key
 * "pdf_file_path", so callers must pass that key.
 */
package com.daldenia.calculator.ui.viewpdfdocument

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.github.barteksc.pdfviewer.PDFView
import com.daldenia.calculator.R

import java.io.File

class ViewPdfDocumentFragment : Fragment() {

    private lateinit var viewModel: ViewPdfDocumentViewModel
    internal val TAG = ViewPdfDocumentFragment::class.java.simpleName
    var pdfView: PDFView? = null

    companion object {
        fun newInstance(file_path_key: String, file_path: String): ViewPdfDocumentFragment {

            val args = Bundle()
            args.putString(file_path_key, file_path)
            val fragment = ViewPdfDocumentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.view_pdf_document_fragment, container, false)

        val file_path = this.arguments?.getString("pdf_file_path")
        // A missing argument leaves file_path null, and the !! then throws before any view is
        // returned.
        val file = File(file_path!!)

        pdfView = view.findViewById(R.id.pdfView)

        Log.d(TAG, "file= $file")

        // Initialize PDFView
        pdfView?.setBackgroundColor(Color.LTGRAY)
        // Safe calls skip loading if the layout has no view with id pdfView.
        pdfView?.fromFile(file)?.load()

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ViewPdfDocumentViewModel::class.java)
    }

}
