/*
 * Runs the start-up flows under Robolectric through Driver. Each test checks the top activity,
 * settings read back through SPUtil, the texts on screen and the latest toast. Each test builds
 * its own Driver and launches afresh, and most start with launchAsGuest to reach the main screen
 * directly. The asserted strings, keys and stored values are fixed expectations, so changes to the
 * app's texts or stored keys must be mirrored here.
 */
package com.evbedor.category;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.evbedor.category.activity.InitActivity;
import com.evbedor.category.activity.LoginActivity;
import com.evbedor.category.host.Driver;
import com.evbedor.category.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start: splash, sign-in for a guest and an account, the main screen's channels, theme and exit. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    @Test
    public void freshInstallShowsTheSplashThenSignIn() throws Exception {
        Driver d = new Driver().launch();
        assertTrue(d.top() instanceof InitActivity);
        // One second of waiting gets past the splash to sign-in, and current_catId already holds
        // its first-start value of 124.
        d.waitMs(1000);
        assertTrue(d.top() instanceof LoginActivity);
        assertEquals(124, (int) SPUtil.get("current_catId", 0));
    }

    @Test
    public void guestSignInReachesTheThreeTabsAndASecondStartSkipsSignIn() throws Exception {
        Driver d = new Driver().launchAsGuest();
        assertTrue(d.top() instanceof MainActivity);
        // Even a guest sign-in stores a non-empty user id under set_user_id.
        assertFalse(SPUtil.get("set_user_id", "").isEmpty());
        String texts = d.texts();
        assertTrue(texts, texts.contains("首页") && texts.contains("发现") && texts.contains("我的"));

        // Launching again after the stored sign-in goes past the splash to MainActivity rather
        // than LoginActivity.
        d.launch();
        d.waitMs(1000);
        assertTrue(d.top() instanceof MainActivity);
    }

    @Test
    public void theGuidePagesKeepTheirPicturesWhenTheScreenTurns() throws Exception {
        Driver d = new Driver().launch();
        d.waitMs(1000);
        d.click("随便看看");
        // After d.rotate(), the view found by @imageView must still have a drawable.
        d.rotate();
        assertNotNull(((ImageView) d.find("@imageView")).getDrawable());
    }

    @Test
    public void accountSignInNeedsTheRightPassword() throws Exception {
        Driver d = new Driver().launch();
        d.waitMs(1000);
        d.type("@et_username", "listener");
        d.type("@et_password", "wrong");
        // A wrong password keeps LoginActivity on top and shows the error toast; only the password
        // is retyped before the second try.
        d.click("@btn_login");
        assertTrue(d.top() instanceof LoginActivity);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        d.type("@et_password", "english123");
        d.click("@btn_login");
        assertTrue(d.top() instanceof MainActivity);
        // The signed-in user name must show somewhere on the main screen.
        assertTrue(d.texts().contains("listener"));
    }

    @Test
    public void anotherChannelIsStoredAndReloadsHome() throws Exception {
        Driver d = new Driver().launchAsGuest();
        ListView channels = d.top().findViewById(R.id.listView);
        // Three channels are listed. Tapping one stores its id, 126 here, and home must then show
        // that channel's item and not one from the channel shown before.
        assertEquals(3, channels.getAdapter().getCount());
        d.click("商务英语");
        assertEquals(126, (int) SPUtil.get("current_catId", 0));
        String texts = d.texts();
        assertTrue(texts, texts.contains("Writing a Polite Email"));
        assertFalse(texts, texts.contains("Morning News: City Parks Open Early"));
    }

    @Test
    public void aThemeAppliesAndTheScreenComesBackOnTheSameTab() throws Exception {
        Driver d = new Driver().launchAsGuest();
        MainActivity before = d.top();
        ((ViewPager) before.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        d.click("@menu_theme");
        d.click("红色");
        MainActivity after = d.top();
        // A theme change finishes the old MainActivity and opens a new one, stores the style id
        // under theme and keeps tab index 2.
        assertTrue(before.isFinishing());
        assertEquals(R.style.ThemeRed, (int) SPUtil.get("theme", 0));
        assertEquals(2, ((ViewPager) after.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(d.texts().contains("红色"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        Driver d = new Driver().launchAsGuest();
        MainActivity main = d.top();
        // The first back only shows the exit prompt. After more than two seconds the second back
        // counts as a new first press, so only the third, within the window, finishes the
        // activity.
        d.key("back");
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the screen times the presses by the wall clock
        d.key("back");
        assertFalse(main.isFinishing());
        d.key("back");
        assertTrue(main.isFinishing());
    }
}
