/*
 * Shows a bottom-anchored wheel picker of categories and reports the chosen one through
 * onSelectedCallback. newInstance stores a type argument. onViewCreated builds CategoryAdapter,
 * attaches it to the wheel, then uses that type to load either the video list or the other
 * category list from FzPref, parsing the JSON with Gson into the adapter. As the wheel settles,
 * the adapter's onItemSelected hands the item back to the dialog, which keeps it in
 * selectedCategory until the confirm button passes it to the callback and dismisses. The adapter
 * must exist before loading, because the load functions push their lists through categoryAdapter.
 */
package com.welsatec.fz.ui.dialog

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.welsatec.push.R
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.ui.base.BaseDialog
import ui.binding.DialogCategoriesBinding
import com.google.gson.reflect.TypeToken
import wheel.BaseWheelAdapter

class CategoryDialog : BaseDialog() {
    private lateinit var binding: DialogCategoriesBinding
    private var categoryAdapter: CategoryAdapter? = null
    /**
     * Copies of the stored list minus its first entry; only one of the two is filled, depending on
     * the type argument.
     */
    private var topCategories:ArrayList<CategoryData>? = null
    private var bottomCategories:ArrayList<CategoryData>? = null
    /**
     * Set only by the adapter's listener and null until the wheel reports a valid position;
     * confirming while it is null dismisses without calling back.
     */
    private var selectedCategory:CategoryData? = null
    /**
     * Assigned by the caller after newInstance and not kept in the arguments bundle, so a fragment
     * recreated by the system has no callback until it is set again.
     */
    var onSelectedCallback: ((CategoryData) -> Unit)? = null

    companion object{
        /**
         * A type of 0 loads the video categories and any other value loads the top categories; see
         * onViewCreated.
         */
        fun newInstance(type:Int):CategoryDialog{
            val bundle= Bundle()
            val dialog=CategoryDialog()
            bundle.putInt("type",type)
            dialog.arguments=bundle
            return dialog
        }
    }

    /**
     * Does nothing when the stored string is empty or parses to one entry or none, since with
     * exactly one entry dropping the first would leave nothing to show. Example: four stored
     * entries give a wheel of three, and wheel position 0 then maps to stored entry 1.
     */
    private fun loadTopCategories(){
        if (FzPref.getCategories().isNotEmpty()) {
            val gson = Gson()
            // The TypeToken keeps the generic ArrayList<CategoryData> type so Gson builds
            // CategoryData elements instead of maps.
            val type = object : TypeToken<ArrayList<CategoryData>>() {}.type
            val list = gson.fromJson<ArrayList<CategoryData>>(FzPref.getCategories(), type)
            if (!list.isNullOrEmpty() && list.size>1) {
                // The list is copied, so the removal below changes only this copy, and the adapter
                // keeps a reference to that copy.
                topCategories=ArrayList<CategoryData>().apply { addAll(list) }
                // The first stored entry is not shown in the wheel
                topCategories?.removeAt(0)
                topCategories?.let { categoryAdapter?.setCategories(it) }
            }
        }
    }

    /**
     * Same steps as loadTopCategories, reading FzPref.getVideoCategories() instead.
     */
    private fun loadBottomCategories(){
        if (FzPref.getVideoCategories().isNotEmpty()) {
            val gson = Gson()
            val type = object : TypeToken<ArrayList<CategoryData>>() {}.type
            val list = gson.fromJson<ArrayList<CategoryData>>(FzPref.getVideoCategories(), type)
            if (!list.isNullOrEmpty() && list.size>1) {
                bottomCategories=ArrayList<CategoryData>().apply { addAll(list) }
                // The first stored entry is not shown in the wheel
                bottomCategories?.removeAt(0)
                bottomCategories?.let { categoryAdapter?.setCategories(it) }
            }
        }
    }

