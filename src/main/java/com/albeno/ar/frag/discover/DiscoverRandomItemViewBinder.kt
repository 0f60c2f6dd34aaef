/*
 * Renders one HSScanDetail as a card in a multitype RecyclerView list. bindData sizes the praise
 * icons from the screen width and shows the collection count and topic name. It picks the pressed
 * or normal icon from isPraise and loads the content image by its MD5 URL and the author avatar
 * through Glide, each with a placeholder. Taps on the content image go to the hosting HomeActivity
 * with tag 3001.
 */
package com.albeno.ar.frag.discover

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.albeno.ar.activity.HomeActivity
import com.albeno.ar.util.HSScanDetail
import com.albeno.sdk.server.ISARHttpServerURL
import com.albeno.yixun.R
import com.albeno.yixun.databinding.ItemDiscoverRandomBinding
import me.drakeet.multitype.ItemViewBinder

class DiscoverRandomItemViewBinder : ItemViewBinder<HSScanDetail, DiscoverRandomItemViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), R.layout.item_discover_random, parent, false) as ItemDiscoverRandomBinding
        return ViewHolder(binding, binding.root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: HSScanDetail) {
        holder.bindData(item)
    }

    class ViewHolder(private val binding : ItemDiscoverRandomBinding, itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(info : HSScanDetail) {

            // w is half the screen width, and the icons below are w/8 square. A 1080 px wide
            // screen gives w = 540 and 67 px icons after integer division.
            val w = itemView.context.resources.displayMetrics.widthPixels / 2

            val praiseDrawableOn = ContextCompat.getDrawable(itemView.context, R.drawable.btn_ar_favor_pressed)
            // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
            // icon would have no size.
            praiseDrawableOn?.setBounds(0, 0, w / 8, w / 8)

            val praiseDrawableOff = ContextCompat.getDrawable(itemView.context, R.drawable.btn_ar_favor_normal)
            praiseDrawableOff?.setBounds(0, 0, w / 8, w / 8)

            binding.tvPraise.text = info.collectionCount.toString()
            binding.tvAuthor.text = info.topicName

            // Only one of the two sized drawables is attached, in the top slot above the count
            // text.
            if (info.isPraise) {
                binding.tvPraise.setCompoundDrawables(null, praiseDrawableOn, null, null)
            } else {
                binding.tvPraise.setCompoundDrawables(null, praiseDrawableOff, null, null)
            }

            // The placeholder shows until Glide finishes loading the image from the URL built from
            // the item's MD5.
            Glide.with(itemView.context).load(ISARHttpServerURL.getUrlByMD5(info.md5)).apply(RequestOptions()
                    .placeholder(R.drawable.loading_item))
                    .into(binding.ivContent)
            Glide.with(itemView.context).load(info.userHeadUrl).apply(RequestOptions()
                    .placeholder(R.drawable.author_icon)).into(binding.ivAuthor)

            // 3001: opened from the random list
            binding.ivContent.setOnClickListener {
                (itemView.context as HomeActivity).onTargetFromRandom(info, 3001)
            }
        }

    }
}
