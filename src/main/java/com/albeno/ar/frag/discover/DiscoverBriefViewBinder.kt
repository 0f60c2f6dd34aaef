/*
 * Renders a DiscoverBrief row in a multitype RecyclerView list. onCreateViewHolder inflates the
 * data-bound brief layout, and onBindViewHolder passes each item to ViewHolder.bindData. bindData
 * picks a list tag from the title, fills a nested adapter with the item's scan details and sends
 * taps to the hosting HomeActivity.
 */
package com.albeno.ar.frag.discover

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.albeno.ar.activity.HomeActivity
import com.albeno.ar.adapter.DiscoverTopPraisedAdapter
import com.albeno.yixun.R
import com.albeno.yixun.databinding.ItemDiscoverBriefBinding
import me.drakeet.multitype.ItemViewBinder

class DiscoverBriefViewBinder : ItemViewBinder<DiscoverBrief, DiscoverBriefViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), R.layout.item_discover_brief, parent, false) as ItemDiscoverBriefBinding
        return ViewHolder(binding, binding.root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DiscoverBrief) {
        holder.bindData(item)
    }

    class ViewHolder(private val binding : ItemDiscoverBriefBinding, itemView : View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Builds a new DiscoverTopPraisedAdapter on every bind, so a recycled holder never keeps
         * the previous row's list.
         */
        fun bindData(item : DiscoverBrief) {

            binding.title.text = item.title

            // 3002: praised list, 3003: history list
            var tagC = 3002
            // The tag follows the localized title: the history string gives 3003, while the
            // praised string or any other title keeps 3002.
            if (item.title == itemView.context.getString(R.string.view_my_praised)) {
                tagC = 3002
            } else if (item.title == itemView.context.getString(R.string.view_my_history)) {
                tagC = 3003
            }

            val mPraisedAdapter = DiscoverTopPraisedAdapter(itemView.context, tagC)
            mPraisedAdapter.clearData()
            mPraisedAdapter.addItemLast(item.datas)
            mPraisedAdapter.notifyDataSetChanged()

            binding.hlvContent.adapter = mPraisedAdapter
            // The row's context must be a HomeActivity, because any other host makes this cast
            // throw when the row is tapped.
            binding.rlContent.setOnClickListener {
                (itemView.context as HomeActivity).onPraisedItemClicked(null, tagC)
            }

            // Flushes the binding at once, so the row carries its new values before it is
            // measured.
            binding.executePendingBindings()
        }

    }
}
