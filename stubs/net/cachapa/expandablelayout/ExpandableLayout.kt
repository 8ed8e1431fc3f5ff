// Stand-in for the expandable-layout library (not served by any registry here): a container that
// shows or hides its content; it starts collapsed. Only the members the app calls.
package net.cachapa.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ExpandableLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var expanded = false

    init {
        visibility = GONE
    }

    fun setExpanded(expand: Boolean) {
        expanded = expand
        visibility = if (expand) VISIBLE else GONE
    }

    fun toggle() = setExpanded(!expanded)
}
