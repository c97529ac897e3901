/*
 * Covers SdkManager as the bridge between Lua calls and the SDK's User and Payment classes. Each
 * test starts Game, registers listeners as Game.call handles, and triggers login, logout, pay or
 * real-name queries. It then runs pending work with Game.idle and reads the JSON that reached a
 * listener through Game.answer. Game.lua lists the messages sent toward Lua in order, including
 * retain and release lines for listener handles.
 */
package com.pritatia.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritatia.game.Game;
import com.pritatia.game.util.AppBridge;
import com.quicksdk.Payment;
import com.quicksdk.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {

    @Test
    public void loginAnswersTheLoginListener() throws Exception {
        Game.start();
        SdkManager.registerLoginListener(Game.call("onLogin"));
        SdkManager.login(Game.call("l"));
        Game.idle();

        JSONObject answer = Game.answer("onLogin");
        assertEquals(1, answer.getInt("isSuccess"));
        // The uid starts with guest, the token equals the session, and AppBridge.getQuickId
        // returns the same uid.
        assertTrue(answer.getString("sdkUid").startsWith("guest"));
        assertEquals(answer.getString("session"), answer.getString("sdkToken"));
        assertFalse(answer.getString("sdkToken").isEmpty());
        assertEquals("quick", answer.getString("loginType"));
        assertEquals(answer.getString("sdkUid"), AppBridge.getQuickId());
    }

    @Test
    public void secondLoginWhilePendingIsIgnoredUntilTheAnswer() throws Exception {
        Game.start();
        SdkManager.registerLoginListener(Game.call("onLogin"));
        SdkManager.login(Game.call("l"));
        // The autoLogin while a login is pending sends no second answer; the one after the answer
        // does.
        SdkManager.autoLogin(Game.call("l"));
        Game.idle();
        assertEquals(1, answers("onLogin"));

        SdkManager.autoLogin(Game.call("l"));
        Game.idle();
        assertEquals(2, answers("onLogin"));
    }

    @Test
    public void loginFailureToastsAndCancelIsFlagged() throws Exception {
        Game.start();
        SdkManager.registerLoginListener(Game.call("onLogin"));
        User.getInstance().failNextLogin("no network");
        SdkManager.login(Game.call("l"));
        Game.idle();
        // A failed login answers with only the listener field and toasts the SDK's message. An
        // empty message falls back to a fixed text.
        assertEquals("{\"listener\":\"onLogin\"}", Game.answer("onLogin").toString());
        assertEquals("no network", ShadowToast.getTextOfLatestToast());

        User.getInstance().failNextLogin("");
        SdkManager.login(Game.call("l"));
        Game.idle();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

        User.getInstance().cancelNextLogin();
        SdkManager.login(Game.call("l"));
        Game.idle();
        // A cancel answers with isCancel 1 and no isSuccess.
        assertEquals(1, Game.answer("onLogin").getInt("isCancel"));
        assertFalse(Game.answer("onLogin").has("isSuccess"));
    }

    @Test
    public void logoutAnswersTheLogoutListener() throws Exception {
        Game.start();
        SdkManager.logout(Game.call("l"));
        Game.idle();
        assertEquals("no listener registered, nothing sent", 0, answers("onLogout"));

        SdkManager.registerLogoutListener(Game.call("onLogout"));
        SdkManager.logout(Game.call("l"));
        // The answer is read before Game.idle, so it is already present when logout returns.
        assertEquals(1, Game.answer("onLogout").getInt("isSuccess"));
        Game.idle();

        int before = answers("onLogout");
        User.getInstance().logout(null); // the SDK logs the user out itself
        Game.idle();
        // A logout started by the SDK also reaches the registered listener.
        assertEquals(before + 1, answers("onLogout"));
        assertEquals(1, Game.answer("onLogout").getInt("isSuccess"));
    }

    @Test
    public void loginSuccessNotifyHandsTheRoleToTheSdk() throws Exception {
        Game.start();
        // The last log line under the SDK's tag records the role built from these fields.
        // userLevel feeds both level and power, accountId feeds the party and profession ids,
        // userName feeds the role, party-role and profession names, and cookie feeds friendlist.
        SdkManager.loginSuccessNotify(Game.call("l", "userLevel", "12", "userName", "Bob",
                "userId", "7", "vipLevel", "3", "diamond", "50", "gender", "m",
                "accountId", "a9", "cookie", "f1", "createTime", "1700"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("QuickSDK");
        assertEquals("setGameRoleInfo GameRoleInfo{serverID=1, serverName=haoyou, gameRoleName=Bob,"
                + " gameRoleID=7, gameUserLevel=12, vipLevel=3, gameBalance=50, partyName=haoyou,"
                + " roleCreateTime=1700, partyId=a9, gameRoleGender=m, gameRolePower=12,"
                + " partyRoleId=a9, partyRoleName=Bob, professionId=a9, profession=Bob,"
                + " friendlist=f1} createRole=false", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void paidOrderAnswersSuccess() throws Exception {
        Game.start();
        // The paid flag makes the payment succeed; it is cleared in finally so other tests see the
        // unpaid default.
        Payment.getInstance().setPaid(true);
        try {
            SdkManager.openPay(order("onPay"));
            Game.idle();
        } finally {
            Payment.getInstance().setPaid(false);
        }
        assertEquals(1, Game.answer("onPay").getInt("isSuccess"));
    }

    @Test
    public void unpaidOrCancelledOrderAnswersFailure() throws Exception {
        Game.start();
        SdkManager.openPay(order("onPay"));
        Game.idle();
        // The unpaid default answers with only the listener field; a cancelled payment answers
        // with isCancel 1.
        assertEquals("{\"listener\":\"onPay\"}", Game.answer("onPay").toString());

        Payment.getInstance().cancelNextPay();
        SdkManager.openPay(order("onPay2"));
        Game.idle();
        assertEquals(1, Game.answer("onPay2").getInt("isCancel"));
    }

    @Test
    public void globalPayAndRealNameListenersReleaseThePreviousHandle() throws Exception {
        Game.start();
        SdkManager.registerGlobalPayListener(Game.call("g1"));
        SdkManager.registerGlobalPayListener(Game.call("g2"));
        SdkManager.registerRealNameListener(Game.call("r1"));
        SdkManager.registerRealNameListener(Game.call("r2"));
        List<String> lua = Game.lua();
        int g = lua.indexOf("release g1");
        // Registering a second listener releases the first handle after it was retained and before
        // the new one is retained.
        assertTrue(lua.indexOf("retain g1") < g && g < lua.indexOf("retain g2"));
        int r = lua.indexOf("release r1");
        assertTrue(lua.indexOf("retain r1") < r && r < lua.indexOf("retain r2"));
    }

    @Test
    public void realNameInfoGoesToTheRealNameListener() throws Exception {
        Game.start();
        SdkManager.getRealNameInfo(Game.call("q"));
        // With no real-name listener, the query's own handle gets no answer. Once one is
        // registered, the answer goes to that listener with authType 2.
        assertNull("nothing registered yet", Game.answer("q"));

        SdkManager.registerRealNameListener(Game.call("onRealName"));
        SdkManager.getRealNameInfo(Game.call("q"));
        assertEquals(2, Game.answer("onRealName").getInt("authType"));
    }

    @Test
    public void channelAnswersReachLuaWithStart() throws Exception {
        Game.start();
        // Set only for this call and cleared in finally.
        SdkManager.SetPaySDKVersion("2.1");
        try {
            AppBridge.start(Game.call("onStart"));
        } finally {
            SdkManager.SetPaySDKVersion(null);
        }
        JSONObject answer = Game.answer("onStart");
        assertEquals("2.1", answer.getString("sdkPayVersion"));
        // The answer reports the channel flags and the version set above, and carries no
        // channelInfo.
        assertEquals(1, answer.getInt("isThirdLoginChannel"));
        assertEquals(1, answer.getInt("isThirdPayChannel"));
        assertEquals(0, answer.getInt("isThirdVisitorCanPay"));
        assertEquals(0, answer.getInt("isThirdHaveVisitorMode"));
        assertFalse(answer.has("channelInfo"));
        SdkManager.onExit(Game.call("onExit"));
    }

    private static JSONObject order(String listener) throws Exception {
        return Game.call(listener, "orderId", "o1", "productName", "Gems", "userId", "7",
                "giveAmount", "60", "price", "6.0", "productId", "p1");
    }

    /**
     * Counts messages that start with "{" and parse as JSON whose listener field matches.
     */
    private static int answers(String listener) throws Exception {
        int n = 0;
        for (String m : Game.lua()) {
            if (m.startsWith("{") && listener.equals(new JSONObject(m).optString("listener"))) {
                n++;
            }
        }
        return n;
    }
}
