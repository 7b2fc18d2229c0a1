/*
 * Loads two category lists from PicRepo as soon as the view model is built and publishes each
 * through its own state flow. The list for argument 1 goes to categories and the list for argument
 * 2 goes to videoCategories. When a non-empty list arrives, its first category's id and wallType
 * start one more getSourceList request. That result is wrapped as a banner SourceListResult in
 * topResult or videoTopResult. Every non-null category list is also written to FzPref as Gson
 * JSON. Each subscription's dispose function is kept so that onCleared can cancel it.
 */
package com.welsatec.fz.ui.main

import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryBean
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.fz.http.bean.SourceListResult

import kotlinx.coroutines.flow.MutableStateFlow

class SourceListViewModel : ViewModel() {
    /**
     * Starts as an empty list, so collectors see an empty list before the first load finishes.
     */
    private val _categories = MutableStateFlow(arrayListOf<CategoryData>())
    val categories: MutableStateFlow<ArrayList<CategoryData>>
        get() = _categories

    /**
     * Stays null until the first category's source list has been loaded and wrapped.
     */
    private val _topCategoryResult = MutableStateFlow<SourceListResult?>(null)
    val topResult: MutableStateFlow<SourceListResult?>
        get() = _topCategoryResult

    private val _videoCategories = MutableStateFlow(arrayListOf<CategoryData>())
    val videoCategories: MutableStateFlow<ArrayList<CategoryData>>
        get() = _videoCategories

    private val _videoTopResult = MutableStateFlow<SourceListResult?>(null)
    val videoTopResult: MutableStateFlow<SourceListResult?>
        get() = _videoTopResult

    /**
     * Holds dispose functions for the two init requests and for each nested source-list request
     * added later from a callback, so onCleared reaches all of them.
     */
    private val disposers = mutableListOf<() -> Unit>()

    init {
        // Both requests start in parallel with no ordering between them, and each updates only its
        // own flow and preference.
        PicRepo.getNewCategories(1)
            .subscribe({ result ->
                onCategoriesLoaded(result)
            }, { e ->
                onCategoriesError(e)
            }).let { disposers.add(it::dispose) }
        PicRepo.getNewCategories(2)
            .subscribe({ result ->
                onVideoCategoriesLoaded(result)
            }, { e ->
                onVideoCategoriesError(e)
            }).let { disposers.add(it::dispose) }
    }

    private fun onCategoriesLoaded(data: CategoryBean?) {
        // A null bean or null result skips everything, including the preference write below.
        data?.result?.let { list ->
            if (list.size > 0) {
                _categories.value = list
                val id = list[0].id
                // A null id still publishes the categories but leaves topResult at its previous
                // value.
                if (id != null) {
                    PicRepo.getSourceList(id, list[0].wallType, 1, 10, 1)
                        .subscribe({ sourceData ->
                            onSourceLoaded(sourceData)
                        }, { e ->
                            onSourceError(e)
                        }).let { disposers.add(it::dispose) }
                }
            }

            // Runs for every non-null list, so an empty list is saved as "[]".
            val gson = Gson()
            val cateText = gson.toJson(list)
            FzPref.setCategories(cateText)
        }
    }

    /**
     * Follows the same steps as onCategoriesLoaded, but writes to videoCategories, videoTopResult
     * and FzPref.setVideoCategories.
     */
    private fun onVideoCategoriesLoaded(data: CategoryBean?) {
        data?.result?.let { list ->
            if (list.size > 0) {
                _videoCategories.value = list
                val id = list[0].id
                if (id != null) {
                    PicRepo.getSourceList(id, list[0].wallType, 1, 10, 1)
                        .subscribe({ sourceData ->
                            onVideoSourceLoaded(sourceData)
                        }, { e ->
                            onVideoSourceError(e)
                        }).let { disposers.add(it::dispose) }
                }
            }

            val gson = Gson()
            val cateText = gson.toJson(list)
            FzPref.setVideoCategories(cateText)
        }
    }

    private fun onCategoriesError(e: Throwable) {
    }

    private fun onVideoCategoriesError(e: Throwable) {
    }

    /**
     * The whole list becomes one banner item (isBanner = true) rather than one entry per source.
     */
    private fun onVideoSourceLoaded(data: SourceListBean?) {
        data?.result?.let { list ->
            val result = SourceListResult(
                isBanner = true,
                bannerData = list
            )
            _videoTopResult.value = result
        }
    }

    /**
     * Wraps the list the same way as the video handler but sets topResult, and a null result keeps
     * the previous value.
     */
    private fun onSourceLoaded(data: SourceListBean?) {
        data?.result?.let { list ->
            val result = SourceListResult(
                isBanner = true,
                bannerData = list
            )
            _topCategoryResult.value = result
        }
    }

    private fun onSourceError(e: Throwable) {
    }

    private fun onVideoSourceError(e: Throwable) {
    }

    override fun onCleared() {
        // Runs every stored dispose before super.onCleared, then empties the list so a later call
        // cannot dispose anything twice.
        disposers.forEach { it() }
        disposers.clear()
        super.onCleared()
    }
}
