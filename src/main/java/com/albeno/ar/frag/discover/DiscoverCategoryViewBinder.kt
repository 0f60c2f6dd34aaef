/*
 * Renders a DiscoverCategory row as a title-only item in a multitype RecyclerView list.
 * onCreateViewHolder inflates the data-bound category layout with the parent's context, and
 * onBindViewHolder forwards each item to ViewHolder.bindData, which writes the title.
 */
package com.albeno.ar.frag.discover

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.albeno.yixun.R
import com.albeno.yixun.databinding.ItemDiscoverCategoryBinding
import me.drakeet.multitype.ItemViewBinder

class DiscoverCategoryViewBinder : ItemViewBinder<DiscoverCategory, DiscoverCategoryViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), R.layout.item_discover_category, parent, false) as ItemDiscoverCategoryBinding
        return ViewHolder(binding, binding.root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DiscoverCategory) {
        holder.bindData(item)
    }

    class ViewHolder(private val binding : ItemDiscoverCategoryBinding, itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(item : DiscoverCategory) {

            binding.title.text = item.title

            // Applies the pending binding right away, so a recycled view shows the new title in
            // this layout pass and not on a later frame.
            binding.executePendingBindings()
        }
    }
}
