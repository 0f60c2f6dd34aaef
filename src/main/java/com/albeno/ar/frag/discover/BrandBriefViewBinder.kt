/*
 * Renders a BrandBrief as a data-bound list item for a multitype adapter. onCreateViewHolder
 * inflates the item layout, and onBindViewHolder hands the item to ViewHolder.bindData, which
 * wires the phone and address taps and binds the item.
 */
package com.albeno.ar.frag.discover

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.albeno.ar.util.EyegicTouchActionUtil
import com.albeno.ar.widget.webview.WebViewActivity
import com.albeno.yixun.R
import com.albeno.yixun.databinding.ItemBrandHeaderBriefBinding

import me.drakeet.multitype.ItemViewBinder

class BrandBriefViewBinder: ItemViewBinder<BrandBrief, BrandBriefViewBinder.ViewHolder>(){
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val binding = DataBindingUtil.inflate<ItemBrandHeaderBriefBinding>(LayoutInflater.from(parent.context)
            , R.layout.item_brand_header_brief, parent, false)
        return ViewHolder(binding, binding.root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: BrandBrief) {
        holder.bindData(item)
    }

    class ViewHolder constructor(private val binding: ItemBrandHeaderBriefBinding, itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: BrandBrief){
            binding.tvTelDetail.setOnClickListener {
                // Dials the text currently shown in the view rather than item.tel.
                EyegicTouchActionUtil.touchPhoneEvent(itemView.context, binding.tvTelDetail.text.toString())
            }

            binding.tvAddrDetail.setOnClickListener {
                // Opens a web map search for the displayed address inside the app's
                // WebViewActivity.
                val uri = "https://m.amap.com/search/mapview/keywords=" + binding.tvAddrDetail.text.toString()
                WebViewActivity.loadUrl(itemView.context, uri, itemView.context.getString(R.string.ar_title_loading), null)
            }
            binding.setVariable(1, item)
            // Applies the binding at once, so a recycled holder does not show the previous item's
            // values.
            binding.executePendingBindings()
        }
    }
}
