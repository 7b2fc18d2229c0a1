/*
 * Default factory methods that each build a module object around the given adapter; an implementer
 * can override them to return its own.
 */
package com.chad.library.adapter.base

interface e_2 {
  fun a(adapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.module.b {
    return com.chad.library.adapter.base.module.b(adapter)
  }

  fun b(adapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.module.a_2 {
    return com.chad.library.adapter.base.module.a_2(adapter)
  }

  fun d(adapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.module.c_2 {
    return com.chad.library.adapter.base.module.c_2(adapter)
  }
}
