/*
 * Two MultiType item binders that turn one temperature reading or one height-and-weight record
 * into a row of text. Each inflates its own row layout, finds the views once in its ViewHolder
 * and, on bind, formats the record's time and values with fixed unit suffixes.
 */
package com.draroren.xqjyp.func.home.healthreport

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.draroren.app.util.DateUtils
import com.draroren.xqjyp.R
import com.draroren.xqjyp.entity.ChildHwData
import com.draroren.xqjyp.entity.ChildTempData
import me.drakeet.multitype.ItemViewBinder

/** A row of the temperature list: when and how warm. */
class ChildTempDataViewBinder : ItemViewBinder<ChildTempData.Data, ChildTempDataViewBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
            ViewHolder(inflater.inflate(R.layout.item_child_temp, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: ChildTempData.Data) {
        // The time is scaled by 1000 into the milliseconds formatMillis takes; converting to Long
        // first matters because a value like 1500000000 times 1000 lies far beyond the Int range.
        holder.time.text = DateUtils.formatMillis(item.temp_time.toLong() * 1000, "yyyy-MM-dd HH:mm")
        holder.temp.text = "${item.temp}℃"
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.tv_temp_time)
        val temp: TextView = view.findViewById(R.id.tv_temp)
    }
}

/** A row of the height and weight list: when, height and weight with their assessments. */
class ChildHwDataViewBinder : ItemViewBinder<ChildHwData.Data, ChildHwDataViewBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
            ViewHolder(inflater.inflate(R.layout.item_child_hw, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: ChildHwData.Data) {
        // Same scaling, but only the date is shown; each status string follows its number after a
        // space, so height 100 with status X reads "身高 100cm X".
        holder.time.text = DateUtils.formatMillis(item.hw_time.toLong() * 1000, "yyyy-MM-dd")
        holder.height.text = "身高 ${item.height}cm ${item.height_status}"
        holder.weight.text = "体重 ${item.weight}kg ${item.weight_status}"
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.tv_hw_time)
        val height: TextView = view.findViewById(R.id.tv_height)
        val weight: TextView = view.findViewById(R.id.tv_weight)
    }
}
