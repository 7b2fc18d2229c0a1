package com.welsatec.fz.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welsatec.push.R
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.user.VipFragment

/**
 * The member tab: the VIP page (VipFragment in page mode) under a back button. Type 1 is the
 * stand-alone screen of MemberActivity, whose back button hands over to the pay callback; any
 * other type is the main screen's tab, which has no back button. A finished purchase calls the
 * refresh callback.
 */
class TabMainMemberFragment : BaseFragment() {

    private var payCallback: (() -> Unit)? = null
    private var refreshCallback: (() -> Unit)? = null

    fun setPayCallback(callback: () -> Unit) {
        payCallback = callback
    }

    fun setRefreshCallback(callback: () -> Unit) {
        refreshCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tab_main_member, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnBack = view.findViewById<View>(R.id.btnMemberBack)
        btnBack.visibility = if (arguments?.getInt("type") == 1) View.VISIBLE else View.GONE
        btnBack.setOnClickListener { payCallback?.invoke() }

        // The child fragment manager restores the VIP page itself after recreation.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.memberContainer, VipFragment.newInstance(false).apply {
                    afterPayCallback = { refreshCallback?.invoke() }
                })
                .commit()
        } else {
            (childFragmentManager.findFragmentById(R.id.memberContainer) as? VipFragment)?.afterPayCallback = { refreshCallback?.invoke() }
        }
    }

    companion object {
        fun newInstance(type: Int) = TabMainMemberFragment().apply {
            arguments = Bundle().apply { putInt("type", type) }
        }
    }
}
