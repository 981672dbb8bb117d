/*
 * Inflates the graphing layout and plots a fixed line series of five points, with x running from 0
 * to 4, on its GraphView. The view model is fetched after the activity is created and holds no
 * state.
 */
package com.daldenia.calculator.ui.graphing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import com.daldenia.calculator.R

class GraphingFragment : Fragment() {

    companion object {
        fun newInstance() = GraphingFragment()
    }

    private lateinit var viewModel: GraphingViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        val v: View = inflater.inflate(R.layout.graphing_fragment, container, false)

        val graph: GraphView = v.findViewById(R.id.graph)
        // Each DataPoint is an (x, y) pair, and the series joins the points in order with straight
        // lines.
        val series: LineGraphSeries<DataPoint> = LineGraphSeries(arrayOf(
                DataPoint(0.0, 1.0),
                DataPoint(1.0, 5.0),
                DataPoint(2.0, 3.0),
                DataPoint(3.0, 2.0),
                DataPoint(4.0, 6.0)
        ))
        graph.addSeries(series)

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes the instance to this fragment, so it survives
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(GraphingViewModel::class.java)
    }

}
