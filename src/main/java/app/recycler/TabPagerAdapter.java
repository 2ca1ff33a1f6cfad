/*
 * Supplies the three main tabs as fragments and tracks which page and fragment are currently
 * primary, for callers reading currentFragment or getCurrentPosition.
 */
package app.recycler;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.listing.ChatsFragment;
import app.listing.HistoryFragment;
import app.listing.HotListFragment;

public final class TabPagerAdapter extends FragmentStatePagerAdapter {

    private int currentPosition;
    public Fragment currentFragment;

    public TabPagerAdapter(AppCompatActivity activity) {
        // Behavior 0 is FragmentStatePagerAdapter's BEHAVIOR_SET_USER_VISIBLE_HINT mode.
        super(activity.getSupportFragmentManager(), 0);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // These fields are updated before the superclass call, so they match the page just made
        // primary.
        if (currentFragment != object || currentPosition != position) {
            currentFragment = ((Fragment) object);
            currentPosition = position;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int pos) {
        Fragment fragment;
        switch (pos) {
            case 0:
                // Page 0 returns at once without an arguments Bundle, while pages 1 and 2 get an
                // empty one; any position above 1 yields HotListFragment.
                return new HistoryFragment();

            case 1:
                fragment = new ChatsFragment();
                break;

            default:
                fragment = new HotListFragment();
                break;
        }
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at 3, matching the three cases built in getItem.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every tab has an empty title.
        return "";
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
