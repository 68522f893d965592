/*
 * Shows the countries that match a search query and returns the tapped one to the hosting
 * activity. onCreateView must run before bindData, because bindData uses the views it sets.
 * bindQueryText may arrive before bindData: the query is kept and applied once data is bound.
 * Filtering goes through an Android Filter, which runs performFiltering off the main thread and
 * publishResults on it; publishResults replaces the shown items and toggles the no-result text.
 * Tapping a row sets RESULT_OK with the entry under "kRegionCode" and finishes the activity.
 */
package com.global.live.ui.picker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.live.FlagJson
import com.global.live.app.R

class SearchCountryFragment : Fragment() {
    /**
     * Full source list; staying null until bindData is how bindQueryText tells that data has not
     * arrived yet.
     */
    private var mData: MutableList<FlagJson>? = null
    private var mAdapter: SearchAdapter? = null
    /**
     * Query buffered while mData is still null, already lowercased.
     */
    private var mQueryText: String? = null
    lateinit var recycler: RecyclerView
    lateinit var tv_no_result: TextView
    @SuppressLint("MissingInflatedId")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search_prefecture, container, false)
        recycler = view.findViewById(R.id.recycler)
        tv_no_result = view.findViewById(R.id.tv_no_result)
        return view
    }

    /**
     * Each call builds a fresh adapter that copies the given list.
     */
    fun bindData(data: MutableList<FlagJson>) {
        mData = data
        mAdapter = SearchAdapter()
        val manager = LinearLayoutManager(activity)
        recycler.layoutManager = manager
        recycler.setHasFixedSize(true)
        recycler.adapter = mAdapter
        // Applies a query that came in before the data did.
        if (mQueryText != null) {
            mAdapter!!.getFilter().filter(mQueryText)
        }
    }

    fun bindQueryText(newText: String) {
        if (mData == null) {
            mQueryText = newText.lowercase()
            return
        }
        // An empty query is ignored, so clearing the search text keeps the last filtered results
        // on screen.
        if (!TextUtils.isEmpty(newText)) {
            mAdapter!!.getFilter().filter(newText.lowercase())
        }
    }

    /**
     * Inner so it can read mData and the fragment's tv_no_result.
     */
    private inner class SearchAdapter : RecyclerView.Adapter<RegionHolder>(), Filterable {
        val items: MutableList<FlagJson> = ArrayList()

        /**
         * Starts with every entry, so the list is unfiltered until a query is applied.
         */
        init {
            items.clear()
            if (mData != null && mData!!.isNotEmpty()) {
                items.addAll(mData!!)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionHolder {
            val holder = RegionHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_region, parent, false)
            )
            holder.itemView.setOnClickListener { view: View? ->
                val position = holder.adapterPosition
                val json = items[position]
                val data = Intent()
                data.putExtra("kRegionCode", json as Parcelable)
                activity!!.setResult(Activity.RESULT_OK, data)
                activity!!.finish()
            }
            return holder
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RegionHolder, position: Int) {
            val json = items[position]
            holder.tv_name.text = json.country
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                /**
                 * An entry matches when its pinyin starts with the query or its country name
                 * contains it; both checks are case-sensitive against the lowercased query.
                 */
                override fun performFiltering(constraint: CharSequence): FilterResults {
                    val resultList = ArrayList<FlagJson>()
                    for (json in mData!!) {
                        if (json.pinyin!!.startsWith(constraint.toString()) ||
                            json.country?.contains(constraint) == true
                        ) {
                            resultList.add(json)
                        }
                    }

                    val results = FilterResults()
                    results.count = resultList.size
                    results.values = resultList
                    return results
                }

                override fun publishResults(constraint: CharSequence, results: FilterResults) {
                    // Items are replaced in place, and notifyDataSetChanged then redraws the whole
                    // list.
                    items.clear()
                    items.addAll(results.values as ArrayList<FlagJson>)
                    // INVISIBLE hides the no-result text but keeps its layout space.
                    if (results.count == 0) {
                        tv_no_result.visibility = View.VISIBLE
                    } else {
                        tv_no_result.visibility = View.INVISIBLE
                    }
                    notifyDataSetChanged()
                }
            }
        }
    }
}
