package com.welsatec.fz.widget.view

import android.content.Context
import android.view.View

/** The lists' empty-state view; its callers only create it. */
class EmptyView(context: Context) : View(context)