    private fun onConfirmClick(view: View) {
        selectedCategory?.let { onSelectedCallback?.invoke(it) }
        dismissAllowingStateLoss()
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Local copies let the null checks smart-cast the dialog and its window.
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // Clearing the decor view padding lets the content reach the window edges.
                window.decorView.setPadding(0, 0, 0, 0)
                // Width comes from the system display metrics; setLayout below applies it together
                // with the WRAP_CONTENT height read back from attributes.
                val screenWidth = Resources.getSystem().displayMetrics.widthPixels
                val params = window.attributes
                params.gravity = Gravity.BOTTOM
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = params
                window.setWindowAnimations(R.style.splash_dialog_style)
                window.setLayout(screenWidth, window.attributes.height)
                // A transparent window background leaves only the layout's own background visible.
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogCategoriesBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener only records the item, and nothing reaches onSelectedCallback until confirm
        // is pressed.
        categoryAdapter = CategoryAdapter().apply {
            setOnCategorySelectedListener(object: CategoryAdapter.OnCategorySelectedListener {
                override fun onCategorySelected(category: CategoryData) {
                    selectedCategory = category
                }
            })
        }
        binding.wheelView.setRecyclerWheelViewAdapter(categoryAdapter!!)

        // A missing argument also reads as 0, so the video list is the default.
        val type = arguments?.getInt("type") ?: 0
        if (type == 0) {
            loadBottomCategories()
        } else {
            loadTopCategories()
        }
        binding.confirmButton.setOnClickListener { onConfirmClick(it)  }
    }


    /**
     * Wheel adapter over a single category list. The dialog supplies the list and the listener,
     * and the wheel calls the overrides below.
     */
    internal class CategoryAdapter :
        BaseWheelAdapter() {
        private var categories: ArrayList<CategoryData>? = null
        private var listener: OnCategorySelectedListener? = null

        interface OnCategorySelectedListener {
            fun onCategorySelected(category: CategoryData)
        }

        internal class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val textView:TextView

            init {
                textView = view.findViewById(R.id.tv_category)
            }
        }

        /**
         * Keeps the given list by reference and redraws all rows, so later changes to that list
         * appear only after another notify.
         */
        fun setCategories(mCategoriesList: ArrayList<CategoryData>) {
            this.categories = mCategoriesList
            notifyDataSetChanged()
        }

        fun setOnCategorySelectedListener(onSelectedCallBack: OnCategorySelectedListener) {
            listener = onSelectedCallBack
        }

        override fun getRealItemCount(): Int {
            // Returns zero when no list has been set, so the wheel is empty until a load succeeds.
            return categories?.size ?: 0
        }

        override fun onItemSelected(position: Int) {
            categories?.let {
                // Out-of-range positions are logged and leave the dialog's current selection
                // unchanged; with no list set, nothing happens.
                if (position >= 0 && position < it.size) {
                    listener?.onCategorySelected(it[position])
                } else {
                    Log.e("recyclerwheelview", "onSelectedItemPosition error")
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_categories_list, parent, false)
            return CategoryViewHolder(view)
        }

        /**
         * The selected row uses an 18sp font with its own background and text colors.
         * onBindNormalViewHolder uses 14sp and a second colour pair, and together the two methods
         * mark the current row.
         */
        override fun onBindSelectedViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            categories?.let {
                val category = it[position]
                // The cast holds because onCreateViewHolder only ever creates CategoryViewHolder.
                val viewHolder = holder as CategoryViewHolder
                viewHolder.textView.setBackgroundColor(Color.parseColor("#376FFF"))
                viewHolder.textView.setTextColor(Color.parseColor("#ffffff"))
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                viewHolder.textView.text = category.category
            }
        }

        /**
         * Sets every property that onBindSelectedViewHolder changes, because a recycled holder can
         * still carry the selected style.
         */
        override fun onBindNormalViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            categories?.let {
                val category = it[position]
                val mViewHolder = holder as CategoryViewHolder
                mViewHolder.textView.setBackgroundColor(Color.parseColor("#ffffff"))
                mViewHolder.textView.setTextColor(Color.parseColor("#666666"))
                mViewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                mViewHolder.textView.text = category.category
            }
        }
    }

}
