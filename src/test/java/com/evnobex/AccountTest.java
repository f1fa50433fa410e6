/*
 * Drives the account screens under Robolectric against the local backend. Helpers type into fields
 * and click views; the test then waits for the next started activity and builds it from that
 * intent, so each step runs on the real screen code. Assertions check stored preferences, toasts
 * and, for the session, the code the backend returns for a sid. Signed-in states are either
 * reached by a real sign-in or seeded with restartSignedIn.
 */
package com.evnobex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.evnobex.Activity.GpsStateActivity;
import com.evnobex.Activity.LoginActivity;
import com.evnobex.Activity.MyHomeActivity;
import com.evnobex.Activity.MySet.AboutWeActivity;
import com.evnobex.Activity.MySet.IdeaActivity;
import com.evnobex.Activity.MySet.MySetActivity;
import com.evnobex.Activity.MySet.SetPasswordActivity;
import com.evnobex.Activity.MySet.SetVerifyActivity;
import com.evnobex.Activity.MySet.WebActivity;
import com.evnobex.Utils.Code;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: sign in, settings, sign out, password reset, feedback, about and terms. */
public class AccountTest extends AppTestBase {

    /**
     * Fills both fields before clicking, then returns the sign-in screen so callers can wait on
     * what it starts or check that it stays.
     */
    private static LoginActivity signIn(String phone, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.login_edit_phone, phone);
        type(login, R.id.login_edit_password, password);
        click(login, R.id.login_view_login);
        return login;
    }

    /** The "mine" tab's settings row. */
    private static MySetActivity settingsOf(MyHomeActivity home) throws Exception {
        // Selects the third tab first, since the settings row is clicked from that page.
        click(home, R.id.home_relative_sh);
        click(home, R.id.frag_relative_set);
        return waitForNext(home, MySetActivity.class);
    }

    /** Reads the captcha, gets the SMS code for the phone and goes on to the new password screen. */
    private SetVerifyActivity verify(final SetPasswordActivity reset, final String phone) throws Exception {
        final ImageView image = (ImageView) reset.findViewById(R.id.setpass_image_action);
        // Waits until the image holds a bitmap, so getCode below reads the code of the picture on
        // screen and not an older one.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // Reads the answer from the shared Code instance, which holds the code of the last drawn
        // picture.
        type(reset, R.id.setpass_edit_cation, Code.getInstance().getCode());
        click(reset, R.id.setpass_view_num);
        // The backend records each SMS code per phone; the test reads it back once the request has
        // arrived.
        waitFor(() -> backend.lastSms(phone) != null);
        type(reset, R.id.setpass_edit_phone, backend.lastSms(phone));
        click(reset, R.id.setpass_view_login);
        return waitForNext(reset, SetVerifyActivity.class);
    }

    private static void newPassword(SetVerifyActivity verify, String first, String second) {
        type(verify, R.id.setverify_edit_note, first);
        type(verify, R.id.setverify_edit_note_tw, second);
        click(verify, R.id.setverify_view_login);
    }

    /** The code a call that needs a session gets from the server for this sid. */
    private static String sessionCode(String sid) throws Exception {
        // Any call that needs a session works as a probe; only the code field of the JSON answer
        // is used.
        try (InputStream in = new URL("http://api.carservice.example/v1/message/list?sid=" + sid).openStream()) {
            // The \A delimiter makes the Scanner return the whole stream as one token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("code");
        }
    }

    @Test
    public void signInStoresSessionAndOpensHome() throws Exception {
        LoginActivity login = signIn("13800138000", "123456");
        waitForNext(login, MyHomeActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("13800138000", prefs().getString("number", null));
        assertEquals("123456", prefs().getString("password", null));
        // The stored sid is live on the backend: the probe answers "1".
        assertEquals("1", sessionCode(prefs().getString("sid", null)));
    }

    @Test
    public void signInWrongPasswordStaysAndWaitingMemberOpensGpsState() throws Exception {
        // Right phone, wrong password.
        LoginActivity login = signIn("13800138000", "654321");
        waitForToast("手机号或密码错误");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The second phone signs in with the same password and is routed to the GPS state screen
        // instead of home.
        waitForNext(signIn("13900139000", "654321"), GpsStateActivity.class);
    }

    @Test
    public void settingsFromMineTabShowPhoneAndOpenTheirScreens() throws Exception {
        // Seeded rather than signed in: sid s1 and isGps true, then MyApp starts again.
        restartSignedIn("13800138000", "123456", "s1", true);
        MySetActivity set = settingsOf(Robolectric.setupActivity(MyHomeActivity.class));
        assertEquals("13800138000", text(set.getWindow().getDecorView(), R.id.myset_view_phone));
        // With a stored password the row's text is empty; the reset test below sees the unset
        // label when none is stored.
        assertEquals("", text(set.getWindow().getDecorView(), R.id.myset_view_password));
        // Each row is paired with the screen it must start, and the loop checks one row per click.
        Object[][] rows = {{R.id.myset_relative_password, SetPasswordActivity.class},
                {R.id.myset_relative_idea, IdeaActivity.class}, {R.id.myset_relative_me, AboutWeActivity.class}};
        for (Object[] row : rows) {
            click(set, (Integer) row[0]);
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // intent from its own click.
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        }
        // After these rows were opened, login is "2"; the sign-in screen's forget link sets "1".
        assertEquals("2", prefs().getString("login", null));
    }

    @Test
    public void signOutFromMineTabAsksThenForgetsSessionAndClosesHome() throws Exception {
        // The session comes from a real sign-in, so the sign-out can be checked on the backend
        // afterwards.
        MyHomeActivity home = waitForNext(signIn("13800138000", "123456"), MyHomeActivity.class);
        String sid = prefs().getString("sid", null);
        MySetActivity set = settingsOf(home);
        click(set, R.id.myset_relative_quit);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否确定要退出？", text(ask.getWindow().getDecorView(), R.id.dialog_custom_message));
        // Negative button: the dialog closes and nothing stored changes.
        ask.findViewById(R.id.dialog_custom_negative).performClick();
        assertFalse(ask.isShowing());
        assertFalse(set.isFinishing());
        assertEquals(sid, prefs().getString("sid", null));
        assertEquals("123456", prefs().getString("password", null));
        // isGps is also kept when the dialog is canceled.
        assertTrue(prefs().getBoolean("isGps", false));
        click(set, R.id.myset_relative_quit);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_positive).performClick();
        // Confirming removes sid and password from the preferences.
        assertNull(prefs().getString("sid", null));
        assertNull(prefs().getString("password", null));
        waitForNext(set, LoginActivity.class);
        assertTrue(set.isFinishing());
        // Settings and the home behind it both finish, so back from sign-in cannot return to a
        // signed-out home.
        assertTrue(home.isFinishing());
        // The same sid now answers "250", so the session was ended on the backend too.
        assertEquals("250", sessionCode(sid));
    }

    @Test
    public void passwordResetFromSettingsReturnsToSettings() throws Exception {
        // A null password is stored as absent (putString with null removes the key), so settings
        // shows the unset label.
        restartSignedIn("13800138000", null, "s1", true);
        MySetActivity set = Robolectric.setupActivity(MySetActivity.class);
        assertEquals("未设置", text(set.getWindow().getDecorView(), R.id.myset_view_password));
        click(set, R.id.myset_relative_password);
        SetPasswordActivity reset = waitForNext(set, SetPasswordActivity.class);
        EditText phone = (EditText) reset.findViewById(R.id.setpass_edit_note);
        assertEquals("13800138000", phone.getText().toString());
        // A null key listener means the phone field cannot be edited here; it comes prefilled with
        // the signed-in number.
        assertNull(phone.getKeyListener());
        SetVerifyActivity verify = verify(reset, "13800138000");
        newPassword(verify, "abc1234", "abc1234");
        // Started from settings, the new password step returns to settings.
        MySetActivity back = waitForNext(verify, MySetActivity.class);
        waitForToast("密码设置成功！！");
        assertTrue(verify.isFinishing());
        assertEquals("abc1234", prefs().getString("password", null));
        // The settings screen it returns to now shows the password as set.
        assertEquals("", text(back.getWindow().getDecorView(), R.id.myset_view_password));
    }

    @Test
    public void passwordResetFromSignInChecksInputRoutesByGpsAndNewPasswordSignsIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Forget link from sign-in, with no session stored.
        click(login, R.id.login_view_forget);
        assertEquals("1", prefs().getString("login", null));
        SetPasswordActivity reset = waitForNext(login, SetPasswordActivity.class);
        // Ten digits fail the phone check first; with a valid number, the still empty captcha is
        // rejected next.
        type(reset, R.id.setpass_edit_note, "1390013900");
        click(reset, R.id.setpass_view_num);
        waitForToast("手机号无效!");
        type(reset, R.id.setpass_edit_note, "13900139000");
        click(reset, R.id.setpass_view_num);
        waitForToast("图片验证码无效!");
        SetVerifyActivity verify = verify(reset, "13900139000");
        assertTrue(reset.isFinishing());
        // Waits until verification has stored a sid before trying the new password.
        waitFor(() -> prefs().getString("sid", null) != null);
        click(verify, R.id.setverify_view_login);
        waitForToast("新设密码不能为空！");
        // Each case lists first entry, second entry and expected toast: 5 characters is below the
        // 6 to 16 range, and 1234567 and 7654321 differ.
        for (String[] bad : Arrays.asList(new String[]{"12345", "12345", "新设密码不能小于6位或者超过16位！"},
                new String[]{"1234567", "7654321", "前后密码必须相同！"})) {
            newPassword(verify, bad[0], bad[1]);
            waitForToast(bad[2]);
        }
        newPassword(verify, "new7654321", "new7654321");
        // For this phone the finished reset ends on the GPS state screen.
        waitForNext(verify, GpsStateActivity.class);
        // the reset's loading dialogs are all gone once the GPS state answered
        waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == verify));
        assertEquals("new7654321", prefs().getString("password", null));
        // The backend took the new password: a fresh sign-in with it succeeds.
        waitForNext(signIn("13900139000", "new7654321"), GpsStateActivity.class);
    }

    @Test
    public void feedbackIsSentAndScreenCloses() throws Exception {
        // Signs in for a live session, then opens settings directly instead of through home.
        waitForNext(signIn("13800138000", "123456"), MyHomeActivity.class);
        MySetActivity set = Robolectric.setupActivity(MySetActivity.class);
        click(set, R.id.myset_relative_idea);
        IdeaActivity idea = waitForNext(set, IdeaActivity.class);
        type(idea, R.id.idea_edit_text, "地图加载有点慢");
        click(idea, R.id.idea_text_send);
        waitForToast("您的意见已经提交！");
        assertTrue(idea.isFinishing());
        // The backend received exactly one feedback text, the one typed.
        assertEquals(Collections.singletonList("地图加载有点慢"), backend.feedback());
    }

    @Test
    public void emptyFeedbackToastsAndExpiredSessionSignsInAgain() throws Exception {
        // The backend does not know this sid, yet sending still succeeds, which is how the
        // screen's sign-in again is checked.
        restartSignedIn("13800138000", "123456", "expired-sid", true);
        IdeaActivity idea = Robolectric.setupActivity(IdeaActivity.class);
        // Empty text only toasts, and the screen stays open.
        click(idea, R.id.idea_text_send);
        waitForToast("意见不能为空！");
        type(idea, R.id.idea_edit_text, "希望增加夜间模式");
        click(idea, R.id.idea_text_send);
        waitForToast("您的意见已经提交！");
        assertTrue(idea.isFinishing());
        assertEquals(Collections.singletonList("希望增加夜间模式"), backend.feedback());
    }

    @Test
    public void aboutOpensTermsPage() throws Exception {
        restartSignedIn("13800138000", "123456", "s1", true);
        MySetActivity set = Robolectric.setupActivity(MySetActivity.class);
        click(set, R.id.myset_relative_me);
        Activity about = waitForNext(set, AboutWeActivity.class);
        click(about, R.id.about_text_fuwu);
        // The terms page is checked through the WebView shadow's last loaded URL.
        WebActivity web = waitForNext(about, WebActivity.class);
        assertEquals("http://static.service.example/web/clause/index.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_fuwu_z)).getLastLoadedUrl());
    }
}
