package jp.co.selletor.android.MemoryCardPreview.utils;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * The type Fragment utils.
 *
 */
public final class FragmentUtils {

    /**
     * Default constructor for Fragment utils class
     */
    private FragmentUtils() {

    }

    /**
     * Replace fragment.
     *
     * @param context         the context
     * @param containerViewId the container view id
     * @param fragment        the fragment
     * @param isAddToStack    the is add to stack
     */
    public static void replaceFragment(final FragmentActivity context, @IdRes int containerViewId,
            Fragment fragment, boolean isAddToStack) {
        // Both branches replace whatever fragment is in the container. The only difference is the
        // back stack entry. With one, Back undoes the replace. Without one, the replaced fragment
        // is removed for good.
        if (isAddToStack) {
            // commitAllowingStateLoss does not throw if the activity has already saved its state.
            // If the activity is later restored from that saved state, this transaction can be
            // lost.
            context.getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment)
                    .addToBackStack(null).commitAllowingStateLoss();
        } else {
            context.getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Replace fragment.
     *
     * @param context         the context
     * @param containerViewId the container view id
     * @param fragment        the fragment
     * @param backStackName   the back stack name
     */
    public static void replaceFragment(final FragmentActivity context, @IdRes int containerViewId,
            Fragment fragment, String backStackName) {
        // backStackName names the back stack entry so it can later be popped by that name.
        context.getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment)
                .addToBackStack(backStackName).commitAllowingStateLoss();
    }

    /**
     * Replace fragment.
     *
     * @param context         the context
     * @param containerViewId the container view id
     * @param fragment        the fragment
     * @param backStackName   the back stack name
     * @param transitStyle    the transit style
     */
    public static void replaceFragment(final FragmentActivity context, @IdRes int containerViewId,
            Fragment fragment, String backStackName, int transitStyle) {
        // transitStyle goes straight to setTransition, so it should be one of the
        // FragmentTransaction TRANSIT_ values.
        context.getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment)
                .setTransition(transitStyle).addToBackStack(backStackName)
                .commitAllowingStateLoss();
    }

    /**
     * Replace fragment with name.
     *
     * @param context         the context
     * @param containerViewId the container view id
     * @param fragment        the fragment
     * @param name            the name
     * @param transitStyle    the transit style
     */
    public static void replaceFragmentWithName(final FragmentActivity context,
            @IdRes int containerViewId, Fragment fragment, String name, int transitStyle) {
        // The same name is both the fragment tag and the back stack entry name. A lookup by tag
        // and a pop by name then refer to this one transaction.
        context.getSupportFragmentManager().beginTransaction()
                .replace(containerViewId, fragment, name).setTransition(transitStyle)
                .addToBackStack(name).commitAllowingStateLoss();
    }

    /**
     * Gets visible fragment.
     *
     * @param context the context
     * @return the visible fragment
     */
    public static Fragment getVisibleFragment(FragmentActivity context) {
        // Only fragments added to this activity's manager are checked; child fragments are not
        // searched.
        List<Fragment> fragments = context.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // The first visible fragment in the manager's list wins when more than one is
                // visible.
                if (fragment != null && fragment.isVisible()) {
                    return fragment;
                }
            }
        }
        // Null when nothing is visible. This includes the moment right after a replace above,
        // because commits run asynchronously.
        return null;
    }
}
