/*
 * Shows a membership purchase screen, either as a grid of products with a WeChat/Alipay choice and
 * a buy button, or, for a user who holds an effective privilege, a status panel with a title and
 * an end date. onViewCreated picks the dialog or page layout from the forDialog argument, asks
 * ProductHolder to load products, then collects the combined user and product flows. Each emission
 * recomputes the membership flags, and for non-members it refills ProductsAdapter and sets the
 * default selection and pay method. The adapter reads the fragment's trialUsed flag while binding,
 * and card taps call applyProductType to match the pay method to the chosen product. The buy
 * button reads payType and the adapter's selectedIndex, hands them to PayHolder, and PayHolder's
 * result callback fires afterPayCallback.
 */
package com.welsatec.fz.ui.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welsatec.push.R
import com.welsatec.fz.config.PayHolder
import com.welsatec.fz.config.ProductHolder
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.bean.PrivilegesResult
import com.welsatec.fz.http.bean.ProductsResult
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.web.WebActivity
import com.welsatec.fz.utils.DateUtils
import ui.binding.FragmentVipBinding
import databinding.ItemVipProductBinding
import decoration.SpaceItemDecoration
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class VipFragment : BaseFragment() {
    /**
     * Invoked from PayHolder's result callback after a buy attempt; if it is left null, the result
     * is ignored.
     */
    var afterPayCallback: (() -> Unit)? = null

    private lateinit var binding: FragmentVipBinding
    /**
     * These flags are recomputed on every emission of the combined flow; the adapter reads
     * trialUsed at bind time, so cards reflect it only after the list is rebound.
     */
    private var isMember = false
    private var trialUsed = false
    private var autoRenewing = false
    private var isTrialMember = false
    private var isSuperMember = false
    private var isLifetime = false
    private var memberPrivilege: PrivilegesResult? = null
    private val TAG = "VipFragment"
    /**
     * The buy button acts only on "wechat" or "ali"; selectPayType ignores any other string and
     * leaves payType and both icons unchanged.
     */
    private var payType = "wechat"
    private val productsAdapter = ProductsAdapter()

    private fun selectPayType(type: String) {
        if (type == "wechat") {
            payType = "wechat"
            binding.icWxPay.isSelected = true
            binding.icAliPay.isSelected = false
        } else if (type == "ali") {
            payType = "ali"
            binding.icWxPay.isSelected = false
            binding.icAliPay.isSelected = true
        }
    }

    private fun setupPayButton() {
        binding.btnWxPay.setOnClickListener {
            selectPayType("wechat")
        }
        binding.btnAliPay.setOnClickListener {
            selectPayType("ali")
        }
        binding.btnBuy.setDebouncedClickListener {
            // If this call returns true, the click ends here and no payment starts.
            if (UserHolder.redirectToLoginIfNeeded(hostContext)) {
                return@setDebouncedClickListener
            }
            // A new PayHolder is built on every click, and its pay callback is empty, so only the
            // result callback reaches the fragment.
            val payHolder = PayHolder(activity!!, membership = true)
            payHolder.setPayCallback {
            }
            payHolder.setResultCallback {
                afterPayCallback?.invoke()
            }
            // The product comes from the adapter's current selection, so the list must already be
            // filled; selectedIndex is set by the flow collector and by card taps.
            val product = productsAdapter.products[productsAdapter.selectedIndex]
            if (payType == "wechat") {
                payHolder.payWechat(product.productId, product.orderTypeId)
            } else if (payType == "ali") {
                payHolder.payAlipay(product.productId, product.orderTypeId)
            }
        }
        binding.btnMemberUrl.setDebouncedClickListener {
            startActivity(
                Intent(hostContext, WebActivity::class.java)
                    .putExtra(
                        "url",
                        "http://app.example/statics/vip_protocol.html"
                    )
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is lateinit and assigned here, so selectPayType and the adapter can only touch
        // views after this point.
        binding = FragmentVipBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or a missing key both compare as not true, which gives the full-page
        // layout.
        val isDialog = arguments?.getBoolean("forDialog") == true
        if (isDialog) {
            binding.forDialog.visibility = View.VISIBLE
            binding.forPage1.visibility = View.GONE
            binding.forPage2.visibility = View.GONE
        } else {
            binding.forDialog.visibility = View.GONE
            binding.forPage1.visibility = View.VISIBLE
            binding.forPage2.visibility = View.VISIBLE
        }

        binding.rvProducts.apply {
            layoutManager = GridLayoutManager(hostContext, 3)
            addItemDecoration(SpaceItemDecoration(10f))
            adapter = productsAdapter
        }

        // The load is started before collecting, and the result reaches the screen through
        // productListFlow rather than a return value.
        ProductHolder.loadProducts()
        lifecycleScope.launch {
            // combine emits only once both flows have produced a value, then again on each new
            // value from either flow, so the whole screen state is rebuilt whenever the user or
            // the product list changes.
            combine(UserHolder.getUserFlow(), ProductHolder.productListFlow) { user, product ->
                return@combine Pair(user, product)
            }.collect {
                val products = it.second!!
                val user = it.first!!
                // Both panels are hidden first, so exactly one of them is shown below, depending
                // on isMember.
                binding.layoutNotVip.visibility = View.GONE
                binding.layoutVip.visibility = View.GONE
                val members = user.userPrivileges?.members!!
                // Any effective entry counts as membership, whatever its sub-type.
                isMember = members.firstOrNull { it1 -> it1.isEffective } != null
                // trialUsed and autoRenewing test isUsed, while the member flags test isEffective;
                // for example, a user whose only entry is sub-type 17 with isUsed true and
                // isEffective false is a non-member with trialUsed true.
                trialUsed = members.firstOrNull { it1 -> it1.privilegeSubType == 17 && it1.isUsed } != null
                autoRenewing = members.firstOrNull { it1 -> it1.privilegeSubType == 19 && it1.isUsed } != null
                isTrialMember = members.firstOrNull { it1 -> it1.privilegeSubType == 17 && it1.isEffective } != null
                isSuperMember =
                    members.firstOrNull { it1 -> (it1.privilegeSubType == 7 || it1.privilegeSubType == 18) && it1.isEffective } != null
                isLifetime = members.firstOrNull { it1 -> it1.privilegeSubType == 19 && it1.isEffective } != null
                // The first effective entry supplies the end date shown below, which need not be
                // the entry that set the title flag when several entries are effective.
                memberPrivilege = members.firstOrNull { it1 -> it1.isEffective }
                if (!isMember) {
                    binding.layoutNotVip.visibility = View.VISIBLE
                    // With trialUsed, WeChat is offered and index 1 is preselected; otherwise the
                    // WeChat button is hidden, Alipay is forced and index 0 is preselected.
                    if (trialUsed) {
                        binding.btnWxPay.visibility = View.VISIBLE
                        selectPayType("wechat")
                        productsAdapter.selectedIndex = 1
                    } else {
                        binding.btnWxPay.visibility = View.GONE
                        selectPayType("ali")
                        productsAdapter.selectedIndex = 0
                    }
                    // The adapter list is replaced only for non-members; for members it keeps
                    // whatever it already held.
                    productsAdapter.products.clear()
                    productsAdapter.products.addAll(products)
                    productsAdapter.notifyDataSetChanged()
                }
                if (isMember) {
                    binding.layoutVip.visibility = View.VISIBLE
                    // The three checks are not exclusive; each one that matches overwrites the
                    // texts, so when isSuperMember and isLifetime are both true, the lifetime
                    // branch's texts remain.
                    if (isTrialMember) {
                        binding.tvTitle.text = "试用会员"
                        binding.tvVipName.text = "您已是试用会员"
                        // autoRenewing changes only the label; the date is the same endTime in
                        // both cases.
                        if (autoRenewing) {
                            binding.tvExpireAt.text = "自动续费日期：" + DateUtils.formatDate(memberPrivilege!!.endTime!!.toLong())
                        } else {
                            binding.tvExpireAt.text = "试用会员到期时间：" + DateUtils.formatDate(memberPrivilege!!.endTime!!.toLong())
                        }
                    }
                    if (isSuperMember) {
                        binding.tvTitle.text = "超级会员"
                        binding.tvVipName.text = "您已是超级会员"
                        binding.tvExpireAt.text = "会员截止日期：" + DateUtils.formatDate(memberPrivilege!!.endTime!!.toLong())
                    }
                    if (isLifetime) {
                        binding.tvTitle.text = "超级会员"
                        binding.tvVipName.text = "您已是超级会员"
                        if (autoRenewing) {
                            binding.tvExpireAt.text = "自动续费日期：" + DateUtils.formatDate(memberPrivilege!!.endTime!!.toLong())
                        } else {
                            binding.tvExpireAt.text = "会员截止日期：" + DateUtils.formatDate(memberPrivilege!!.endTime!!.toLong())
                        }
                    }
                }
            }
        }

        // Listeners are set once per view, but the buy handler reads payType and the selection at
        // click time, so it sees later flow updates.
        setupPayButton()
    }

    /**
     * Called on a card tap. A memberType 17 product hides WeChat and forces Alipay, and any other
     * type shows WeChat and switches back to it, so an earlier Alipay choice is reset.
     */
    private fun applyProductType(product: ProductsResult) {
        if (product.memberType == 17) {
            // Trial product: Alipay only
            binding.btnWxPay.visibility = View.GONE
            selectPayType("ali")
        } else {
            //其他
            binding.btnWxPay.visibility = View.VISIBLE
            selectPayType("wechat")
        }
    }

    /**
     * Inner, so it can read trialUsed and hostContext and call applyProductType; selectedIndex is
     * the only record of the choice, and every bind compares its position to it.
     */
    inner class ProductsAdapter : RecyclerView.Adapter<ProductsAdapter.ItemViewHolder>() {
        val products = ArrayList<ProductsResult>()
        var selectedIndex = 0
        override fun getItemCount(): Int {
            return products.size
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // Sets the last n characters to 14dp; for example, "99/年" with n 2 gives a span over
            // [2, 4), which is "/年".
            fun spanSize(s: String, n: Int): SpannableString {
                val spannableString = SpannableString(s)
                val absoluteSizeSpan = AbsoluteSizeSpan(14, true)
                spannableString.setSpan(absoluteSizeSpan, s.length - n, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                return spannableString
            }

            // Colors the first n characters black; with n 6 on the renewal text this covers
            // "到期自动续费", and the price keeps the view's color.
            fun spanColor(s: String, n: Int): SpannableString {
                val spannableString = SpannableString(s)
                val foregroundColorSpan = ForegroundColorSpan(Color.BLACK)
                spannableString.setSpan(foregroundColorSpan, 0, n, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                return spannableString
            }

            val product = products[position]
            val itemBinding = holder.binding
            itemBinding.tvProductName.text = product.productName
            // The badge is reset on every bind because holders are reused; only a type 17 card
            // with trialUsed shows it again.
            itemBinding.tvBadge.visibility = View.INVISIBLE
            val days: Int

            when (product.memberType) {
                7 -> {
                    itemBinding.layoutAutoRenew.visibility = View.INVISIBLE

                    itemBinding.tvSubPrice.visibility = View.VISIBLE
                    itemBinding.cardProduct.isSelected = (position == selectedIndex)
                    itemBinding.tvPrice.text = spanSize("${product.price}/年", 2)
                    // Per-day price is price divided by 365 to two decimals; for example, price
                    // 365 gives "365/年" with "/年" at 14dp and "折合1.00/天".
                    itemBinding.tvSubPrice.text = "折合" + String.format("%.2f", product.price.toFloat() / 365) + "/天"
                    itemBinding.tvPriceTip.visibility = View.INVISIBLE
                    itemBinding.btnQuestion.visibility = View.INVISIBLE

                }

                17 -> {
                    itemBinding.tvSubPrice.visibility = View.VISIBLE
                    itemBinding.cardProduct.isSelected = (position == selectedIndex)
                    // With trialUsed the card is disabled and greyed out, and the click listener
                    // below also returns early for this case.
                    itemBinding.cardProduct.isEnabled = !trialUsed
                    // The day count comes from the current user's first sub-type 17 entry's
                    // tryoutTime, with 1 used when there is no user, no such entry or no
                    // tryoutTime.
                    days = UserHolder.getUser()?.userPrivileges?.members?.firstOrNull { it1 ->
                        it1.privilegeSubType == 17
                    }?.tryoutTime ?: 1
                    // The span covers the last three characters; for example, price 0.1 and 7 days
                    // give "0.1/7天" with "/7天" at 14dp.
                    itemBinding.tvPrice.text = spanSize("${product.price}/${days}天", 3)
                    itemBinding.tvPriceTip.visibility = View.VISIBLE
                    itemBinding.btnQuestion.visibility = View.VISIBLE

                    if (trialUsed) {
                        itemBinding.layoutAutoRenew.visibility = View.INVISIBLE
                        itemBinding.tvBadge.visibility = View.VISIBLE
                        itemBinding.tvProductName.setTextColor(Color.parseColor("#FFB1B1B1"))
                        itemBinding.tvPrice.setTextColor(Color.parseColor("#FFB1B1B1"))
                        itemBinding.tvSubPrice.setTextColor(Color.parseColor("#FFB1B1B1"))
                        // The renewal price shown in both branches comes from
                        // ProductHolder.getHighlightProduct().
                        itemBinding.tvSubPrice.text = "到期自动续费" + ProductHolder.getHighlightProduct()?.price + "/月"
                        itemBinding.tvPriceTip.setTextColor(Color.parseColor("#FFB1B1B1"))
                        itemBinding.btnQuestion.setImageResource(R.drawable.ic_question_0)
                    } else {
                        itemBinding.layoutAutoRenew.visibility = View.VISIBLE
                        itemBinding.tvBadge.visibility = View.INVISIBLE
                        itemBinding.tvProductName.setTextColor(Color.parseColor("#FFBE6B09"))
                        itemBinding.tvPrice.setTextColor(Color.parseColor("#FFBE6B09"))
                        itemBinding.tvSubPrice.setTextColor(Color.parseColor("#FFBE6B09"))
                        itemBinding.tvSubPrice.text = spanColor("到期自动续费" + ProductHolder.getHighlightProduct()?.price + "/月", 6)
                        itemBinding.tvPriceTip.setTextColor(Color.parseColor("#FF333333"))
                        itemBinding.btnQuestion.setImageResource(R.drawable.ic_question_1)

                        //问号提示
                        itemBinding.btnQuestion.setDebouncedClickListener {
                            val builder = AlertDialog.Builder(hostContext)
                            builder.setMessage("可在支付宝-支付设置管理自动续费服务")
                                .setPositiveButton("确定") { dialog, which ->
                                    dialog.dismiss()
                                }
                            builder.show()
                        }
                    }
                }

                // The sub-price view is hidden for this type, although its text is still set.
                18 -> {
                    itemBinding.layoutAutoRenew.visibility = View.INVISIBLE
                    itemBinding.tvSubPrice.visibility = View.INVISIBLE
                    itemBinding.cardProduct.isSelected = (position == selectedIndex)

                    itemBinding.tvPrice.text = spanSize("${product.price}/终身", 3)
                    itemBinding.tvSubPrice.text = "折合0.01/天"
                    itemBinding.tvPriceTip.visibility = View.INVISIBLE
                    itemBinding.btnQuestion.visibility = View.INVISIBLE
                }

            }
            // The listener captures this bind's position and product. Changing the selection
            // rebinds every row so both the old and new cards update their selected state, then
            // the pay method is matched to the product.
            itemBinding.cardProduct.setOnClickListener { view ->
                if (product.memberType == 17 && trialUsed) {
                    return@setOnClickListener
                }
                if (position != selectedIndex) {
                    selectedIndex = position
                    notifyDataSetChanged()
                    applyProductType(product)
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ItemViewHolder {
            // Each holder wraps a freshly inflated item binding that is not attached to the
            // parent, as RecyclerView requires.
            return ItemViewHolder(
                ItemVipProductBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
        }

        inner class ItemViewHolder(val binding: ItemVipProductBinding) :
            RecyclerView.ViewHolder(binding.root)
    }

    companion object {
        /**
         * Stores forDialog in the arguments, so onViewCreated can read it, including after the
         * fragment is recreated.
         */
        fun newInstance(forDialog: Boolean) =
            VipFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("forDialog", forDialog)
                }
            }
    }
}
