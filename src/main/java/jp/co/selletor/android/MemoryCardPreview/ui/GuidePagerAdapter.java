/*
 * Supplies a fixed two guide pages to a pager, building a new fragment for each requested position
 * and giving it the adapter's completion listener.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class GuidePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The number of guide pages.
     */
    private static final int NUM_PAGES = 2;

    /**
     * Static, so every adapter instance shares it; getItem overwrites the entry for a position
     * each time it builds that page, so the map keeps the latest fragment per index.
     */
    public static SparseArray<GuideFragment> fragmentSparseArray = new SparseArray<>();
    GuideFragment.OnFragmentAnimationDone mListener = null;

    public GuidePagerAdapter(FragmentManager fm, GuideFragment.OnFragmentAnimationDone listener) {
        super(fm);
        mListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        GuideFragment fragment = GuideFragment.create(position);
        fragment.setOnFragmentAnimationDone(mListener);
        fragmentSparseArray.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
