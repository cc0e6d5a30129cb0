/*
 * Gives every MotionLayout.TransitionListener callback an empty default body, so an implementing
 * object needs to override only the transition callbacks it cares about and can ignore the rest.
 */
package ie.telsario.android.ui.motion

import androidx.constraintlayout.motion.widget.MotionLayout

/**
 * MotionLayout transitional listener
 */
interface MotionLayoutTransitionListener : MotionLayout.TransitionListener {

    override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {
    }

    override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout, triggerId: Int, positive: Boolean, progress: Float) {
    }
}
