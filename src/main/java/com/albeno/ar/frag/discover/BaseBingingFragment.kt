/*
 * Base fragment that inflates its layout through data binding: onCreateView inflates getLayoutId()
 * into mBinding, calls the one-argument onCreateView hook so subclasses can use mBinding, and then
 * returns the binding's root.
 */
package com.albeno.ar.frag.discover

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.albeno.ar.frag.BaseFragment

abstract class BaseBingingFragment<B : ViewDataBinding> : BaseFragment() {

    /**
     * Set before the onCreateView hook runs, so reading it any earlier throws.
     */
    lateinit var mBinding: B
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        mBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        onCreateView(savedInstanceState)
        return mBinding.root
    }

    abstract fun getLayoutId(): Int

    abstract fun onCreateView(savedInstanceState: Bundle?)


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
