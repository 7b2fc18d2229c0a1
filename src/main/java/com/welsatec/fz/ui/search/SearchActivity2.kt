/*
 * Hosts a search screen that swaps an input fragment and a results fragment in one container,
 * driven by the search box, search button, keyboard search action, back key and clear button. The
 * shared showingResults flag records which fragment is visible and decides whether back returns to
 * input or finishes the activity. Each search trims the text, stores it in keyword, passes it to
 * the input fragment, switches to output and asks the output fragment to search. Fragments are
 * looked up by tag before being created, so ones the fragment manager already holds are reused
 * rather than added twice.
 */
package com.welsatec.fz.ui.search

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
import com.welsatec.push.R
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.PreventDoubleClickListener
import ui.binding.ActivitySearchBinding

class SearchActivity2 : BaseActivity() {

    override val binding: ActivitySearchBinding by lazy {
        ActivitySearchBinding.inflate(LayoutInflater.from(this))
    }

    private var showingResults = false
    private var keyword: String? = ""
    private var inputFragment: SearchInputFragment? = null
    private var outputFragment: SearchOutputFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Switching to output and then to input creates both fragments up front, so outputFragment
        // is non-null for later searches, and leaves the input fragment visible.
        switchToOutput()
        switchToInput()

        binding.backButton.setOnClickListener { onBackClicked() }

        binding.searchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    // Emptying the box, whether by typing or through the clear button, returns to
                    // the input view even while results are shown.
                    if (it.isEmpty()) {
                        showingResults = false
                        switchToInput()
                    }
                    if (it.isNotEmpty()) {
                        binding.clearButton.visibility = View.VISIBLE
                    } else {
                        binding.clearButton.visibility = View.GONE
                    }
                }
            }
        })

        binding.searchEdit.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = v?.text?.toString()?.trim()
                if (keyword != null) {
                    if (keyword.isNotEmpty()) {
                        hideKeyboard()
                        this.keyword = keyword
                        MobTracker.trackEvent(this, "box_search")
                        inputFragment?.search(keyword)
                        showingResults = true
                        switchToOutput()
                        outputFragment?.search(true, keyword)
                    } else {
                        toast("\u8bf7\u8f93\u5165\u5173\u952e\u5b57")
                    }
                }
                return@setOnEditorActionListener true
            }
            false
        }

        binding.clearButton.setOnClickListener { onClearClicked() }

        // Follows the same steps as the keyboard search action, but the tracking event fires
        // before the blank check, so taps with an empty box are tracked as well.
        binding.searchButton.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                MobTracker.trackEvent(this@SearchActivity2, "box_search")
                val keyword = binding.searchEdit.text.toString().trim()
                Log.d(TAG, "onPreventDoubleClick: ${keyword.isEmpty()}")
                if (keyword.isEmpty()) {
                    toast("\u8bf7\u8f93\u5165\u5173\u952e\u5b57")
                    return
                }
                hideKeyboard()
                this@SearchActivity2.keyword = keyword
                inputFragment?.search(keyword)
                showingResults = true
                switchToOutput()
                outputFragment?.search(true, keyword)
            }
        })
    }

    fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.searchEdit.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun fillSearchBox(hotSearchText: String) {
        // A non-empty keyword extra from the launching intent wins over the hot search text;
        // either way the caret is placed after the last character.
        val keyword = intent.getStringExtra("keyword")
        if (keyword.isNullOrEmpty()) {
            binding.searchEdit.setText(hotSearchText)
            binding.searchEdit.setSelection(hotSearchText.length)
        } else {
            binding.searchEdit.setText(SpannableStringBuilder(keyword))
            binding.searchEdit.setSelection(keyword.length)
        }
    }

    // Puts the text into the search box and shows its results.
    fun performSearch(searchStr: String) {
        // Non-empty text only makes the watcher show the clear button. Unlike the other search
        // paths, the input fragment is not given this keyword.
        binding.searchEdit.setText(searchStr)
        binding.searchEdit.setSelection(searchStr.length)
        keyword = searchStr
        showingResults = true
        switchToOutput()
        outputFragment?.search(true, searchStr)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While results show, back returns to the input view and returns false without calling
            // super, so the activity stays open; otherwise it finishes and the key still reaches
            // super.
            if (showingResults) {
                resetSearch()
                return false
            }
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    fun getKeyword(): String? {
        return keyword
    }

    private fun onBackClicked() {
        if (showingResults) {
            resetSearch()
        } else {
            finish()
        }
    }

    private fun resetSearch() {
        showingResults = false
        switchToInput()
        outputFragment?.preloadNativeAd()
    }

    private fun onClearClicked() {
        // Setting empty text fires the text watcher, which clears showingResults and switches to
        // the input view.
        binding.searchEdit.setText("")
        keyword = ""
    }

    private fun switchToInput() {
        // The other fragment is hidden in its own committed transaction before this one is shown.
        outputFragment?.let { supportFragmentManager.beginTransaction().hide(it).commit() }
        // The tag lookup runs only while the field is null, so a fragment already attached under
        // this tag is reused.
        if (inputFragment == null) inputFragment = supportFragmentManager.findFragmentByTag("search_input") as SearchInputFragment?
        val transaction = supportFragmentManager.beginTransaction()
        if (inputFragment == null) {
            inputFragment = SearchInputFragment()
            transaction.add(R.id.container, inputFragment!!, "search_input")
        }
        transaction.show(inputFragment!!).commit()
    }

    private fun switchToOutput() {
        // Mirrors switchToInput with the two fragments' roles swapped.
        inputFragment?.let { supportFragmentManager.beginTransaction().hide(it).commit() }
        if (outputFragment == null) outputFragment = supportFragmentManager.findFragmentByTag("search_output") as SearchOutputFragment?
        val transaction = supportFragmentManager.beginTransaction()
        if (outputFragment == null) {
            outputFragment = SearchOutputFragment()
            transaction.add(R.id.container, outputFragment!!, "search_output")
        }
        transaction.show(outputFragment!!).commit()
    }
}
