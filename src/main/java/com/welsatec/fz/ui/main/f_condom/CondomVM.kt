/*
 * Loads the categories once at construction, then pages source items of the first category into
 * sourceList and reports outcomes through refreshState and loadMoreState. A non-empty category
 * result starts the first refresh, so a refresh must come before any load-more. A refresh resets
 * paging and replaces the list, while a load-more appends to it; both request pages of 10.
 */
package com.welsatec.fz.ui.main.f_condom

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryBean
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.LoadResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class CondomVM : ViewModel() {
    val categories: MutableStateFlow<ArrayList<CategoryData>?> = MutableStateFlow(null)
    val sourceList: MutableStateFlow<ArrayList<SourceListResult>?> = MutableStateFlow(null)

    /**
     * Next page to request: after a refresh asks for page 1 it holds 2, and each load-more request
     * advances it by one.
     */
    private var page = 1

    val refreshState = MutableSharedFlow<LoadResult>()
    val loadMoreState = MutableSharedFlow<LoadResult>()

    init {
        loadCategories()
    }

    private fun loadCategories() {
        PicRepo.getNewCategories(14).subscribe({ data ->
            data?.let { onCategoriesLoaded(it) }
        }, { error ->
            onCategoriesError(error)
        })
    }

    /**
     * An empty result leaves categories null and starts no refresh, though the list is still saved
     * to FzPref as JSON; a null result does neither.
     */
    private fun onCategoriesLoaded(data: CategoryBean) {
        data.result?.let { categoryList ->
            if (categoryList.size > 0) {
                this.categories.value = categoryList
                refreshCondomList()
            }
            val listJson = Gson().toJson(categoryList)
            FzPref.setCategories(listJson)
        }
    }

    private fun onCategoriesError(error: Throwable) {
        viewModelScope.launch {
            refreshState.emit(LoadResult(success = false))
        }
    }

    fun loadMoreCondomList() {
        // Only the first category is paged; page is read and incremented before the response
        // arrives, so a failure must undo it.
        categories.value?.get(0)?.let { category ->
            category.id?.let { cateId ->
                PicRepo.getSourceList(cateId, category.wallType, page++, 10, 1).subscribe({ data ->
                    data?.let { onLoadMoreSuccess(it) }
                }, { error ->
                    onLoadMoreError(error)
                })
            }
        }
    }

    fun refreshCondomList() {
        // Before categories exist, a refresh retries the category load, whose success calls back
        // into this method.
        if (categories.value == null) {
            loadCategories()
            return
        }
        categories.value?.get(0)?.let { category ->
            page = 1
            category.id?.let { cateId ->
                PicRepo.getSourceList(cateId, category.wallType, page++, 10, 1).subscribe({ data ->
                    data?.let { onRefreshSuccess(it) }
                }, { error ->
                    onRefreshError(error)
                })
            }
        }
    }

    private fun onLoadMoreSuccess(data: SourceListBean) {
        data.result?.let {
            // A new list instance is assigned so the StateFlow sees a changed value and emits.
            val currentList = ArrayList(sourceList.value!!)
            currentList.addAll(it)
            sourceList.value = currentList

            viewModelScope.launch {
                // A full page of 10 means more may follow; 7 items, for example, sets noMoreData.
                loadMoreState.emit(LoadResult(noMoreData = it.size < 10))
            }
        }
    }

    private fun onRefreshSuccess(data: SourceListBean) {
        data.result?.let {
            sourceList.value = it

            viewModelScope.launch {
                refreshState.emit(LoadResult(noMoreData = it.size < 10))
            }
        }
    }

    private fun onLoadMoreError(error: Throwable) {
        // Rolls back the increment made when the request was sent, so the next load-more asks for
        // the same page again.
        page--
        viewModelScope.launch {
            loadMoreState.emit(LoadResult(success = false))
        }
    }

    private fun onRefreshError(error: Throwable) {
        viewModelScope.launch {
            refreshState.emit(LoadResult(success = false))
        }
    }
}
