/*
 * Hosts a search screen that swaps an input page and a results page inside one container. The
 * search box, the search button, the keyboard's search action and back navigation drive the swap.
 * The keyboard action and the button trim the text, add it to the input page's history, set query
 * and outputShown, show the results page and call its search. Clearing the box or going back
 * returns to the input page. Both back paths check outputShown to choose between returning to
 * input and finishing.
 */
package com.welsatec.coolfun.ui.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentTransaction
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ui.base.BaseActivity
import util.Analytics
import util.SafeClickListener
import databinding.ActivitySearch2Binding

class SearchActivity2 : BaseActivity() {


    private val bindingLazy = lazy { ActivitySearch2Binding.inflate(LayoutInflater.from(this)) }
    override fun getBinding() = bindingLazy.value

    // true while the result page is showing
    private var outputShown: Boolean = false
    private var inputFragment: SearchInputFragment? = null
    /**
     * Hides the results page first. Then it reuses the input fragment from the field, or from the
     * fragment manager by tag after recreation, or else creates and adds it, so the container
     * never gets a second copy.
     */
    private fun showInputFragment() {
        if (outputFragment != null)
            supportFragmentManager.beginTransaction().hide(outputFragment!!).commit()

        if (inputFragment == null) {
            inputFragment = supportFragmentManager.findFragmentByTag("search_input") as SearchInputFragment?
        }
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        if (inputFragment == null) {
            inputFragment = SearchInputFragment()
            transaction.add(R.id.container, inputFragment!!, "search_input")
        }
        transaction.show(inputFragment!!).commit()
    }

    private var outputFragment: SearchOutputFragment? = null
    private var query: String? = ""

    /**
     * Mirrors showInputFragment for the results page, using the search_output tag.
     */
    private fun showOutputFragment() {
        if (inputFragment != null)
            supportFragmentManager.beginTransaction().hide(inputFragment!!).commit()

        if (outputFragment == null) {
            outputFragment = supportFragmentManager.findFragmentByTag("search_output") as SearchOutputFragment?
        }
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        if (outputFragment == null) {
            outputFragment = SearchOutputFragment()
            transaction.add(R.id.container, outputFragment!!, "search_output")
        }
        transaction.show(outputFragment!!).commit()
    }

    /**
     * Also calls reset on the results fragment, which the empty-text path in afterTextChanged does
     * not do.
     */
    private fun resetToInput() {
        outputShown = false
        showInputFragment()
        outputFragment?.reset()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the results page, back only returns to the input page and exits without calling
            // super. On the input page the activity finishes and the event still goes to super.
            if (outputShown) {
                resetToInput()
                return false
            }
            this.finish()
        }
        return super.onKeyDown(keyCode, event)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Output goes first, then input, so both fragments get added and showInputFragment hides
        // the results page. The screen therefore opens on input.
        showOutputFragment()
        showInputFragment()

        getBinding().btnBack.setOnClickListener {
            if (outputShown) {
                resetToInput()
            } else {
                this.finish()
            }
        }
        val edit = getBinding().etSearch
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                when {
                    // Emptying the box returns to the input page; non-empty text never switches
                    // pages here.
                    s.isEmpty() -> {
                        outputShown = false
                        showInputFragment()
                    }
                }
                if (s.isNotEmpty())
                    getBinding().btnClear.visibility = View.VISIBLE
                else
                    getBinding().btnClear.visibility = View.GONE
            }
        })
        edit.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    val text = v?.text?.trim()?.toString()
                    if (text != null) {
                        if (text.isNotEmpty()) {
                            hideKeyboard()
                            query = text
                            Analytics.onEvent(this@SearchActivity2, "box_search")
                            inputFragment?.addSearchHistory(text)
                            outputShown = true
                            showOutputFragment()
                            outputFragment?.search(true, text)
                        } else {
                            toast("请输入关键字")
                        }
                    }
                    // Reports the search action as handled even when the text is empty or null.
                    true
                }
                else -> {
                    false
                }
            }
        }
        getBinding().btnClear.setOnClickListener {
            getBinding().etSearch.setText("")
            // setText("") above has already triggered afterTextChanged, which returned to the
            // input page and hid this button.
            query = ""
        }
        getBinding().btnSearch.setOnClickListener(object : SafeClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                // The button logs the event before the empty check, while the keyboard path logs
                // it only for non-empty text.
                Analytics.onEvent(this@SearchActivity2, "box_search")
                val text = getBinding().etSearch.text.toString().trim()
                Log.d(TAG, "onPreventDoubleClick: ${text.isEmpty()}")
                if (text.isEmpty()) {
                    toast("请输入关键字")
                } else {
                    hideKeyboard()
                    query = text
                    inputFragment?.addSearchHistory(text)
                    outputShown = true
                    showOutputFragment()
                    outputFragment?.search(true, text)
                }
            }
        })
    }

    fun hideKeyboard() {
        val inputMM = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMM.hideSoftInputFromWindow(
            getBinding().etSearch.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    /**
     * A non-empty keyword extra from the launching intent takes priority over text. For example,
     * keyword abc and text x put abc in the box with the cursor at 3. An empty or missing extra
     * uses text instead.
     */
    fun fillSearchBox(text: String) {
        intent.getStringExtra("keyword")?.also {
            if (it.isNotEmpty()) {
                getBinding().etSearch.text = SpannableStringBuilder(it)
                getBinding().etSearch.setSelection(it.length)
            } else {
                getBinding().etSearch.setText(text)
                getBinding().etSearch.setSelection(text.length)
            }
        } ?: let {
            getBinding().etSearch.setText(text)
            getBinding().etSearch.setSelection(text.length)
        }
    }

    /**
     * Neither trims nor adds to history. setText first runs afterTextChanged, which for non-empty
     * text only shows the clear button.
     */
    fun search(searchStr: String) {
        getBinding().etSearch.setText(searchStr)
        getBinding().etSearch.setSelection(searchStr.length)
        query = searchStr
        outputShown = true
        showOutputFragment()
        outputFragment?.search(true, searchStr)
    }

    /**
     * Holds the last submitted query: empty at start and after the clear button, otherwise the
     * text of the latest search.
     */
    fun getQuery(): String? {
        return query
    }
}
