/*
 * Fetches categories once when the view model is created, then loads the first category's source
 * list ten items per page into a state flow. When categories arrive they are published, saved to
 * preferences as JSON, and refresh runs if the list is non-empty. refresh requests page 1 and
 * replaces the list, while loadMore appends the next page to a copy. Each request that finishes
 * emits a LoadState on refreshState or loadMoreState.
 */
package com.welsatec.coolfun.ui.condom

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.http.bean.SourceListResult
import util.LoadState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class CondomVM: ViewModel() {
    /**
     * This is the next page to request, and after a successful refresh it is 2.
     */
    private var page = 1;
    val categories = MutableStateFlow<ArrayList<CategoryData>?>(null)
    val sourceList = MutableStateFlow<ArrayList<SourceListResult>?>(null)
    /**
     * With no replay, a state emitted while nothing collects is lost.
     */
    val refreshState = MutableSharedFlow<LoadState>()
    val loadMoreState = MutableSharedFlow<LoadState>()
    init {
        PicRepo.getNewCategories(14)
            .subscribe({
                if (it?.result != null) {
                    if (it.result!!.size > 0) {
                        categories.value = it.result

                        refresh()
                    }

                    val json = Gson().toJson(it.result)
                    FzPref.saveCategories(json)
                }
            }, {

            })
    }

    fun loadMore() {
        if (categories.value == null || categories.value?.get(0) == null)
            return

        val catIndex = 0
        val category = categories.value!![catIndex]
        if (category.id != null) {
            // page++ sends the current page and advances the counter, so the error branch below
            // decrements it and the same page is requested again next time.
            PicRepo.getSourceList(category.id!!, category.wallType, page++, 10, 1)
                .subscribe({ sl ->
                    val result = sl?.result
                    if (result != null) {
                        // copy so the state flow sees a new value
                        val sLData = ArrayList(sourceList.value!!)
                        sLData.addAll(result)
                        sourceList.value = sLData

                        viewModelScope.launch {
                            // A page of 7 items gives noMore true, while a full page of 10 gives
                            // false.
                            val state = LoadState(noMore = result.size < 10)
                            loadMoreState.emit(state)
                        }
                    }
                }, {
                    page--
                    viewModelScope.launch {
                        loadMoreState.emit(LoadState(noMore = false))
                    }
                })
        }
    }

    fun refresh() {
        if (categories.value == null || categories.value?.get(0) == null)
            return

        page = 1
        val catIndex = 0
        val category = categories.value!![catIndex]
        if (category.id != null) {
            PicRepo.getSourceList(category.id!!, category.wallType, page++, 10, 1)
                .subscribe({ sl ->
                    val result = sl?.result
                    if (result != null) {
                        // The list is replaced rather than appended, which drops any pages loaded
                        // earlier.
                        sourceList.value = result
                        // emit suspends, so it needs a coroutine, and the subscribe callback is
                        // not one.
                        viewModelScope.launch {
                            val state = LoadState(noMore = result.size < 10)
                            refreshState.emit(state)
                        }
                    }
                }, {
                    viewModelScope.launch {
                        refreshState.emit(LoadState(noMore = false))
                    }
                })
        }

    }
}
