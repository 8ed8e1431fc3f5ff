// Stand-in for the loading-button library (not served by any registry here): a button that shows
// a busy state while the app's work runs. Only the members the app calls.
package br.com.simplepass.loadingbutton.customViews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class CircularProgressButton(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    private var idleText: CharSequence? = null

    /**
     * Shows the busy state, then runs the block.
     */
    fun startAnimation(onAnimationStarted: () -> Unit) {
        if (idleText == null) idleText = text
        text = "…"
        isEnabled = false
        onAnimationStarted()
    }

    fun revertAnimation() {
        idleText?.let { text = it }
        idleText = null
        isEnabled = true
    }
}
