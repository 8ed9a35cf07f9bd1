/*
 * Callback reporting a clicked list item's view, position and data.
 */
package com.brivono.cms.common

import android.view.View

interface OnRecycleItemClickListener<T> {
    fun onItemClick(view: View, position: Int, data: T)
}
