/*
 * Connects the game's login component to the QuickSDK User API. login starts the SDK flow behind
 * the inherited isLogining flag, and logout runs the base handling before the SDK logout. After a
 * login succeeds, loginSuccessNotify sends the player's role data to the SDK. The public callback
 * methods at the end pass SDK results back to the inherited handlers.
 */
package org.cocos2dx.lua;

import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.pritatia.game.common.context.AppLog;
import com.pritatia.game.sdk.SdkLoginComponent;

import org.json.JSONObject;

public class QuickLoginComponent extends SdkLoginComponent {

    @Override
    public void login(JSONObject param) {
        // Drops repeat login requests while one is pending; this class does not reset the flag.
        if (isLogining == true) {
            AppLog.info("", "login isLogining");
            return;
        }

        // Set before the SDK call so a request arriving during the call is rejected.
        isLogining = true;
        User.getInstance().login(AppActivity.getInstance());
    }

    @Override
    public void logout(JSONObject param) {
        super.logout(param);
        User.getInstance().logout(AppActivity.getInstance());
    }

    @Override
    public void loginSuccessNotify(JSONObject data) {
        // Base handling runs first, so it still happens if building the role info throws, which
        // the empty catch swallows.
        super.loginSuccessNotify(data);
        // optString returns an empty string for missing keys, so absent fields reach the SDK as
        // empty strings.
        String userLevel = data.optString("userLevel");
        String roleName = data.optString("userName");
        String roleId = data.optString("userId");
        String vipLevel = data.optString("vipLevel");
        String coin = data.optString("coin");
        String diamond = data.optString("diamond");
        String roleGender = data.optString("gender");
        String accountId = data.optString("accountId");
        // The friend list is read from the "cookie" key.
        String friendlist = data.optString("cookie");
        String createTime = data.optString("createTime");
        try {
            GameRoleInfo gameRoleInfo = new GameRoleInfo();
            // Server ID, server name and party name are fixed strings, not taken from the data.
            gameRoleInfo.setServerID("1");
            gameRoleInfo.setServerName("haoyou");
            gameRoleInfo.setGameRoleName(roleName);
            gameRoleInfo.setGameRoleID(roleId);
            gameRoleInfo.setGameUserLevel(userLevel);
            gameRoleInfo.setVipLevel(vipLevel);
            gameRoleInfo.setGameBalance(diamond);
            gameRoleInfo.setPartyName("haoyou");
            gameRoleInfo.setRoleCreateTime(createTime);
            gameRoleInfo.setPartyId(accountId);
            gameRoleInfo.setGameRoleGender(roleGender);
            // Power reuses the level, and the party and profession fields reuse accountId and
            // roleName.
            gameRoleInfo.setGameRolePower(userLevel);
            gameRoleInfo.setPartyRoleId(accountId);
            gameRoleInfo.setPartyRoleName(roleName);
            gameRoleInfo.setProfessionId(accountId);
            gameRoleInfo.setProfession(roleName);
            gameRoleInfo.setFriendlist(friendlist);

            User.getInstance().setGameRoleInfo(AppActivity.getInstance(), gameRoleInfo, false);
        } catch (Exception e) {
        }
    }

    /**
     * Entry points for SDK callback code; each forwards to the inherited login or logout handler.
     */
    public void letUserLogout() {
        onLogout();
    }

    public void onLoginSdkSuccess(String uid, String token) {
        onLoginSuccess(uid, token);
    }

    public void onLoginSdkFail(String errorMsg) {
        onLoginFail(errorMsg);
    }
}
