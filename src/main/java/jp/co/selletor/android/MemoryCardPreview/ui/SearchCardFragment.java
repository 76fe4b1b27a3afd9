/*
 * Runs the card search screen. It shows a guide ViewPager that advances by itself and a search
 * icon that circles endlessly. A one-minute timeout shows an error dialog, and an NFC check either
 * reports an unsupported device or asks the user to enable NFC. One Handler carries every delayed
 * step, so onPause drops the timeout and onDestroy drops everything. Page changes flow from
 * onPageSelected into mPageSelectedRunnable, which either waits and advances from the first page
 * or starts the guide animation on the second; that animation's completion arrives through
 * onFragmentAnimationDone and advances again.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.manager.LogManager;
import jp.co.selletor.android.MemoryCardPreview.utils.Constant;

/**
 * Class to display search card screen
 *
 */
public class SearchCardFragment extends Fragment implements ViewPager.OnPageChangeListener,
        GuideFragment.OnFragmentAnimationDone {
    public static final String TAG = "SearchCardFragment";

    private MainActivity mActivity = null;

    private ViewPager mViewPager;
    private PagerIndicatorView mIndicator;
    /**
     * Shared by all the runnables below and by the search-animation restarts; removing its
     * callbacks is how each of them is stopped.
     */
    private Handler mHandler = new Handler();
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The timer can fire after the fragment has left its activity; getString needs an
            // attached fragment, so nothing is shown then.
            if (isAdded()) {
                ErrorDialog.getInstance(getActivity()).showDialog(
                        getString(R.string.error_time_out),
                        getString(R.string.sd_preview_title));
            }
        }
    };

    private Runnable mUpdateSwipeRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // Moves to the next page and wraps to 0 after the last one; with 2 pages this goes
                // 0, 1, then back to 0.
                mCurrentPage++;
                if (mCurrentPage == mViewPager.getAdapter().getCount()) {
                    mCurrentPage = 0;
                }
                mViewPager.setCurrentItem(mCurrentPage, true);
            } catch (NullPointerException e) {
                // A missing pager or adapter shows up here as a NullPointerException and is only
                // logged.
                LogManager.e(TAG, e);
            }
        }
    };

    private Runnable mPageSelectedRunnable = new Runnable() {
        @Override
        public void run() {
            // Page fragments are looked up by page index in the adapter's shared sparse array; a
            // page not yet created returns null and nothing happens.
            GuideFragment currentFragment = GuidePagerAdapter.fragmentSparseArray.get(mCurrentPage);
            if (currentFragment != null) {
                currentFragment.clearAnimations();
                // Page 0 resets its own animation and page 1's, then schedules the automatic swipe
                // after PAGE_DELAY_MILLIS. Page 1 starts its guide animation instead, and its
                // swipe follows from onFragmentAnimationDone. Any other index only has its
                // animations cleared.
                switch (mCurrentPage) {
                    case 0:
                        GuideFragment nextFragment = GuidePagerAdapter.fragmentSparseArray.get(1);
                        if (nextFragment != null) {
                            nextFragment.clearAnimations();
                        }
                        mHandler.postDelayed(mUpdateSwipeRunnable, GuideFragment.PAGE_DELAY_MILLIS);
                        break;
                    case 1:
                        currentFragment.startGuideAnimation();
                        break;
                }
            }
        }
    };

    private Dialog mNFCDialog;
    private boolean mIsNFCSupported;
    private int mCurrentPage;

    private static final int ONE_MINUTE = 1 * 60 * 1000;
    private static final int ONE_SECOND = 1 * 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity; the cast fails otherwise.
        mActivity = (MainActivity) getActivity();
        mActivity.setActionBarTitle(R.string.scan_nfc_title);
        // Whether NFC hardware exists is read once here and reused by checkNFCAvailability and
        // isNFCSupported.
        mIsNFCSupported = mActivity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_NFC);
    }

    /**
     * Define view data
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        LogManager.i(TAG, "onCreateView called");
        View root = inflater.inflate(R.layout.fragment_search_card, null);
        mViewPager = (ViewPager) root.findViewById(R.id.pager);
        // The child fragment manager ties the guide pages to this fragment; the adapter also
        // receives this fragment, which implements OnFragmentAnimationDone.
        mViewPager.setAdapter(new GuidePagerAdapter(getChildFragmentManager(), this));
        mIndicator = root.findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
        // Page changes reach onPageSelected through the indicator.
        mIndicator.setOnPageChangeListener(this);

        ImageView ivSearching = root.findViewById(R.id.imageview_search);
        startSearchAnimation(ivSearching);

        return root;
    }

    @Override
    public void onPause() {
        // Stops the pending timeout; onResume restarts the full minute.
        if (mHandler != null) mHandler.removeCallbacks(mTimeoutRunnable);
        if (getChildFragmentManager() != null
                && getChildFragmentManager().getFragments() != null) {
            getChildFragmentManager().getFragments().clear();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mIndicator != null && mViewPager != null) {
            mIndicator.removeViewPager(mViewPager);
        }
        if (mHandler != null) {
            // Passing null removes every pending runnable and message, which also ends the
            // search-animation loop and any scheduled swipe.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Start run timeout
     */
    public void startTimeoutRunnable() {
        if (mHandler != null) {
            // Removing first keeps at most one timeout pending, so each call restarts the minute
            // rather than adding another.
            mHandler.removeCallbacks(mTimeoutRunnable);
            mHandler.postDelayed(mTimeoutRunnable, ONE_MINUTE);
        }
    }

    private void checkNFCAvailability() {
        if (!mIsNFCSupported) {
            LogManager.d(TAG, "NFC not supported");
            // Dismisses an error that is already showing, so the not-supported message replaces
            // it.
            if (ErrorDialog.getInstance(mActivity).isShowing())
            {
                ErrorDialog.getInstance(mActivity).dismiss();
            }
            ErrorDialog.getInstance(getActivity()).showDialog(
                    getString(R.string.error_not_supported_device),
                    getString(R.string.sd_preview_title));
        } else {
            NfcManager manager = (NfcManager) mActivity.getSystemService(Context.NFC_SERVICE);
            NfcAdapter adapter = manager.getDefaultAdapter();
            // A null adapter is handled like disabled NFC, so the user is prompted in both cases.
            if (adapter != null && adapter.isEnabled()) {
                LogManager.d(TAG, "NFC turned on");
                // This check runs on every resume, so returning from settings with NFC switched on
                // closes the prompt.
                if (mNFCDialog != null && mNFCDialog.isShowing()) {
                    LogManager.d(TAG, "Dismiss NFC dialog because NFC turned on");
                    mNFCDialog.dismiss();
                }
            } else {
                LogManager.d(TAG, "Show NFC request dialog, adapter = null?" + (adapter == null));
                displayNFCNotificationDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume the order is: restart the timeout, register this screen with the activity,
        // then check NFC.
        startTimeoutRunnable();
        mActivity.setCurrentFragment(Constant.FRAGMENT_SEARCH_CARD);
        checkNFCAvailability();
    }

    private void startSearchAnimation(final ImageView ivSearching) {
        final Animation anim = new SearchingAnimation(ivSearching,
                getResources().getDimension(R.dimen.search_card_radius_animation));
        // Each run lasts one second; fillAfter keeps the final transform while the restart is
        // pending.
        anim.setDuration(ONE_SECOND);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarts the same animation 300 ms after each run ends, looping until onDestroy
                // clears the handler.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ivSearching.startAnimation(anim);
                    }
                }, 300);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ivSearching.startAnimation(anim);
    }

    @Override
    public void onDestroyView() {
        // Clears any dismiss listener on the shared error dialog and closes the NFC prompt, so
        // neither outlives this view.
        ErrorDialog.getInstance(getActivity()).setOnDismissListener(null);
        if (mNFCDialog != null && mNFCDialog.isShowing()) {
            mNFCDialog.dismiss();
        }

        super.onDestroyView();
    }

    private void displayNFCNotificationDialog() {
        // The dialog is built once and reused on later calls.
        if (mNFCDialog == null) {

            LogManager.d(TAG, "NFC dialog null");
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
            builder.setTitle(R.string.sd_preview_title);
            builder.setMessage(R.string.search_card_nfc_notification);
            builder.setPositiveButton(R.string.detail_button_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = null;
                            boolean requestedNFCSettingPage = false;
                            // Settings are tried in order: the NFC page, then wireless settings,
                            // then the main settings screen. Each is checked with resolveActivity,
                            // so startActivity only receives an intent that some activity can
                            // handle, and nothing opens if none resolves.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                                if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                                    requestedNFCSettingPage = true;
                                    LogManager.d(TAG, "request NFC page, Open ACTION_NFC_SETTINGS");
                                } else {
                                    LogManager.d(TAG,
                                            "request NFC page, does not have ACTION_NFC_SETTINGS");
                                }
                            }
                            if (!requestedNFCSettingPage) {
                                // this device does not support to move to NFC page.
                                // check whether it does not have wireless settings
                                intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                                    LogManager.d(TAG,
                                            "request NFC page, Open ACTION_WIRELESS_SETTINGS");
                                } else {
                                    // go to main setting page
                                    LogManager.d(TAG, "request NFC page, Open ACTION_SETTINGS");
                                    intent = new Intent(Settings.ACTION_SETTINGS);
                                    if (intent.resolveActivity(mActivity.getPackageManager())
                                            == null) {
                                        // this device does not have any kind of Settings
                                        LogManager.d(TAG,
                                                "request NFC page, "
                                                        + "Device does not have ACTION_SETTINGS");
                                        intent = null;
                                    }
                                }
                            }
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    });
            builder.setNegativeButton(R.string.detail_button_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            mNFCDialog = builder.create();
            mNFCDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogManager.d(TAG, "---- dialog dismissed");
                }
            });

        }
        if (mNFCDialog.isShowing()) {
            // need to dismiss dialog before show() to keep as the latest dialog
            LogManager.d(TAG, "Dismiss NFC dialog before show again");
            mNFCDialog.dismiss();
        }
        LogManager.d(TAG, "Show NFC dialog");
        mNFCDialog.show();

    }

    /**
     * Return is NFC supported information
     * @return boolean
     */
    public boolean isNFCSupported() {
        // Reflects FEATURE_NFC as read in onCreate; false before onCreate has run.
        return mIsNFCSupported;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Records the page, then cancels any pending page handling or scheduled swipe, so only the
        // latest selection drives the next step.
        mCurrentPage = position;
        LogManager.d(TAG, "onPageSelected: " + position + ", currentPage: "
                + mCurrentPage);
        mHandler.removeCallbacks(mPageSelectedRunnable);
        mHandler.removeCallbacks(mUpdateSwipeRunnable);
        mHandler.post(mPageSelectedRunnable);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onFragmentAnimationDone(int fragmentID) {
        LogManager.d(TAG, "onFragmentAnimationDone: " + fragmentID);
        // The guide animation on the current page has finished, so the pager advances to the next
        // page right away.
        mHandler.post(mUpdateSwipeRunnable);
    }
}
