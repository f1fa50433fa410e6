/*
 * Robolectric tests walk the purchase path: the guide pager, the company-code dialog, the purchase
 * form with its captcha and SMS code, order creation, the Alipay and WeChat payments, setting a
 * password after payment, and the GPS state screen. The helpers chain together. purchaseScreen
 * confirms a company code to reach the form, sendSms fills in the captcha and phone and reads back
 * the code the backend recorded, buy completes the form until the pay popup shows, and
 * payWithAlipay sets up a successful payment result before clicking. seedPlus restarts the backend
 * with extra records, and gpsState stores a session the backend does not know, so the GPS screen
 * has to sign in again.
 */
package com.evnobex;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.evnobex.Activity.AppStartActivity;
import com.evnobex.Activity.GpsStateActivity;
import com.evnobex.Activity.LeadActivity;
import com.evnobex.Activity.LoginActivity;
import com.evnobex.Activity.MyHomeActivity;
import com.evnobex.Activity.ObtainNumActivity;
import com.evnobex.Activity.PaySuccessActivity;
import com.evnobex.Activity.StartActivity;
import com.evnobex.Utils.Code;
import com.evnobex.View.CustomDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.image.AsyncDrawable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-8 of issue 7: guide, company code, purchase, Alipay, WeChat, pay success, GPS state. */
public class PurchaseTest extends AppTestBase {
    private static final String PHONE = "13500135000";

    private static final String MD5_111111 = "96e79218965eb72c92a549dd5a330112";

    /** Restarts the backend stand-in on the seed plus the given records. */
    private void seedPlus(String... records) throws Exception {
        // The running server is stopped before a new one is started on the combined seed.
        backend.stop();
        File seed = File.createTempFile("seed", ".txt");
        // The temporary seed file is deleted when the JVM exits.
        seed.deleteOnExit();
        // The path is resolved against the working directory. Lines are read and written as UTF-8
        // because records hold Chinese text.
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/backend/seed.txt"), StandardCharsets.UTF_8);
        lines.addAll(Arrays.asList(records));
        Files.write(seed.toPath(), lines, StandardCharsets.UTF_8);
        // Port 0 lets the server choose a free port, which port() reports.
        backend = BackendServer.start(0, seed.getPath());
        // The http.proxyPort property is pointed at the new server, so the app's HTTP requests
        // reach the restarted instance instead of the stopped one.
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
    }

    private static View root(android.app.Activity a) {
        return a.getWindow().getDecorView();
    }

