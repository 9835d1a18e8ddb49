package com.belronor.android.weather.utils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belronor.android.framework.ui.utils.Navigator;
import com.belronor.android.weather.ui.fragment.TabFragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Switches the screens of an activity: the subclass picks (and adds, the first time) the fragment of a destination
 * and names its parent, the destination that back leads to (-1: none). The navigator shows that fragment, hides the
 * one showing, keeps the parents on a back stack and tells its listeners where it went.
 */
public abstract class AbstractNavigator implements Navigator {

    protected static final String TAG = AbstractNavigator.class.getSimpleName();

    /**
     * Stands for "no parent" and "nothing shown yet".
     */
    protected static final int NO_DESTINATION = -1;

    protected final FragmentActivity context;

    /**
     * chooseNext must set this for the destination it picks; navigateTo reads it afterwards.
     */
    protected int parent = NO_DESTINATION;

    protected int currentDestination = NO_DESTINATION;

    private TabFragment currentFragment;

    /**
     * Holds the parent destinations, last pushed on top.
     */
    private final ArrayList<Integer> backStack = new ArrayList<Integer>();

    /**
     * Listeners are called in registration order; registering the same listener twice has no
     * effect.
     */
    private final Set<OnNavigationListener> listeners = new LinkedHashSet<OnNavigationListener>();

    public AbstractNavigator(final FragmentActivity context) {
        this.context = context;
    }

    protected abstract TabFragment chooseNext(int destination, FragmentManager fragmentManager,
            FragmentTransaction fragmentTransaction);

    @Override
    public void navigateTo(final int destination, final Bundle params) {
        // An unknown destination leaves the back stack as it was.
        if (show(destination, params)) {
            // A destination without a parent is a root, so back history is discarded.
            if (parent == NO_DESTINATION) {
                backStack.clear();
            } else {
                // The parent is pushed, not the destination, so back goes to the parent; the same
                // parent can be pushed more than once.
                backStack.add(parent);
            }
        }
    }

    @Override
    public boolean popBackStack() {
        if (backStack.isEmpty()) {
            return false;
        }
        // remove(int) removes by index, not by value. Popping does not push the shown
        // destination's parent again.
        show(backStack.remove(backStack.size() - 1), null);
        return true;
    }

    @Override
    public boolean isDestinationActive(final int destination) {
        return destination == currentDestination;
    }

    @Override
    public void registerNavigationListener(final OnNavigationListener listener) {
        listeners.add(listener);
    }

    /**
     * Shows the fragment of the destination with its parameters; false for an unknown destination.
     */
    private boolean show(final int destination, final Bundle params) {
        final FragmentManager fragmentManager = context.getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        final TabFragment next = chooseNext(destination, fragmentManager, transaction);
        if (next == null) {
            return false;
        }
        if (params != null) {
            // New parameters are merged into existing arguments; setArguments is called only when
            // there are none.
            if (next.getArguments() == null) {
                next.setArguments(params);
            } else {
                next.getArguments().putAll(params);
            }
        }
        // Showing the same fragment again skips the animation and the hide, but still commits and
        // notifies listeners.
        if (next != currentFragment) {
            // There is no exit animation (0) when nothing is showing yet.
            transaction.setCustomAnimations(next.getEnterAnimation(),
                    currentFragment == null ? 0 : currentFragment.getExitAnimation());
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.show(next);
        }
        // Also commits whatever chooseNext put into the transaction, such as adding the fragment.
        transaction.commit();
        currentFragment = next;
        currentDestination = destination;
        for (OnNavigationListener listener : listeners) {
            listener.onNavigation(destination);
        }
        return true;
    }
}
