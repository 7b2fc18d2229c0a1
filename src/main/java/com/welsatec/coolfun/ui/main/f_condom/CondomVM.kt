/*
 * Loads the categories for id 14 from PicRepo when the view model is created, keeps them in a
 * state flow and stores them as JSON in FzPref.beautyListBean. Once a non-empty category list
 * arrives, it requests the first page of sources for the first category. Refresh replaces the
 * source list and load-more appends to it, both sharing the page counter. Each result or error is
 * reported through its own shared flow.
 */
package com.welsatec.coolfun.ui.main.f_condom

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.CategoryBean
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.http.bean.SourceListBean
import com.welsatec.coolfun.http.bean.SourceListResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import util.PageState

class CondomVM : ViewModel() {
    private val categories = MutableStateFlow<ArrayList<CategoryData>?>(null)
    fun getCategories(): MutableStateFlow<ArrayList<CategoryData>?> {
        return categories
    }

    private val sourceList = MutableStateFlow<ArrayList<SourceListResult>?>(null)
    fun getSourceList(): MutableStateFlow<ArrayList<SourceListResult>?> {
        return sourceList
    }

    /**
     * Page number for the next request: after a refresh it is 2, because the refresh sends page 1
     * and then advances the counter.
     */
    private var page = 1

    private val refreshState = MutableSharedFlow<PageState>()
    fun getRefreshState(): MutableSharedFlow<PageState> {
        return refreshState
    }

    private val loadMoreState = MutableSharedFlow<PageState>()
    fun getLoadMoreState(): MutableSharedFlow<PageState> {
        return loadMoreState
    }

    init {
        PicRepo.getNewCategories(14)
            .subscribe(::onCategoriesLoaded, ::onCategoriesError)
    }

    private fun onCategoriesLoaded(categoryBean: CategoryBean?) {
        categoryBean?.result?.let { result ->
            if (result.size > 0) {
                categories.value = result
                // This runs only for a non-empty list, so the get(0) calls below never see an
                // empty list.
                refreshCondomList()
            }
            //缓存分类列表
            Gson().toJson(result).also { FzPref.beautyListBean = it }
        }
    }

    private fun onCategoriesError(throwable: Throwable?) {
    }


    fun refreshCondomList() {
        categories.value?.get(0)?.also { data ->
            page = 1
            data.id?.also {
                PicRepo.getSourceList(it, data.wallType, page++, 10, 1)
                    .subscribe(::onRefreshLoaded, ::onRefreshError)
            }
        }
    }

    fun loadMoreCondomList() {
        categories.value?.get(0)?.also { data ->
            data.id?.also {
                PicRepo.getSourceList(it, data.wallType, page++, 10, 1)
                    .subscribe(::onLoadMoreLoaded, ::onLoadMoreError)
            }
        }
    }

    private fun onRefreshLoaded(sourceListBean: SourceListBean?) {
        sourceListBean?.result?.let { result ->
            sourceList.value = result
            viewModelScope.launch {
                // The second flag is true when fewer than the page size of 10 came back. For
                // example, 7 items give true.
                refreshState.emit(PageState(false, result.size < 10))
            }
        }
    }

    private fun onRefreshError(throwable: Throwable?) {
        viewModelScope.launch {
            refreshState.emit(PageState(false, false))
        }
    }

    private fun onLoadMoreLoaded(sourceListBean: SourceListBean?) {
        sourceListBean?.result?.let { result ->
            ArrayList(sourceList.value.orEmpty()).also {
                it.addAll(result)
                sourceList.value = it
                viewModelScope.launch {
                    loadMoreState.emit(PageState(false, result.size < 10))
                }
            }
        }
    }

    private fun onLoadMoreError(throwable: Throwable?) {
        // Undoes the increment made in loadMoreCondomList, so the next load-more asks for the same
        // page again.
        page--
        viewModelScope.launch {
            loadMoreState.emit(PageState(false, false))
        }
    }


}
