/*
 * Drives the app's account flows end to end under Robolectric against the server that the Driver
 * hosts, then checks both what the app stored and what the server recorded. Phone registration and
 * sign-in helpers fill the forms and poll with waitUntil, because server answers land after a step
 * has settled. assertSignedInAs is the shared check: it ties the user id, token and decode key
 * kept in SPUtil to the server's users, sessions and decodeKeys maps and to JVolleyUtils'
 * in-memory token. JUnit builds a new instance for each test, so each test gets its own Driver,
 * and a flow such as sign-out then sign-in has to run inside one test.
 */
package com.evbedor.category.account;

import android.content.Intent;
import android.os.Looper;

import com.evbedor.category.MainActivity;
import com.evbedor.category.activity.FindPasswordActivity;
import com.evbedor.category.activity.LoginActivity;
import com.evbedor.category.db.ArticleCollectDbAdapter;
import com.evbedor.category.db.NewWordDbAdapter;
import com.evbedor.category.entity.NewWordEntity;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.fragment.EmailRegisterFragment;
import com.evbedor.category.fragment.PhoneRegisterFragment;
import com.evbedor.category.host.Driver;
import com.evbedor.category.kekeutils.JVolleyUtils;
import com.evbedor.category.kekeutils.RequestCallBack;
import com.evbedor.category.kekeutils.ResponseInfo;
import com.evbedor.category.kekeutils.UserSyncServerUtils;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.standin.AccountApi;
import com.evbedor.standin.Protocol;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.evbedor.category.activity.ArticleT12Test.asAnotherAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs against the stand-in server: registration by phone and e-mail, password reset, the session's
 * refresh and forced sign-out, the user centre, sign-out and sync; and the input rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Driver d = new Driver();
    /**
     * Tests read users, sessions, expiry maps and sent codes straight from these server objects,
     * so they can compare the server's view with the app's preferences.
     */
    private final Protocol server = d.server.protocol;
    private final AccountApi accounts = server.accounts;

    /**
     * Walks the phone registration form: asks for a code, waits for the server to record it, types
     * it back with the name and password, then waits for MainActivity. The phone must not be
     * registered yet. Otherwise no code is recorded, the waits give up silently after about 5 s,
     * and the typed code is whatever lastCode returns.
     */
    private void registerByPhone(String phone, String name, String password) {
        d.launch(LoginActivity.class, null);
        d.click("@tv_phone_register");
        d.type("@user_phone", phone);
        d.click("@send_num");
        // The code is read from the server's account API, because the test has no other place to
        // learn it.
        waitUntil(() -> accounts.lastCode(phone) != null);
        d.type("@check_num", accounts.lastCode(phone));
        d.type("@user_name", name);
        d.type("@user_password", password);
        d.click("@register_next");
        waitUntil(() -> d.top() instanceof MainActivity);
    }

    /**
     * Expects LoginActivity on top already. Callers make their own assertion afterwards, because
     * waitUntil never fails.
     */
    private void signIn(String name, String password) {
        d.type("@et_username", name);
        d.type("@et_password", password);
        d.click("@btn_login");
        waitUntil(() -> d.top() instanceof MainActivity);
    }

    /** Lets the app's clock run until done (a server's answer may come after a step has settled). */
    private boolean inHistory(String uid, String id) {
        // Looks the program id up in the per-user history database named "HISTORY_" plus the uid.
        // Any failure to open or query it counts as absent, so the check can be polled inside
        // waitUntil while the sync is still writing.
        try {
            return DbUtils.create(d.app(), "HISTORY_" + uid).findById(ProgramDetail.class, id) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks the condition before each wait and gives up after 50 rounds of 100 ms, which is about
     * 5 s of app time. It returns without failing, so a condition that is already true costs
     * nothing, and a caller that needs certainty asserts afterwards.
     */
    private void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            d.waitMs(100);
        }
    }

    /**
     * Returns the screen text whether or not the text appeared, so the caller's assertion carries
     * the full screen in its failure message.
     */
    private String waitFor(String text) {
        waitUntil(() -> d.texts().contains(text));
        return d.texts();
    }

    /**
     * Unlike waitUntil, this one fails if the latest toast still differs once the wait ends.
     */
    private void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The session the app keeps is the one the server handed out to that user. */
    private void assertSignedInAs(String name) {
        // The uid comes from the server's own user record. Preferences must hold that uid, a token
        // that the server's sessions map back to the same uid, and the decode key the server
        // issued for it. JVolleyUtils' in-memory token must also equal the stored one, so a stale
        // copy in either place fails.
        String uid = server.users.get(name).get("uid").getAsString();
        assertEquals(uid, SPUtil.getString("set_user_id", ""));
        assertEquals(uid, server.sessions.get(SPUtil.getString("USER_TOKEN", "")));
        assertEquals(server.decodeKeys.get(uid), SPUtil.getString("DECODE_KEY", ""));
        assertEquals(SPUtil.getString("USER_TOKEN", ""), JVolleyUtils.getInstance().userToken);
    }

    @Test
    public void phoneRegistrationSignsInAndTheUserCentreShowsTheAccount() {
        registerByPhone("13900000011", "phone_user", "secret11");
        assertTrue(d.top() instanceof MainActivity);
        assertSignedInAs("phone_user");
        // The 我的 tab leads to the user row, and the user centre there shows the name, the phone
        // and that a password is set.
        d.click("我的");
        d.click("@userRl");
        String texts = d.texts();
        assertTrue(texts, texts.contains("用户名：phone_user") && texts.contains("手机：13900000011")
                && texts.contains("登录密码：已设置"));
    }

    @Test
    public void emailRegistrationThenSignOutAndSignInAgain() {
        d.launch(LoginActivity.class, null);
        d.click("@tv_email_register");
        d.type("@user_email", "mail.user@mail.example");
        d.type("@user_name", "mail_user");
        d.type("@user_password", "secret22");
        d.click("@register_next");
        // Registering by e-mail asks for a confirmation labelled 正确继续 before it signs in.
        d.click("正确继续");
        waitUntil(() -> d.top() instanceof MainActivity);
        assertTrue(d.top() instanceof MainActivity);
        assertSignedInAs("mail_user");
        assertEquals("mail.user@mail.example", SPUtil.getString("set_user_email", ""));
        assertEquals(1, SPUtil.getInt("user_is_password", 0)); // the user centre's 登录密码：已设置

        d.click("我的");
        // More's 退出登录 starts LoginActivity and finishes MainActivity in one go; clicked here without the
        // Driver's step, which would pause the already paused MainActivity a second time.
        d.find("@logout").performClick();
        // performClick skips the Driver's own stepping, so the main looper is idled by hand to run
        // the work the logout posts.
        shadowOf(Looper.getMainLooper()).idle();
        // The LoginActivity intent that the logout started is kept and launched again below, so
        // the new screen gets the same extras.
        Intent next = shadowOf(d.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The key doubles as the assertion message, so a failure names the preference that was not
        // cleared.
        for (String key : new String[]{"USER_TOKEN", "DECODE_KEY", "set_user_id", "set_user_name", "set_user_email"}) {
            assertEquals(key, "", SPUtil.getString(key, ""));
        }
        assertEquals("", JVolleyUtils.getInstance().userToken);
        // Lets the logout finish settling before LoginActivity is launched by hand.
        d.settle();
        d.launch(LoginActivity.class, next);
        signIn("mail_user", "secret22");
        assertTrue(d.top() instanceof MainActivity);
        assertSignedInAs("mail_user");
        // the sign-in fetches the signed-in user's own lists
        String lists = "GET sync.example/ting/sc/" + SPUtil.getString("set_user_id", "") + ".json";
        waitUntil(() -> d.server.requests.contains(lists));
        assertTrue(d.server.requests.contains(lists));
    }

    @Test
    public void passwordResetByPhoneLetsTheUserSignInWithTheNewOne() {
        d.launch(LoginActivity.class, null);
        d.click("@tv_find_password");
        // The server already has this number under family_a, which is why family_a can sign in
        // with the new password afterwards.
        d.type("@phone_num", "13800000002");
        d.click("@register_next");
        waitUntil(() -> accounts.lastCode("13800000002") != null);
        d.type("@security_code", accounts.lastCode("13800000002"));
        d.type("@password", "reset222");
        d.click("@submit");
        // On submit the reset screen returns to LoginActivity, and the sign-in below proves that
        // the new password took effect.
        waitUntil(() -> d.top() instanceof LoginActivity);
        assertTrue(d.top() instanceof LoginActivity);
        signIn("family_a", "reset222");
        assertSignedInAs("family_a");
    }

    @Test
    public void passwordResetByEmailAsksWhichUserAndTakesTheResentCode() {
        d.launch(FindPasswordActivity.class, null);
        // This address belongs to both family_a and family_b, so the first step shows a chooser
        // that lists both names.
        d.type("@phone_num", "family@mail.example");
        d.click("@register_next");
        String dialog = waitFor("family_b");
        assertTrue(dialog, dialog.contains("family_a") && dialog.contains("family_b"));
        d.click("family_b");
        d.click("确定");
        String shown = waitFor("用户名：family_b");
        assertTrue(shown, shown.contains("用户名：family_b"));
        // The outbox size before the resend, so the resent message is exactly the entry at index
        // sent.
        int sent = accounts.outbox.size();
        // Advances the app's clock by 61 s before the resend control is clicked.
        d.waitMs(61000);
        d.click("@resend");
        waitUntil(() -> accounts.outbox.size() > sent);
        JsonObject resent = accounts.outbox.get(sent);
        // The resent message carries the flag "forget", which marks a password-reset code.
        assertEquals("forget", resent.get("flag").getAsString());
        d.type("@security_code", resent.get("code").getAsString());
        d.type("@password", "reset333");
        d.click("@submit");
        // The reset screen finishes without another screen taking its place.
        waitUntil(() -> d.top() == null);
        // Only the chosen user's password changes, and family_a keeps family123.
        assertEquals("reset333", server.users.get("family_b").get("password").getAsString());
        assertEquals("family123", server.users.get("family_a").get("password").getAsString());
    }

    @Test
    public void registrationInputRules() {
        // validateRegisterInput returns one message for the input or "" when all of it passes. The
        // first two rows show that an empty name is reported even when the code is present, and an
        // empty code once the name is filled.
        assertEquals("请输入用户名", PhoneRegisterFragment.validateRegisterInput("13900000000", "", "secret", "1"));
        assertEquals("请输入验证码", PhoneRegisterFragment.validateRegisterInput("13900000000", "名字", "secret", ""));
        assertEquals("请输入正确用户名", PhoneRegisterFragment.validateRegisterInput("13900000000", "a b", "secret", "1"));
        // 21 letters (a to u) is rejected as a name, as is the space in the row above.
        assertEquals("请输入正确用户名", PhoneRegisterFragment.validateRegisterInput("13900000000", "abcdefghijklmnopqrstu", "secret", "1"));
        assertEquals("密码必须大于6位", PhoneRegisterFragment.validateRegisterInput("13900000000", "名字_1", "12345", "1"));
        // With name and password valid, a letter in the 11-digit phone number is what fails.
        assertEquals("请输入正确手机号码", PhoneRegisterFragment.validateRegisterInput("1390000000a", "名字_1", "123456", "1"));
        // A six-character password and a Chinese name with an underscore pass.
        assertEquals("", PhoneRegisterFragment.validateRegisterInput("13900000000", "名字_1", "123456", "1"));

        assertEquals("请输入邮箱", EmailRegisterFragment.validateRegisterInput("", "name", "secret"));
        // The name 名字 passes phone registration but fails e-mail registration, while "a.b@c"
        // passes as an e-mail registration name.
        assertEquals("请输入正确用户名", EmailRegisterFragment.validateRegisterInput("a@b.cn", "名字", "secret"));
        assertEquals("密码必须大于6位", EmailRegisterFragment.validateRegisterInput("a@b.cn", "a.b@c", "12345"));
        assertEquals("请输入正确邮箱", EmailRegisterFragment.validateRegisterInput("a@b", "a.b@c", "123456"));
        assertEquals("", EmailRegisterFragment.validateRegisterInput("a_b.c@mail.example", "a.b@c", "123456"));

        // The reset's first step tells phone numbers from e-mail addresses before asking the server.
        d.launch(FindPasswordActivity.class, null);
        // Counts server requests so far, so the next step can show that a malformed entry never
        // reaches the server.
        int asked = d.server.requests.size();
        // Ten digits is neither a phone number nor an e-mail address, so it is refused locally
        // with a toast.
        d.type("@phone_num", "1380000000");
        d.click("@register_next");
        assertEquals("请输入正确的手机号或邮箱！", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, d.server.requests.size());
        d.type("@phone_num", "nobody@mail.example");
        d.click("@register_next");
        // A well-formed address that is not registered is refused by the server's answer, which
        // shows up as a toast.
        waitForToast("该邮箱没有注册");
    }

    @Test
    public void registrationRefusedForAWrongCodeOrARegisteredPhone() {
        d.launch(LoginActivity.class, null);
        d.click("@tv_phone_register");
        d.type("@user_phone", "13800000001");
        d.click("@send_num");
        // 13800000001 is already registered, so asking for a code is refused.
        waitForToast("该手机号已注册");
        // After the refusal the send button keeps its click listener, so the user can try another
        // number.
        assertTrue(d.find("@send_num").hasOnClickListeners());

        d.type("@user_phone", "13900000033");
        d.click("@send_num");
        waitUntil(() -> accounts.lastCode("13900000033") != null);
        String code = accounts.lastCode("13900000033");
        // Always types a code that differs from the real one: 111111 if the server sent 000000,
        // otherwise 000000.
        d.type("@check_num", code.equals("000000") ? "111111" : "000000");
        d.type("@user_name", "wrong_code");
        d.type("@user_password", "secret33");
        d.click("@register_next");
        waitForToast("验证码错误");
        assertTrue(d.top() instanceof LoginActivity);
        // A refused registration leaves no user id stored.
        assertEquals("", SPUtil.getString("set_user_id", ""));
    }

    @Test
    public void leavingRegistrationBeforeTheCodeIsSentIsQuiet() {
        d.launch(LoginActivity.class, null);
        d.click("@tv_phone_register");
        d.type("@user_phone", "13900000066");
        // Clicked directly, so the back press runs while the code request is still in flight.
        d.find("@send_num").performClick();
        ((LoginActivity) d.top()).onBackPressed(); // the screen is left before the server answers
        // Waits until the server has recorded the code, which means its answer has come back after
        // the screen was left.
        waitUntil(() -> accounts.lastCode("13900000066") != null);
        d.waitMs(1000);
        // The registration view is gone and LoginActivity stays on top, so the late answer changed
        // nothing on screen.
        assertNull(d.find("@send_num"));
        assertTrue(d.top() instanceof LoginActivity);
    }

    @Test
    public void anExpiredSessionIsRenewedAndAnUnknownOneSignsOut() {
        registerByPhone("13900000044", "session_user", "secret44");
        String uid = SPUtil.getString("set_user_id", "");
        // Collects each successful result, so the count shows which requests reached onSuccess.
        final List<JsonElement> got = new ArrayList<>();
        RequestCallBack<JsonElement> callBack = new RequestCallBack<JsonElement>() {
            @Override
            public void onSuccess(ResponseInfo<JsonElement> info) {
                got.add(info.result);
            }
        };
        JsonObject page = new JsonObject();
        // Any ordinary request works here. It lists catid 124, and only its route through the
        // session handling is under test.
        page.addProperty("catid", 124);

        String token = SPUtil.getString("USER_TOKEN", "");
        // An expiry of 0 makes the server treat the token as expired. The request still succeeds
        // once, and afterwards the stored token has changed.
        accounts.tokenExpiry.put(token, 0L);
        JVolleyUtils.getInstance().send("v9_news_getnewslist", page, callBack);
        waitUntil(() -> got.size() == 1);
        assertEquals(1, got.size());
        assertNotEquals(token, SPUtil.getString("USER_TOKEN", ""));
        assertSignedInAs("session_user");

        String key = SPUtil.getString("DECODE_KEY", "");
        // The same for the decode key: it expires, a new one is stored, and the request still
        // succeeds.
        accounts.keyExpiry.put(uid, 0L);
        JVolleyUtils.getInstance().send("v9_news_getnewslist", page, callBack);
        waitUntil(() -> got.size() == 2);
        assertEquals(2, got.size());
        assertNotEquals(key, SPUtil.getString("DECODE_KEY", ""));
        assertSignedInAs("session_user");

        // With the token unknown to the server, the session cannot be renewed. The callback is not
        // called, LoginActivity opens with index 2, and the token and user id are cleared.
        server.sessions.remove(SPUtil.getString("USER_TOKEN", ""));
        JVolleyUtils.getInstance().send("v9_news_getnewslist", page, callBack);
        waitForToast("帐号异常,请重新登录");
        assertEquals(2, got.size());
        assertTrue(d.top() instanceof LoginActivity);
        assertEquals(2, d.top().getIntent().getIntExtra("index", 0));
        assertEquals("", SPUtil.getString("USER_TOKEN", ""));
        assertEquals("", SPUtil.getString("set_user_id", ""));
    }

    @Test
    public void syncSendsThisInstallsListsAndFetchesTheOtherInstallsOnes() throws Exception {
        registerByPhone("13900000055", "sync_user", "secret55");
        String uid = SPUtil.getString("set_user_id", "");
        // A word that exists only on this install, given its first letter and update time before
        // it is saved.
        NewWordEntity word = new NewWordEntity();
        word.word = "meadow";
        word.setFirstChar();
        word.setUpdateTime();
        NewWordDbAdapter.getInstance(d.app()).saveWord(word);
        ProgramDetail favourite = new ProgramDetail();
        favourite.mId = "12402";
        favourite.catId = 124;
        // The favourite is saved for this user and, through asAnotherAccount, for another id, so
        // the sync below must leave the other account's copy alone.
        ArticleCollectDbAdapter.getInstance(d.app()).saveArticle(favourite);
        asAnotherAccount(() -> ArticleCollectDbAdapter.getInstance(d.app()).saveArticle(favourite));
        ProgramDetail read = new ProgramDetail();
        read.mId = "12403";
        read.catId = 124;
        DbUtils.create(d.app(), "HISTORY_" + uid).saveOrUpdate(read);
        // What the account's other install sent on its own.
        UserSyncServerUtils.addWord(uid, "pollen");
        UserSyncServerUtils.addArticleLike(uid, "12405");
        UserSyncServerUtils.addArticleHistory(uid, "12401");
        waitUntil(() -> {
            // Locks the server's sync record while reading it. The regex needs the word, the
            // favourite and the history id in that order in its JSON.
            synchronized (d.server.sync) {
                return d.server.sync.users.toString().matches(".*pollen.*12405.*12401.*");
            }
        });

        d.click("我的");
        // The sync runs from the 我的 tab and ends with the toast 同步完成.
        d.click("@item_syncData");
        waitForToast("同步完成");
        // Waits until the local stores hold everything the server had, including the title that
        // the server filled in for the local favourite 12402.
        waitUntil(() -> NewWordDbAdapter.getInstance(d.app()).hasWord("pollen")
                && ArticleCollectDbAdapter.getInstance(d.app()).getArticle("12405") != null // saved on threads of their own
                && ArticleCollectDbAdapter.getInstance(d.app()).getArticle("12402").mTitle != null // as the server has it
                && inHistory(uid, "12401"));
        // Both sides are merged on the server: each of words, favourites and history holds this
        // install's entry and the server's.
        JsonObject kept = d.server.sync.users.getAsJsonObject(uid);
        assertTrue(kept.toString(), kept.getAsJsonObject("words").has("meadow") && kept.getAsJsonObject("words").has("pollen"));
        assertTrue(kept.toString(), kept.getAsJsonObject("favourites").has("12402") && kept.getAsJsonObject("favourites").has("12405"));
        assertTrue(kept.toString(), kept.getAsJsonObject("history").has("12403") && kept.getAsJsonObject("history").has("12401"));
        assertTrue(NewWordDbAdapter.getInstance(d.app()).hasWord("pollen"));
        assertNotNull(ArticleCollectDbAdapter.getInstance(d.app()).getArticle("12405"));
        // The other account's favourite is still there after this user's sync.
        asAnotherAccount(() -> assertNotNull(ArticleCollectDbAdapter.getInstance(d.app()).getArticle("12402")));
        assertNotNull(DbUtils.create(d.app(), "HISTORY_" + uid).findById(ProgramDetail.class, "12401"));
        NewWordEntity synced = NewWordDbAdapter.getInstance(d.app()).getWord("pollen");
        // The synced word arrives with its meaning, spelling and pronunciation file, not just its
        // text.
        assertEquals("n. 花粉 [ˈpɒlən] pollen.mp3", synced.meaning + " " + synced.spell + " " + synced.pronounciation);
    }
}
