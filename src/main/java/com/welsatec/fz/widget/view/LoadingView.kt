package com.welsatec.fz.widget.view

import android.content.Context
import android.view.View

/** The lists' loading view; its callers only create it. */
class LoadingView(context: Context) : View(context)
