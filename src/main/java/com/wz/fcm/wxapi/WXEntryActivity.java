/*
 * Receives callbacks from the WeChat Open SDK and passes them on to the rest of the app. onCreate
 * and onNewIntent hand each incoming intent to one IWXAPI instance, which calls back onReq or
 * onResp on this activity. Requests carrying app-extend data go as JSON to the static
 * UzWx.miniToApp callback when one is set. Responses are packed into a broadcast limited to this
 * package, and then the activity finishes.
 */
package com.wz.fcm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.e("Tim", "=========onCreate============");
        // The API object must exist before handleIntent runs, and onNewIntent reuses it, so it is
        // created once for each activity instance.
        this.api = WXAPIFactory.createWXAPI(this, Util.getAppId(getApplicationContext()), false);
        this.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("Tim", "=========onNewIntent============");
        // Without setIntent, getIntent would keep returning the intent the activity was first
        // created with.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("Tim", "=========onReq============");
        if (baseReq != null) {
            try {
                // Both casts are unchecked, so another request type or payload throws here and
                // nothing is delivered.
                ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
                String str = ((WXAppExtendObject) req.message.mediaObject).extInfo;
                // The JSON has a single key, app_params, holding the raw extInfo string.
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("app_params", str);
                if (UzWx.miniToApp != null) {
                    UzWx.miniToApp.success(jSONObject, false);
                }
            } catch (Exception e) {
                // Requests that are not app-extend messages are ignored
            }
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("Tim", "=========onResp============");
        Intent intent = new Intent();
        // These three fields go into every broadcast. The branches below add only the fields of
        // the matching response type.
        intent.putExtra("errCode", baseResp.errCode);
        intent.putExtra("type", baseResp.getType());
        intent.putExtra("msg", baseResp.errStr);
        // Each cast is guarded by its type check. For example, a COMMAND_SENDAUTH response adds
        // code, while any unlisted type adds no extra fields.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            intent.putExtra("code", ((SendAuth.Resp) baseResp).code);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            intent.putExtra("extMsg", ((WXLaunchMiniProgram.Resp) baseResp).extMsg);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            SubscribeMessage.Resp resp = (SubscribeMessage.Resp) baseResp;
            intent.putExtra("templateId", resp.templateID);
            intent.putExtra("action", resp.action);
            intent.putExtra("openId", resp.openId);
            intent.putExtra("reserved", resp.reserved);
            intent.putExtra("scene", resp.scene);
        }
        // The action is the package name plus .weixinshare, so a receiver must register for that
        // exact string. setPackage keeps delivery inside this app.
        intent.setAction(getPackageName() + ".weixinshare");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        // The error code only selects a log message here. It does not change what was already
        // broadcast.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_AUTH_DENIED) {
            if (baseResp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    Log.v(TAG, "发送成功");
                } else {
                    Log.v(TAG, "发送返回");
                }
            } else {
                Log.v(TAG, "发送取消");
            }
        } else {
            Log.v(TAG, "发送被拒绝");
        }
        // Every response ends the activity once the broadcast is sent, whereas onReq never calls
        // finish.
        finish();
    }
}
