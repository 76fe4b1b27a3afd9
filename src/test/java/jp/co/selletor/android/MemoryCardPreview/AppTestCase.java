package jp.co.selletor.android.MemoryCardPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Test helper: a test of the app under Robolectric, with a folder for its card images, that
 * starts from an empty history and lets its reads end before the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * A subclass method of the same name would override this one, and JUnit 4 would then run only
     * the subclass's.
     */
    @Before
    public void resetApp() throws Exception {
        AppTestSupport.resetApp();
    }

    @After
    public void closeApp() throws Exception {
        AppTestSupport.closeApp();
    }
}
