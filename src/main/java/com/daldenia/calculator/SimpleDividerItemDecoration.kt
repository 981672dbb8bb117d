/*
 * Item decoration that paints the line_divider drawable over the list, with one line below each
 * visible row except the last.
 */
package com.daldenia.calculator

import android.content.res.Resources
import android.graphics.Canvas

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws R.drawable.line_divider between the rows of a RecyclerView.
 */
class SimpleDividerItemDecoration(resources: Resources) : RecyclerView.ItemDecoration() {

    private val divider = ResourcesCompat.getDrawable(resources, R.drawable.line_divider, null)!!

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            // Each line starts below the row's bottom margin: a row ending at 100 with a margin of
            // 4 gets a divider from 104 to 104 plus the drawable's intrinsic height, across the
            // padded width.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + divider.intrinsicHeight)
            divider.draw(c)
        }
    }
}
