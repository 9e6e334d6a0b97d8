// Stand-in for com.mukesh:otpview, which no registry serves: only the members this project calls.
// A one-line digit field (its length set by the layout's maxLength) that draws the item
// background behind each character cell.
package com.mukesh

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class OtpView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var itemBackground: Drawable? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        isSingleLine = true
    }

    fun setItemBackground(background: Drawable?) {
        itemBackground = background
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        itemBackground?.let { item ->
            val cells = maxOf(text?.length ?: 0, 1)
            val cell = width / cells
            for (i in 0 until cells) {
                item.setBounds(i * cell, 0, (i + 1) * cell, height)
                item.draw(canvas)
            }
        }
        super.onDraw(canvas)
    }
}
