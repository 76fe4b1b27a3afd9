package jp.co.selletor.android.MemoryCardPreview.ui;

import android.Manifest;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.io.IOException;

import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.application.MainApplication;
import jp.co.selletor.android.MemoryCardPreview.database.HistoryManager;
import jp.co.selletor.android.MemoryCardPreview.manager.EepRomDataManager;
import jp.co.selletor.android.MemoryCardPreview.manager.LogManager;
import jp.co.selletor.android.MemoryCardPreview.model.CardDetailInfoModel;
import jp.co.selletor.android.MemoryCardPreview.utils.CommonUtils;
import jp.co.selletor.android.MemoryCardPreview.utils.Constant;
import jp.co.selletor.android.MemoryCardPreview.utils.FragmentUtils;
import jp.co.selletor.felica.NfcFException;
import jp.co.selletor.felica.model.PMmModel;
import jp.co.selletor.felica.model.PollingResponseModel;

/**
 * The app's start: a drawer menu around the screen that is shown, and the NFC-F tags tapped.
 */
public class MainActivity extends AppCompatActivity {
    public static final String TAG = MainActivity.class.getSimpleName();

    /** The largest font scale that keeps the card list's rows in shape */
    private static final float MAX_FONT_SCALE = 1.15f;

    private static final String HELP_DIALOG_TAG = "Help";

    private MainApplication mApplication;

    private CustomDrawerLayout mDrawerLayout;

    /** The tag tapped last, or null in the automation mode */
    private Tag mNfcTag;

    private byte[] mIDm;

    private PMmModel mPMm;

    /** The id of the card that the screen shows */
    private String mCardId;

    private int mCurrentFragment = Constant.FRAGMENT_NONE;

    private boolean mIsConnectionError;

