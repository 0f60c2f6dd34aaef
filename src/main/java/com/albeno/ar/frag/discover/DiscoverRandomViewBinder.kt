/*
 * Renders one section of the discover list: a title above a two-column grid of HSScanDetail cards.
 * The outer MultiTypeAdapter calls onCreateViewHolder once per holder and onBindViewHolder once
 * per item. bindData then builds a nested grid adapter fresh on each bind from the item's datas.
 */
package com.albeno.ar.frag.discover

import android.databinding.DataBindingUtil
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.albeno.ar.util.HSScanDetail
import com.albeno.yixun.R
import com.albeno.yixun.databinding.ItemDiscoverContentBinding
import com.yixun.chime.widge.SpaceGridDecoration
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

class DiscoverRandomViewBinder : ItemViewBinder<DiscoverRandom, DiscoverRandomViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val binding = DataBindingUtil.inflate<ItemDiscoverContentBinding>(LayoutInflater.from(parent.context),
                R.layout.item_discover_content, parent, false)
        // The spacing decoration is added here rather than in bindData, so it is attached once per
        // holder and not stacked again on every rebind.
        binding.rvContent.addItemDecoration(SpaceGridDecoration(15, 2))
        return ViewHolder(binding, binding.root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DiscoverRandom) {
        holder.bindData(item)
    }

    class ViewHolder(private val binding: ItemDiscoverContentBinding, itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(item: DiscoverRandom) {
            binding.title.text = item.title
            // The inner grid does not scroll on its own, so the enclosing list handles scrolling
            // while the grid measures itself to fit its content.
            binding.rvContent.setNestedScrollingEnabled(false)
            val gridLayoutManager = GridLayoutManager(binding.root.context, 2)
            gridLayoutManager.setAutoMeasureEnabled(true)
            binding.rvContent.layoutManager = gridLayoutManager
            val adapter = MultiTypeAdapter()
            adapter.register(HSScanDetail::class.java, DiscoverRandomItemViewBinder())
            binding.rvContent.adapter = adapter
            adapter.items = item.datas
            adapter.notifyDataSetChanged()
            binding.executePendingBindings()
        }
    }
}
