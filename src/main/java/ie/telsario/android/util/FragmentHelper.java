package ie.telsario.android.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ie.telsario.android.logging.LogFactory;

/**
 * Static helpers for showing, finding and removing fragments. Every fragment is tagged with its
 * class name, so a fragment shown here can be found again by its class. Transactions are committed
 * allowing state loss, since several are started by events that can arrive after the activity
 * saved its state.
 */
public abstract class FragmentHelper {

    /**
     * Returns the fragment tagged with the class name, or a new instance of the class when the
     * manager holds none. Returns null when the class cannot be instantiated.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T findFragment(FragmentManager fragmentManager, Class<T> fragmentClass) {
        Fragment fragment = fragmentManager.findFragmentByTag(getTag(fragmentClass));
        if (fragment == null) {
            try {
                fragment = fragmentClass.getConstructor().newInstance();
            } catch (Exception e) {
                LogFactory.e("Unable to create fragment " + fragmentClass.getName(), e);
                return null;
            }
        }
        return (T) fragment;
    }

    /**
     * Replaces whatever the container shows with the fragment.
     *
     * @param animate fade the fragment in and the old one out
     * @param addToBackStack record the change so that back restores the previous fragment
     */
    public static void launchFragmentInContainer(FragmentManager fragmentManager, Fragment fragment, int containerId,
                                                 boolean animate, boolean addToBackStack) {
        final String tag = getTag(fragment.getClass());
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the fragment over the whole activity content.
     */
    public static void launchFragmentFullScreen(FragmentManager fragmentManager, Fragment fragment, boolean addToBackStack) {
        launchFragmentInContainer(fragmentManager, fragment, android.R.id.content, true, addToBackStack);
    }

    /**
     * Adds the fragment to the container, tagged with its class name, without touching the back
     * stack. A fragment that is already added (one reused through findFragment) stays where it is.
     */
    public static void addFragmentToContainer(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        addFragmentToContainer(fragmentManager, fragment, getTag(fragment.getClass()), containerId);
    }

    public static void addFragmentToContainer(FragmentManager fragmentManager, Fragment fragment, String tag, int containerId) {
        if (!fragment.isAdded()) {
            fragmentManager.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
        }
    }

    /**
     * Removes the fragment tagged with the class name, if there is one.
     */
    public static void removeFragment(FragmentManager fragmentManager, Class<? extends Fragment> fragmentClass) {
        removeFragment(fragmentManager, fragmentManager.findFragmentByTag(getTag(fragmentClass)));
    }

    /**
     * Removes the fragment; a null fragment is ignored.
     */
    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Removes the fragment tagged with the class name, then pops the back stack entry that
     * showed it.
     */
    public static void removeFragmentAndPopStack(FragmentManager fragmentManager, Class<? extends Fragment> fragmentClass) {
        removeFragment(fragmentManager, fragmentClass);
        fragmentManager.popBackStack();
    }

    /**
     * Pops the top back stack entry at once, so the manager already shows the previous state
     * when this returns.
     */
    public static void popBackStack(FragmentManager fragmentManager) {
        fragmentManager.popBackStackImmediate();
    }

    private static String getTag(Class<?> fragmentClass) {
        return fragmentClass.getName();
    }
}