    /** Locks the drawer while a card loads (message 0) and unlocks it (message 1) */
    private final Handler mScreenHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mDrawerLayout.setDrawerLockMode(msg.what == 0
                    ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        HistoryManager.getInstance(this).open();
        mApplication = (MainApplication) getApplication();

        mDrawerLayout = findViewById(R.id.drawer_layout);
        ListView drawerMenu = findViewById(R.id.listview_drawer_menu);
        drawerMenu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[] {getString(R.string.scan_nfc_title),
                        getString(R.string.card_list_title), getString(R.string.help_title)}));
        drawerMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeDrawer();
                if (position == 0) {
                    showSearchCardScreen();
                } else if (position == 1) {
                    showCardListScreen();
                } else {
                    new HelpDialogFragment().show(getSupportFragmentManager(), HELP_DIALOG_TAG);
                }
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            String binaryFilePath = getIntent().getStringExtra(Constant.EXTRA_BINARY_FILE_PATH);
            String binaryCardId = getIntent().getStringExtra(Constant.EXTRA_CARD_ID);
            if (binaryFilePath != null && binaryCardId != null) {
                mApplication.setCurrentTestMode(Constant.TestMode.AUTOMATION);
                mApplication.setBinaryFilePath(binaryFilePath);
                mApplication.setBinaryCardId(binaryCardId);
                MainApplication.setCurrentCardId(binaryCardId);
                showSearchThumbnailScreen();
            } else {
                showSearchCardScreen();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter != null) {
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            adapter.enableForegroundDispatch(this, pendingIntent,
                    new IntentFilter[] {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)},
                    new String[][] {{NfcF.class.getName()}});
        }
    }

    @Override
    protected void onPause() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter != null) {
            adapter.disableForegroundDispatch(this);
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            readTag(tag);
        }
    }

    /**
     * Polls a tapped tag and, for a card of this app, shows its thumbnails.
     *
     * @param tag the tag
     */
    private void readTag(Tag tag) {
        mNfcTag = tag;
        if (!initIDmAndPMm(tag)) {
            ErrorDialog.getInstance(this).showDialog(getString(R.string.error_disconnected),
                    getString(R.string.sd_preview_title));
            return;
        }
        if (!mApplication.isTargetSdCard(mPMm)) {
            return;
        }
        MainApplication.setCurrentCardId(
                CommonUtils.createNewCardId(CommonUtils.convertHexaToString(mIDm)));
        mApplication.setCurrentTestMode(Constant.TestMode.FELICALITE);
        showSearchThumbnailScreen();
    }

    /**
     * Polls a tag and keeps its IDm and PMm.
     *
     * @param tag the tag, or null to clear both
     * @return true if the tag answered
     */
    public boolean initIDmAndPMm(Tag tag) {
        mIDm = null;
        mPMm = null;
        if (tag != null) {
            try {
                PollingResponseModel response = EepRomDataManager.getInstance(tag).polling();
                if (response != null) {
                    mIDm = response.getIDModel().getRawData();
                    mPMm = response.getPMmModel();
                }
            } catch (IOException | NfcFException e) {
                LogManager.e(TAG, e);
            }
        }
        return mPMm != null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.container);
        boolean canOpenDetail = mCurrentFragment == Constant.FRAGMENT_THUMBNAIL_DISPLAY
                || (mCurrentFragment == Constant.FRAGMENT_SEARCH_THUMBNAIL
                && screen instanceof SearchThumbnailFragment
                && ((SearchThumbnailFragment) screen).isLoadingCompleted());
        menu.findItem(R.id.action_card_detail).setVisible(canOpenDetail);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                closeDrawer();
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        if (item.getItemId() == R.id.action_card_detail) {
            Fragment screen = getSupportFragmentManager().findFragmentById(R.id.container);
            if (screen instanceof SearchThumbnailFragment) {
                ((SearchThumbnailFragment) screen).clickOpenDetailDialog();
            } else if (screen instanceof ThumbnailDisplayFragment) {
                ((ThumbnailDisplayFragment) screen).clickOpenDetailDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismisses the card detail and shows the scan screen.
     */
    public void showSearchCardScreen() {
        dismissCardDetail();
        FragmentUtils.replaceFragment(this, R.id.container, new SearchCardFragment(), false);
    }

    /**
     * Dismisses the card detail and shows the screen that reads the current card.
     */
    public void showSearchThumbnailScreen() {
        dismissCardDetail();
        SearchThumbnailFragment fragment = new SearchThumbnailFragment();
        fragment.setScreenHandler(mScreenHandler);
        FragmentUtils.replaceFragment(this, R.id.container, fragment, false);
    }

    /**
     * Dismisses the card detail and shows the card list.
     */
    public void showCardListScreen() {
        dismissCardDetail();
        FragmentUtils.replaceFragment(this, R.id.container, new CardListFragment(), false);
    }

    /**
     * Dismisses the card detail, before a screen switch leaves it behind.
     */
    private void dismissCardDetail() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CardDetailDialogFragment) {
                ((CardDetailDialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Shows the thumbnail overview of a stored card.
     *
     * @param cardInfo the card
     */
    public void showThumbnailDisplayScreen(CardDetailInfoModel cardInfo) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(Constant.KEY_ARG_CARD_INFO, cardInfo);
        ThumbnailDisplayFragment fragment = new ThumbnailDisplayFragment();
        fragment.setArguments(arguments);
        FragmentUtils.replaceFragment(this, R.id.container, fragment, false);
    }

    /**
     * Sets the action bar's title.
     *
     * @param titleId the title's string id
     */
    public void setActionBarTitle(int titleId) {
        getSupportActionBar().setTitle(titleId);
    }

    /**
     * Sets the action bar's title.
     *
     * @param title the title
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Notes the screen shown, one of the {@code Constant.FRAGMENT_*} numbers.
     *
     * @param fragment the screen's number
     */
    public void setCurrentFragment(int fragment) {
        mCurrentFragment = fragment;
        supportInvalidateOptionsMenu();
    }

    /**
     * @return the tag tapped last, or null in the automation mode
     */
    public Tag getNFCTag() {
        return mNfcTag;
    }

    /**
     * @return the PMm of the tag tapped last, or null
     */
    public PMmModel getPMm() {
        return mPMm;
    }

    /**
     * Keeps the id of the card that the screen shows.
     *
     * @param cardId the card's id
     */
    public void setCardId(String cardId) {
        mCardId = cardId;
    }

    /**
     * Notes a read that failed: dismissing its error then returns to the scan screen.
     *
     * @param isConnectionError true if the read failed
     */
    public void setConnectionError(boolean isConnectionError) {
        mIsConnectionError = isConnectionError;
        if (isConnectionError) {
            ErrorDialog.getInstance(this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mIsConnectionError) {
                        mIsConnectionError = false;
                        showSearchCardScreen();
                    }
                }
            });
        }
    }

    /**
     * Asks for the storage permission that sharing needs below Android Q.
     *
     * @return true if a thumbnail can be saved now
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                Constant.CUSTOM_STORAGE_PERMISSION_REQUEST_CODE);
        return false;
    }

    /**
     * Closes the drawer menu.
     */
    public void closeDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Caps the font scale so that the card list's rows keep their layout.
     *
     * @param configuration the configuration to adjust
     */
    public void adjustFontScale(Configuration configuration) {
        if (configuration.fontScale > MAX_FONT_SCALE) {
            configuration.fontScale = MAX_FONT_SCALE;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getResources().updateConfiguration(configuration, metrics);
        }
    }
}
