package app.util3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.model.account.AccountInfo;

/** The account store: one account a library, kept in the preferences across starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AccountStoreTest {
    @Test
    public void accountsSurviveARestartAndLogoutEmptiesOnlyItsLibrary() {
        TestApp app = (TestApp) RuntimeEnvironment.getApplication();
        assertFalse(app.isLoggedIn());
        app.setAccountInfo(new AccountInfo("citylib", "reader01", "王小明", "tok-1", true));
        app.setAccountInfo(new AccountInfo("unilib", "s1234567", "陳同學", "tok-2", false));
        // a second login to the same library replaces its account
        app.setAccountInfo(new AccountInfo("citylib", "reader02", "李小華", "tok-3", true));

        TestApp again = TestApp.restartedFrom(app.getBaseContext());
        assertEquals(2, again.getAccountList().size());
        AccountInfo city = again.getAccount("citylib");
        assertEquals("reader02", city.account);
        assertEquals("tok-3", city.cookieValue);
        assertEquals("李小華", city.displayId);
        assertTrue(city.remember);
        assertTrue(again.isLoggedIn("unilib"));

        again.logout("citylib");
        TestApp third = TestApp.restartedFrom(app.getBaseContext());
        assertFalse(third.isLoggedIn("citylib"));
        assertEquals("", third.getAccount("citylib").cookieValue);
        assertTrue(third.isLoggedIn("unilib"));
        assertTrue(third.isLoggedIn());
        assertFalse(third.isLoggedIn("eastlib"));
    }
}
