// Stand-in for RotateLoading (com.victor.loading.rotate), which no registry serves: only the
// members this project calls. A spinner shown while started and hidden once stopped.
package com.victor.loading.rotate

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class RotateLoading @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs) {
    init {
        visibility = GONE
    }

    fun start() {
        visibility = VISIBLE
    }

    fun stop() {
        visibility = GONE
    }
}
