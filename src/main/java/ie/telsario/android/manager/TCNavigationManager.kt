/*
 * Keeps one app-wide stack of BaseFragment instances. pushFragment adds to the top,
 * previousFragment pops, and topFragment, fragmentTitle and canGoBack read the stack without
 * changing it.
 */
package ie.telsario.android.manager

import ie.telsario.android.ui.BaseFragment

object TCNavigationManager {
    private val fragmentHierarchy: MutableList<BaseFragment> = mutableListOf()

    fun resetToRoot() {
        fragmentHierarchy.clear()
    }

    fun previousFragment(): BaseFragment? {
        // The last entry is never removed, so with one fragment this returns that same fragment,
        // and with an empty stack it returns null.
        if (fragmentHierarchy.size > 1) {
            fragmentHierarchy.removeAt(fragmentHierarchy.size - 1)
        }

        return topFragment()
    }

    fun pushFragment(fragment: BaseFragment) {
        fragmentHierarchy.add(fragment)
    }

    fun topFragment(): BaseFragment? {
        return if (fragmentHierarchy.size > 0) fragmentHierarchy[fragmentHierarchy.size - 1] else null
    }

    fun fragmentTitle(): String {
        topFragment()?.let {
            return it.pageTitle
        }

        return ""
    }

    fun canGoBack(): Boolean {
        return fragmentHierarchy.size > 1
    }
}
