/*
 * A ViewPager whose swiping can be turned off, and which can pass touches to one embedded WebView
 * instead of paging. On ACTION_DOWN it checks the touch's screen coordinates against that view's
 * on-screen rectangle. The check applies only while the pager shows the page set by setSpinItem.
 */
package ie.telsario.android.ui.fpa

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView

import androidx.viewpager.widget.ViewPager

class TCViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    private var swipeEnabled: Boolean = true
    private var spinViewLocation: Int = 0
    private var spinView: View? = null
    private var hasSpinView: Boolean = false

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // When swiping is disabled, the pager consumes no touch events.
        return if (this.swipeEnabled) {
            super.onTouchEvent(ev)
        } else false
    }


    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val x = ev.rawX.toInt()
            val y = ev.rawY.toInt()

            // Let touches on the spin view through instead of paging
            if (hasSpinView && spinViewLocation == currentItem) {
                spinView?.let {
                    val location = IntArray(2)
                    it.getLocationOnScreen(location)
                    // left/top/right/bottom give the view's size. offsetTo then moves the
                    // rectangle to the view's screen position so it matches rawX/rawY. For
                    // example, a 300×200 view at screen (40,500) becomes (40,500)–(340,700), and a
                    // touch at (100,600) falls inside it.
                    val spinRect = Rect(it.left, it.top, it.right, it.bottom)
                    spinRect.offsetTo(location[0], location[1])

                    if (spinRect.contains(x, y)) {
                        // Not intercepting the down event lets the WebView receive it.
                        return false
                    }
                }
            }
        }

        return if (this.swipeEnabled) {
            super.onInterceptTouchEvent(ev)
        } else false
    }


    fun setSwipingEnabled(enabled: Boolean) {
        this.swipeEnabled = enabled
    }

    fun setHasSpinId(enabled: Boolean) {
        this.hasSpinView = enabled
    }

    /**
     * Setting the page also turns the check on; setHasSpinId(false) turns it off but keeps the
     * stored index.
     */
    fun setSpinItem(item: Int) {
        this.spinViewLocation = item
        this.hasSpinView = true
    }

    fun setSpinView(view: WebView) {
        spinView = view
    }
}
