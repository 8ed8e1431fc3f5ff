// Stand-in for the input-mask library (not served by any registry here): formats an EditText with
// a mask such as "998 ([00]) [000]-[00]-[00]", where each [0] is a digit typed by the user and the
// rest is fixed text. Only the members the app calls.
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy

class MaskedTextChangedListener(
    private val format: String,
    private val field: EditText,
    private val valueListener: ValueListener?
) : TextWatcher {

    interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String)
    }

    /** The mask as characters: '0' marks a digit place, anything else is fixed. */
    private val slots = format.replace(Regex("\\[(0+)]")) { "\u0000".repeat(it.groupValues[1].length) }
    private val prefix = slots.substringBefore('\u0000')
    private var formatting = false

    /** The mask's shape, with 0 for each digit place. */
    fun placeholder(): String = slots.replace('\u0000', '0')

    override fun afterTextChanged(s: Editable) {
        if (formatting) return
        val typed = s.toString().removePrefix(prefix).filter { it.isDigit() }
        val digits = typed.take(slots.count { it == '\u0000' })
        val out = StringBuilder()
        var used = 0
        for (c in slots) {
            if (used == digits.length) break
            out.append(if (c == '\u0000') digits[used++] else c)
        }
        formatting = true
        field.setText(out)
        field.setSelection(out.length)
        formatting = false
        valueListener?.onTextChanged(digits.length == slots.count { it == '\u0000' }, digits, out.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    companion object {
        fun installOn(
            editText: EditText,
            primaryFormat: String,
            affineFormats: List<String> = emptyList(),
            affinityCalculationStrategy: AffinityCalculationStrategy = AffinityCalculationStrategy.PREFIX,
            valueListener: ValueListener? = null
        ): MaskedTextChangedListener {
            val listener = MaskedTextChangedListener(primaryFormat, editText, valueListener)
            editText.addTextChangedListener(listener)
            return listener
        }
    }
}
