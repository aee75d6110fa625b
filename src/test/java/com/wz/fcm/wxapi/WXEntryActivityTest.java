/*
 * Robolectric tests that drive WXEntryActivity with intents built by the SDK's own sending
 * channel, then check that it finishes and what it broadcasts. The answer and request helpers turn
 * an SDK response or a ShowMessageFromWX request into a Bundle. The send helper passes that Bundle
 * through MMessageActV2 and returns the intent the shadow application recorded. The finishes
 * helper runs the activity on that intent, and sent reads the newest broadcast. Further tests
 * cover the static UzWx.miniToApp callback and the permission names the app requests.
 */
package com.wz.fcm.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.*;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.wz.fcm.Manifest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * The shadow of this application records every started activity and every broadcast, which is
     * how send and sent observe results without a real device.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // WeChat's intent to the app, built by the SDK's own channel
    private Intent send(Bundle extras) {
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.wz.fcm";
        args.bundle = extras;
        MMessageActV2.send(app, args);
        // Under Robolectric nothing is launched, so the intent MMessageActV2 started is taken from
        // the shadow's queue; it is null if send started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent answer(BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        return send(b);
    }

    private Intent request(WXMediaMessage message) {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = message;
        Bundle b = new Bundle();
        req.toBundle(b);
        return send(b);
    }

    private boolean finishes(Intent intent) {
        // setup runs the activity through create, start and resume, so isFinishing is true only if
        // it called finish during those steps.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing();
    }

    private Bundle sent() {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is checked, so earlier answers in the same test don't
        // interfere; with no broadcast at all, get(-1) throws.
        Intent last = all.get(all.size() - 1);
        assertEquals("com.wz.fcm.weixinshare", last.getAction());
        // A set package means the broadcast reaches only this app.
        assertEquals("com.wz.fcm", last.getPackage());
        return last.getExtras();
    }

    @Test
    public void loginAnswerIsBroadcastInsideTheApp() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c1";
        resp.errStr = "ok";
        assertTrue(finishes(answer(resp)));
        // Comparing the Bundle's text also fixes its key order and shows that errStr arrives as
        // msg.
        assertEquals("Bundle[{errCode=0, msg=ok, code=c1, type=1}]", sent().toString());
    }

    @Test
    public void eachAnswerTypeCarriesItsFieldsAndEveryErrorCodeFinishes() {
        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "m1";
        // A non-zero errCode such as -2 must still finish the activity and broadcast like a
        // success.
        mini.errCode = -2;
        assertTrue(finishes(answer(mini)));
        assertEquals("Bundle[{errCode=-2, extMsg=m1, msg=null, type=19}]", sent().toString());
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = -4;
        assertTrue(finishes(answer(denied)));
        WXMediaMessage m = new WXMediaMessage();
        // The query parameters come back as separate extras, with openid renamed openId and
        // template_id renamed templateId, as the expected Bundle below shows.
        m.messageExt = "weixin://?wx_internal_resptype=subscribemessage&openid=o1&template_id=t1"
                + "&scene=7&action=confirm&reserved=r1";
        assertTrue(finishes(request(m)));
        assertEquals("Bundle[{errCode=0, action=confirm, openId=o1, reserved=r1, msg=null, "
                + "type=18, scene=7, templateId=t1}]", sent().toString());
    }

    @Test
    public void onlyAMiniProgramLaunchReachesTheCallback() throws Exception {
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "page=home";
        // This request runs before the callback is assigned, so it must not reach the list.
        finishes(request(new WXMediaMessage(ext)));
        List<JSONObject> delivered = new ArrayList<>();
        UzWx.miniToApp = (json, delete) -> delivered.add(json);
        // A text message delivers nothing; only the app-extend message's extInfo arrives, as
        // app_params.
        finishes(request(new WXMediaMessage(new WXTextObject("hi"))));
        finishes(request(new WXMediaMessage(ext)));
        assertEquals("[{\"app_params\":\"page=home\"}]", delivered.toString());
    }

    @Test
    public void newerIntentToRunningActivityIsHandled() {
        // The activity is built but not set up yet; setup handles this first intent, then
        // newIntent delivers the second one.
        var running = Robolectric.buildActivity(WXEntryActivity.class, answer(new SendAuth.Resp()));
        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "newest";
        running.setup().newIntent(answer(mini));
        assertEquals("newest", sent().getString("extMsg"));
    }

    @Test
    public void everyPermissionNameIsUsedByTheApp() throws Exception {
        List<String> used = Arrays.asList(app.getPackageManager().getPackageInfo("com.wz.fcm",
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // getFields lists each public static permission constant, read with get(null), and a
        // failure names the missing field.
        for (Field f : Manifest.permission.class.getFields()) {
            assertTrue(f.getName(), used.contains((String) f.get(null)));
        }
    }
}
