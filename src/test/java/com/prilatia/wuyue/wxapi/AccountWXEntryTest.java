package com.prilatia.wuyue.wxapi;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.interest.InterestActivity;
import me.pinv.pin.shaiba.modules.login.AccountFlow;
import me.pinv.pin.shaiba.modules.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WeChat callback. WeChat is not installed here, so nothing sends the callback's intent and the
 * SDK stand-in's handleIntent finds no answer in it: each test hands the answer to onResp, as
 * handleIntent does with what WeChat sent.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountWXEntryTest {

    /** Sign-in answer → token and user info from WeChat's API → phone login with that user → profile from WeChat. */
    @Test
    public void signInAnswerLeadsToLoginWithWeChatProfile() {
        Host.backend();
        WXEntryActivity entry = open();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = "login" + System.currentTimeMillis();
        resp.code = "wxcode-1";
        entry.onResp(resp);
        assertTrue(Host.idleUntil(entry::isFinishing));
        Intent login = shadowOf(entry).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        WXUserInfo wx = (WXUserInfo) login.getSerializableExtra("extra_wxuserinfo");
        assertEquals("openid-1", wx.openid);
        assertEquals("微信用户", wx.nickname);

        String phone = AccountFlow.newPhone();
        Intent next = AccountFlow.signIn(phone, wx);
        assertEquals(InterestActivity.class.getName(), next.getComponent().getClassName());
        JsonObject user = Host.backend().store.userByPhone(phone);
        assertEquals("微信用户", Store.str(user, "nick"));
        assertEquals(wx.headimgurl, Store.str(user, "headImage"));
        assertEquals("中国 浙江 杭州", Store.str(user, "location"));
        assertEquals("openid-1", Store.str(user, "userOpenId"));
        assertEquals("微信用户", AccountFlow.pref("nickname"));
        assertEquals(wx.headimgurl, AccountFlow.pref("head_image"));
        assertEquals(Store.str(user, "userId"), AccountFlow.pref("userid"));
        assertTrue(AccountFlow.flag("fill_info"));
    }

    /** A refused sign-in or a code WeChat's API does not know ends with a message and no login screen. */
    @Test
    public void refusedOrUnknownSignInShowsMessage() {
        Host.backend();
        WXEntryActivity entry = open();
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = -4;
        denied.transaction = "login1";
        entry.onResp(denied);
        assertEquals("微信注册失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        WXEntryActivity again = open();
        SendAuth.Resp unknown = new SendAuth.Resp();
        unknown.transaction = "login2";
        unknown.code = "no-such-code";
        again.onResp(unknown);
        assertTrue(Host.idleUntil(again::isFinishing));
        assertEquals("获取微信个人信息失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** A share answer for a post is reported to shareSuccess.json with its type, post and user. */
    @Test
    public void shareAnswerIsReported() {
        JsonObject me = Host.newUser("分享者");
        Store store = Host.backend().store;
        WXEntryActivity entry = open();
        SendAuth.Resp shared = new SendAuth.Resp();
        shared.transaction = WxUtil.buildSnsTransaction(true, "103");
        entry.onResp(shared);
        assertTrue(entry.isFinishing());
        assertTrue(Host.idleUntil(() -> {
            synchronized (store) {
                return !store.filter("shares", "pid", "103").isEmpty();
            }
        }));
        List<JsonObject> rows = store.filter("shares", "pid", "103");
        JsonObject row = rows.get(rows.size() - 1);
        assertEquals("1", Store.str(row, "type"));
        assertEquals(Store.str(me, "userId"), Store.str(row, "userId"));
        assertEquals(Store.str(me, "phone"), Store.str(row, "phone"));
    }

    private static WXEntryActivity open() {
        return (WXEntryActivity) Host.launch(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class));
    }
}