    private static PopupWindow popup() {
        // This is the newest popup the application shadow recorded. It is null before any popup
        // opens.
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static CustomDialog companyDialog() throws Exception {
        // The dialog appears only after the entered code has been looked up. The check requires
        // both the dialog type and its showing state.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        return (CustomDialog) ShadowDialog.getLatestDialog();
    }

    /** Company code EV001, "是的" in the dialog naming the company: the purchase screen. */
    private static AppStartActivity purchaseScreen() throws Exception {
        ObtainNumActivity o = Robolectric.setupActivity(ObtainNumActivity.class);
        type(o, R.id.obtain_edit_note, "EV001");
        click(o, R.id.obtain_view_pay);
        CustomDialog d = companyDialog();
        assertEquals("申城车联服务有限公司", text(d.getWindow().getDecorView(), R.id.dialog_custom_message));
        d.findViewById(R.id.dialog_custom_positive).performClick();
        return waitForNext(o, AppStartActivity.class);
    }

    /** Waits for the captcha image, types its code and PHONE, asks for the SMS; returns the code sent. */
    private String sendSms(AppStartActivity a) throws Exception {
        final ImageView image = a.findViewById(R.id.start_view_image);
        // While xUtils is still loading, the view holds an AsyncDrawable. A non-null drawable of
        // another type means the captcha is in place, and Code's instance then gives the code to
        // type.
        waitFor(() -> image.getDrawable() != null && !(image.getDrawable() instanceof AsyncDrawable));
        type(a, R.id.start_edit_phone, PHONE);
        type(a, R.id.start_edit_image, Code.getInstance().getCode());
        click(a, R.id.start_view_num);
        waitForToast("验证码发送成功，请注意查收！");
        // After the success toast, the backend's record of the last SMS sent to PHONE holds the
        // code to type back.
        return backend.lastSms(PHONE);
    }

    /** Fills the purchase form and pays: the order is made and the pay popup shows. */
    private AppStartActivity buy() throws Exception {
        AppStartActivity a = purchaseScreen();
        // The name contains a space and an ampersand. purchaseSendsSmsCreatesOrderAndShowsPayPopup
        // checks that it reaches the backend unchanged.
        type(a, R.id.start_edit_name, "赵六 & 钱七");
        type(a, R.id.start_edit_note, sendSms(a));
        click(a, R.id.start_view_pay);
        // The pay popup opens only after the order request succeeds.
        waitFor(() -> popup() != null && popup().isShowing());
        return a;
    }

    private static void clickPopup(int id) {
        popup().getContentView().findViewById(id).performClick();
    }

    private static PaySuccessActivity payWithAlipay(AppStartActivity a) throws Exception {
        // This sets the status the next Alipay payment returns, and with it the app opens
        // PaySuccessActivity. alipayUnpaidFailsThenPaidOpensPaySuccess clicks once without it and
        // sees a failure toast.
        PayTask.setNextResultStatus("9000");
        clickPopup(R.id.pop_start_alipay);
        return waitForNext(a, PaySuccessActivity.class);
    }

    /** A signed-in user whose stored session the backend does not know opens GpsStateActivity from the launcher. */
    private static GpsStateActivity gpsState(String phone, String password) throws Exception {
        // With the last argument false, the launcher routes to GpsStateActivity, as StartTest
        // shows. The sid differs for each phone.
        restartSignedIn(phone, password, "expired-" + phone, false);
        return waitForNext(Robolectric.setupActivity(StartActivity.class), GpsStateActivity.class);
    }

    @Test
    public void guideShowsStartOnThirdPageOnly() throws Exception {
        LeadActivity l = Robolectric.setupActivity(LeadActivity.class);
        // The guide clears the first-run flag as soon as it is created.
        assertFalse(prefs().getBoolean("isFirstRun", true));
        ViewPager pager = l.findViewById(R.id.pager_start);
        LinearLayout dots = l.findViewById(R.id.linear_start);
        View start = l.findViewById(R.id.image_start);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // On each page, exactly one dot shows the active image and it sits at that page's index.
        // The start button is visible only on the last page.
        for (int page : new int[]{0, 1, 2}) {
            if (page > 0) pager.setCurrentItem(page);
            for (int i = 0; i < 3; i++) {
                int dot = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
                assertEquals(i == page ? R.mipmap.app_active : R.mipmap.app_normal, dot);
            }
            assertEquals(page == 2 ? View.VISIBLE : View.GONE, start.getVisibility());
        }
        start.performClick();
        waitForNext(l, ObtainNumActivity.class);
        assertTrue(l.isFinishing());
    }

    @Test
    public void rejectedEmptyOrUnknownCompanyCode() throws Exception {
        ObtainNumActivity o = Robolectric.setupActivity(ObtainNumActivity.class);
        type(o, R.id.obtain_edit_note, "EV002");
        click(o, R.id.obtain_view_pay);
        CustomDialog d = companyDialog();
        // Declining the named company closes the dialog, clears the code and starts no screen.
        d.findViewById(R.id.dialog_custom_negative).performClick();
        assertFalse(d.isShowing());
        assertEquals("", text(root(o), R.id.obtain_edit_note));
        assertNull(shadowOf(o).getNextStartedActivity());
        // With the field now empty the click only toasts. An unknown code toasts differently.
        click(o, R.id.obtain_view_pay);
        waitForToast("请输入企业代码");
        type(o, R.id.obtain_edit_note, "EV999");
        click(o, R.id.obtain_view_pay);
        waitForToast("企业代码不存在");
    }

    @Test
    public void purchaseSendsSmsCreatesOrderAndShowsPayPopup() throws Exception {
        final AppStartActivity a = buy();
        assertEquals("优惠价：199元", text(root(a), R.id.app_start_price));
        assertEquals("优惠价：199元", text(popup().getContentView(), R.id.pop_start_price));
        // After the SMS is sent, the button counts down as "N秒" and stays disabled.
        waitFor(() -> text(root(a), R.id.start_view_num).matches("\\d+秒"));
        assertFalse(a.findViewById(R.id.start_view_num).isEnabled());
        // The phone and a non-empty sid are stored only once the order is created.
        // purchaseFormRules shows nothing is stored when ordering fails.
        assertEquals(PHONE, prefs().getString("number", null));
        assertTrue(prefs().getString("sid", "").length() > 0);
        assertEquals("赵六 & 钱七", backend.memberName(PHONE));
    }

    @Test
    public void purchaseFormRules() throws Exception {
        AppStartActivity a = purchaseScreen();
        // Ten digits are rejected as an invalid phone. A valid phone with an empty captcha field
        // fails on the captcha instead.
        type(a, R.id.start_edit_phone, "1350013500");
        click(a, R.id.start_view_num);
        waitForToast("手机号无效!");
        type(a, R.id.start_edit_phone, PHONE);
        click(a, R.id.start_view_num);
        waitForToast("图片验证码无效!");
        click(a, R.id.start_view_pay);
        waitForToast("请完整填写信息!");
        type(a, R.id.start_edit_name, "赵六");
        // A leading "9" makes the SMS code wrong while the rest of the form is valid, so the order
        // request itself is refused.
        type(a, R.id.start_edit_note, "9" + sendSms(a));
        click(a, R.id.start_view_pay);
        waitForToast("短信验证码错误");
        assertNull(popup());
        assertNull(prefs().getString("number", null));
    }

    @Test
    public void alipayUnpaidFailsThenPaidOpensPaySuccess() throws Exception {
        AppStartActivity a = buy();
        clickPopup(R.id.pop_start_alipay);
        waitForToast("支付失败");
        assertNull(shadowOf(a).getNextStartedActivity());
        payWithAlipay(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void wechatPayBuildsRequestFromPrepayOrSaysNotInstalled() throws Exception {
        buy();
        clickPopup(R.id.pop_start_weixin);
        // The flag starts false, so the first click only toasts.
        waitForToast("没有安装微信");
        final PayReq before = WXAPIFactory.getLastReq();
        WXAPIFactory.setWXAppInstalled(true);
        try {
            clickPopup(R.id.pop_start_weixin);
            // The request is compared by reference, so the wait ends only when a new PayReq has
            // been sent. The finally block restores the flag for later tests.
            waitFor(() -> WXAPIFactory.getLastReq() != before);
        } finally {
            WXAPIFactory.setWXAppInstalled(false);
        }
        PayReq req = WXAPIFactory.getLastReq();
        // The prepay id carries the GPS order number and the price of 199 shown in the popup.
        assertTrue(req.prepayId, req.prepayId.matches("prepay-GPS\\d+-199"));
    }

    @Test
    public void paySuccessShowsOrderAndSetsPassword() throws Exception {
        final PaySuccessActivity p = payWithAlipay(buy());
        waitFor(() -> text(root(p), R.id.pay_text_order).matches("订单号：GPS\\d+"));
        click(p, R.id.pay_view_success);
        // Rules checked in order: an empty password, a length outside 6 to 16 ("abc12" has 5),
        // then two different entries.
        waitForToast("新设密码不能为空！");
        type(p, R.id.pay_edit_success, "abc12");
        type(p, R.id.pay_edit_success_tw, "abc12");
        click(p, R.id.pay_view_success);
        waitForToast("新设密码不能小于6位或者超过16位！");
        type(p, R.id.pay_edit_success, "abc123");
        click(p, R.id.pay_view_success);
        waitForToast("前后密码必须相同！");
        type(p, R.id.pay_edit_success_tw, "abc123");
        click(p, R.id.pay_view_success);
        waitForNext(p, GpsStateActivity.class);
        // A valid matching password opens the GPS state screen and is stored as the signed-in
        // password.
        assertEquals("abc123", prefs().getString("password", null));
    }

    @Test
    public void skipOpensGpsStateWhichSendsExpiredSessionWithoutPasswordToLogin() throws Exception {
        // The phone is stored but no password, and the session is unknown. The GPS screen cannot
        // sign in again, so it falls back to the login screen.
        restartSignedIn(PHONE, null, "expired", false);
        PaySuccessActivity p = Robolectric.setupActivity(PaySuccessActivity.class);
        click(p, R.id.paysuccess_view_go);
        GpsStateActivity g = waitForNext(p, GpsStateActivity.class);
        waitForToast("回话过期，请重新登录！");
        waitForNext(g, LoginActivity.class);
    }

    @Test
    public void activeGpsAfterReLoginShowsReadyAndOpensHome() throws Exception {
        final GpsStateActivity g = gpsState("13800138000", "123456");
        waitFor(() -> text(root(g), R.id.gps_text_th).equals("陛下的GPS已激活"));
        assertEquals("陛下的GPS已准备", text(root(g), R.id.gps_text_on));
        assertEquals("陛下的车辆已准备", text(root(g), R.id.gps_text_tw));
        assertTrue(text(root(g), R.id.gps_text_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Once the GPS shows as active, isGps is stored as true.
        assertTrue(prefs().getBoolean("isGps", false));
        click(g, R.id.set_layout_tw);
        waitForNext(g, MyHomeActivity.class);
    }

    @Test
    public void waitingGpsShowsStageByOrderAgeAndTicks() throws Exception {
        // Two members are added, each with one order, alongside a member already in the seed (the
        // second case).
        seedPlus("member|13300133000|" + MD5_111111 + "|周七", "order|13300133000|GPS2024030100004|EV001|GPS|30|25|0",
                "member|13200132000|" + MD5_111111 + "|吴八", "order|13200132000|GPS2024030100005|EV001|GPS|2000|1990|0");
        // Each case gives a phone, a password, a pattern for the elapsed-time clock and the
        // expected text of the three stages. Exactly one stage reads as in progress; the ones
        // before it read as done and the ones after as pending.
        String[][] cases = {
                {"13300133000", "111111", "00:3\\d:\\d\\d", "正在为陛下准备GPS...", "陛下的车辆待准备", "陛下的GPS待激活"},
                {"13900139000", "654321", "03:0\\d:\\d\\d", "陛下的GPS已准备", "正在为陛下准备车辆...", "陛下的GPS待激活"},
                {"13200132000", "111111", "1天 09:2\\d:\\d\\d", "陛下的GPS已准备", "陛下的车辆已准备", "正在等待GPS测试激活..."}};
        for (final String[] c : cases) {
            final GpsStateActivity g = gpsState(c[0], c[1]);
            waitFor(() -> text(root(g), R.id.gps_text_time).matches(c[2]));
            assertEquals(c[3], text(root(g), R.id.gps_text_on));
            assertEquals(c[4], text(root(g), R.id.gps_text_tw));
            assertEquals(c[5], text(root(g), R.id.gps_text_th));
            final String first = text(root(g), R.id.gps_text_time);
            // The clock has to change, which shows it keeps ticking after the first value.
            waitFor(() -> !text(root(g), R.id.gps_text_time).equals(first));
        }
    }

    @Test
    public void unpaidOrNoOrderToastsMessage() throws Exception {
        // This seeded member's order was not paid, so the screen toasts instead of showing stages.
        gpsState("13700137000", "111111");
        waitForToast("您订单未购买成功！");
        seedPlus("member|13600136000|" + MD5_111111 + "|赵六"); // a member without an order
        gpsState("13600136000", "111111");
        waitForToast("您还没有购买GPS服务");
    }
}
