/*
 * Bridges a Unity activity to the GameUSDK singleton. Each overridden lifecycle callback, plus the
 * asset, resource and class-loader lookups, is forwarded to the SDK. The public methods parse JSON
 * strings into SDK model or share objects and pass them to GameUSDK. Results go back to the Unity
 * object "Sdk" through UnitySendMessage. onCreate runs the SDK's own onCreate and then init, which
 * sets the account-switch listener before SDK initialization starts.
 */
package com.jalralin.u2a;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUser;
import com.game.usdk.plugin.share.IShareCallback;
import com.game.usdk.plugin.share.config.BaseShareConfig;
import com.game.usdk.plugin.share.config.ImageShareConfig;
import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.plugin.share.config.TextShareConfig;
import com.game.usdk.plugin.share.config.UrlShareConfig;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.ToastUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mUnityPlayer used in the start, resume and restart hooks comes from UnityPlayerActivity.
 */
public class MainActivity extends UnityPlayerActivity {

    /**
     * Notifies Unity that the user has been logged out
     */
    private void logoutSuccess() {
        // Posting to the UI thread lets SDK callbacks on any thread use this. Unity gets
        // SdkLogoutSuccess with an empty payload. It is called after a logout, after an account
        // switch and also after a failed login.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("Sdk", "SdkLogoutSuccess", "");
            }
        });
    }

    /**
     * Here and in the next two overrides the SDK receives the superclass object, and whatever it
     * returns is what every caller of this activity's getter sees.
     */
    @Override
    public AssetManager getAssets() {
        return GameUSDK.getInstance().getAssets(super.getAssets());
    }

    @Override
    public Resources getResources() {
        return GameUSDK.getInstance().getResources(super.getResources());
    }

    @Override
    public ClassLoader getClassLoader() {
        return GameUSDK.getInstance().getClassLoader(super.getClassLoader());
    }

    @Override
    public void startActivity(Intent intent) {
        // The SDK gets each intent before the framework launches it; startActivityForResult below
        // does the same.
        GameUSDK.getInstance().beforeStartActivity(MainActivity.this, intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        GameUSDK.getInstance().beforeStartActivity(MainActivity.this, intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GameUSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // init runs only after the SDK's onCreate has received this activity and the saved state.
        GameUSDK.getInstance().onCreate(MainActivity.this, bundle);
        init();
    }

    @Override
    protected void onStart() {
        // Unity is told the window has focus before the superclass hook runs; onResume and
        // onRestart do the same.
        mUnityPlayer.windowFocusChanged(true);
        super.onStart();
        GameUSDK.getInstance().onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameUSDK.getInstance().onDestroy();
    }

    @Override
    protected void onResume() {
        mUnityPlayer.windowFocusChanged(true);
        super.onResume();
        GameUSDK.getInstance().onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameUSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRestart() {
        mUnityPlayer.windowFocusChanged(true);
        super.onRestart();
        GameUSDK.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameUSDK.getInstance().onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameUSDK.getInstance().onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GameUSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerU.i("activity onActivityResult() be called! requestCode:" + requestCode);
        GameUSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化
     */
    public void init() {
        // Set before init, so a logout reported through an account switch reaches Unity as the
        // same SdkLogoutSuccess message. Failures are only logged.
        GameUSDK.getInstance().setSwitchAccountListener(new GameUSwitchAccountListener() {
            @Override
            public void logoutSuccess() {
                MainActivity.this.logoutSuccess();
            }

            @Override
            public void logoutFail(int code, String msg) {
                Log.e("GameUSDK", "logoutFail,code=" + code + "msg:" + msg);
            }
        });

        // Success sends SdkInitSuccess on the UI thread. Failure only shows a toast, so Unity
        // receives no message in that case.
        GameUSDK.getInstance().init(MainActivity.this, new GameUInitListener() {
            @Override
            public void initSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayer.UnitySendMessage("Sdk", "SdkInitSuccess", "");
                    }
                });
            }

            @Override
            public void initFail(int code, String msg) {
                ToastUtil.toast(MainActivity.this, "初始化失败，code:" + code + ",msg:" + msg);
            }
        });
    }


    /**
     * 登录
     */
    public void login() {
        GameUSDK.getInstance().login(MainActivity.this, new GameULoginListener() {

            @Override
            public void loginSuccess(GameUser gameUser) {
                String uid = gameUser.getUid();
                String token = gameUser.getToken();
                String clientId = GameUSDK.getInstance().getClientId();
                String childGameId = GameUSDK.getInstance().getChildGameId();

                // putOpt skips null values, so a null token yields an object without a "token"
                // key, e.g. {"uid":"42","client_id":"7","child_game_id":"3"}. This send is not
                // wrapped in runOnUiThread.
                final JSONObject data = new JSONObject();

                try {
                    data.putOpt("uid", uid);
                    data.putOpt("token", token);
                    data.putOpt("client_id", clientId);
                    data.putOpt("child_game_id", childGameId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                UnityPlayer.UnitySendMessage("Sdk", "SdkLoginSuccess", data.toString());
            }

            @Override
            public void loginFail(int code, String msg) {
                Log.e("GameUSDK", "loginFail,code=" + code + "msg:" + msg);

                ToastUtil.toast(MainActivity.this, "登录失败：\n" + msg);
                // A failed login also sends SdkLogoutSuccess, so Unity gets the same signal as
                // after a logout.
                MainActivity.this.logoutSuccess();
            }
        });
    }


   
    /**
     * 登出
     */
    public void logout() {
        GameUSDK.getInstance().logout(MainActivity.this, new GameULogoutListener() {

            @Override
            public void logoutSuccess() {
                MainActivity.this.logoutSuccess();
            }

            @Override
            public void logoutFail(int code, String msg) {
                Log.e("GameUSDK", "logoutFail,code=" + code + "msg:" + msg);
            }

        });
    }


    /**
     * 退出
     */
    public void exit() {

        // Only the success path is handled. It finishes the activity and then ends the process
        // with status 0.
        GameUSDK.getInstance().exit(MainActivity.this, new GameUExitListener() {

            @Override
            public void exitSuccess() {
                finish();
                System.exit(0);
            }
        });
    }


    /**
     * @param sceneName
     */
    public void openWebView(String sceneName) {
        // sceneName is passed to the SDK unchanged.
        GameUSDK.getInstance().openWebView(sceneName);
    }

    /**
     * 支付
     * @param jsonObject
     */
    public void pay(String jsonObject) {
        // Every field is read with getString and numeric ones are parsed from strings, e.g.
        // "pay_price":"6.00" becomes 6.0f and "game_money":"60" becomes 60. A missing key throws
        // JSONException, which is only printed. A non-numeric value throws NumberFormatException,
        // which this catch does not handle.
        try {
            JSONObject extraParam = new JSONObject(jsonObject);

            String productName = extraParam.getString("product_name");
            String productId = extraParam.getString("product_id");
            String orderId = extraParam.getString("serial_no");

            float price = Float.parseFloat(extraParam.getString("pay_price"));
            int amount = Integer.parseInt(extraParam.getString("game_money"));
            int groupId = Integer.parseInt(extraParam.getString("group_id"));
            String groupName = extraParam.getString("group_name");
            String roleId = extraParam.getString("role_id");
            String roleName = extraParam.getString("role_name");
            String time = extraParam.getString("order_time");
            String sign = extraParam.getString("pay_sign");
            String others = extraParam.getString("extra_data");
            
            int subscription = Integer.parseInt(extraParam.getString("subscription"));

            GameUOrder gameUOrder = new GameUOrder();
            // If subscription is 1 and the SDK lacks the feature, the method returns with no
            // payment, no toast and no message to Unity.
            if (subscription == 1) {
                // subscription orders need SDK support for subscription payment
                if (!GameUSDK.getInstance().isFeatureSupported(GameUSDK.FEATURE_SUBSCRIPTION_PAY)) {
                    return;
                }
            	gameUOrder.setSubscription(true);
			}

            gameUOrder.setCpOrderId(orderId);
            gameUOrder.setProductId(productId);
            gameUOrder.setProductName(productName);
            gameUOrder.setRealPayMoney(price);
            // setRadio always receives the constant 10, whatever price and game_money hold.
            gameUOrder.setRadio(10);
            gameUOrder.setGameCoin(amount);
            gameUOrder.setServerId(groupId);
            gameUOrder.setServerName(groupName);
            gameUOrder.setRoleId(roleId);
            gameUOrder.setRoleName(roleName);
            gameUOrder.setOrderTime(time);
            gameUOrder.setSign(sign);
            // The child game id comes from the SDK, not from the JSON.
            gameUOrder.setChildGameId(GameUSDK.getInstance().getChildGameId());
            gameUOrder.setExt(others);

            // Unity is not told the outcome either way. Success does nothing, and failure only
            // shows the SDK's message as a toast.
            GameUSDK.getInstance().pay(MainActivity.this, gameUOrder, new GameUPayListener() {

                @Override
                public void paySuccess() {
                    //do nothing
                }

                @Override
                public void payFail(int code, String msg) {
					ToastUtil.toast(MainActivity.this, msg);
        
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * 上报
     * @param jsonObject
     */
    public void reportData(String jsonObject) {
        try {
            JSONObject extraParam = new JSONObject(jsonObject);

            // event_type is shifted by 1000 to form the data type, e.g. "event_type":"2" gives
            // 1002.
            int datatype = (Integer.parseInt(extraParam.getString("event_type")) + 1000);
            String zoneId = extraParam.getString("group_id");
            String zoneName = extraParam.getString("group_name");
            String roleId = extraParam.getString("role_id");
            String roleName = extraParam.getString("role_name");
            String partyName = extraParam.getString("guide_name");
            String vipLevel = extraParam.getString("vip_lv");

            int balance = Integer.parseInt(extraParam.getString("balance"));
            int roleLevel = Integer.parseInt(extraParam.getString("role_lv"));
            int power = Integer.parseInt(extraParam.getString("role_score"));
            String roleCTime = extraParam.getString("role_create_time");

            // "coin" stays a string and goes to setTotleCoin unparsed, unlike balance, role_lv and
            // role_score.
            String totalCoin = extraParam.getString("coin");

            GameUGameData gameUGameData = new GameUGameData();
            gameUGameData.setDataType(datatype);
            gameUGameData.setZoneId(zoneId);
            gameUGameData.setZoneName(zoneName);
            gameUGameData.setRoleId(roleId);
            gameUGameData.setRoleName(roleName);
            gameUGameData.setPartyName(partyName);
            gameUGameData.setVipLevel(vipLevel);
            gameUGameData.setBalance(balance);
            // Fields with no JSON source get constants: an empty role type, "0" for born level and
            // consumed coin, and "-1" for level-change time.
            gameUGameData.setRoleType("");
            gameUGameData.setRoleLevel(roleLevel);
            gameUGameData.setRoleBronLevel("0");
            gameUGameData.setPower(power);
            gameUGameData.setRoleCTime(roleCTime);
            gameUGameData.setRoleLevelMTime("-1");
            gameUGameData.setTotleCoin(totalCoin);
            gameUGameData.setConsumeCoin("0");
            GameUSDK.getInstance().reportData(gameUGameData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * 页面上报
     * @param jsonObject
     */
    public void reportScene(String jsonObject) {
        try {
            // Only three keys are copied into a new object, so
            // {"scene":"main","level":"5","power":"900","x":1} is reported as
            // {"scene":"main","level":"5","power":"900"}. Each value must be present or
            // JSONException is printed and nothing is reported.
            JSONObject object = new JSONObject(jsonObject);

            String scene = object.getString("scene");
            String level = object.getString("level");
            String power = object.getString("power");

            JSONObject sceneInfo = new JSONObject();
            sceneInfo.put("scene", scene);
            sceneInfo.put("level", level);
            sceneInfo.put("power", power);

            GameUSDK.getInstance().reportScene(sceneInfo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    public void sdkFeature(int feature) {
        // The feature code is passed through unchanged, with no support check, unlike
        // manageSubscriptions.
        GameUSDK.getInstance().performFeature(feature);
    }
    
    
	public void manageSubscriptions() {
		// When the feature is unsupported, nothing happens and the caller gets no signal.
		if (GameUSDK.getInstance().isFeatureSupported(GameUSDK.FEATURE_MANAGE_SUBSCRIPTIONS)) {
			GameUSDK.getInstance().manageAllSubscriptions(this);
		}
	}

    /**
     * 分享
     * @param jsonStr
     */
    public void share(String jsonStr, byte[] imageBuf, int length) {

        try {
            JSONObject json = new JSONObject(jsonStr);
            // "scene" and "contentType" must be integer strings. Note the mapping: the JSON
            // "content" goes into title and "desc" into content.
            int platformId = Integer.parseInt(json.getString("scene"));
            int shareType = Integer.parseInt(json.getString("contentType"));
            String title = json.getString("content");
            String content = json.getString("desc");
            String url = json.getString("urlString");
            String thumbUrl = json.getString("thumbString");
            String sceneName = json.getString("sceneName");

            // Stays null for a contentType other than 1, 2 or 3, and that null is passed to the
            // builder's type call.
            BaseShareConfig shareConfig = null;

            // 1: text, 2: image, 3: url
            if (shareType == 1) {

                TextShareConfig textShareConfig = new TextShareConfig();
                shareConfig = textShareConfig;
                textShareConfig.setContent(title);
                textShareConfig.setDesc(content);
            } else if (shareType == 2) {

                ImageShareConfig imageShareConfig = new ImageShareConfig();
                shareConfig = imageShareConfig;
                imageShareConfig.setImageDesc(content);
                imageShareConfig.setImageUrl(thumbUrl);

                // A bitmap is decoded only for a non-null buffer and a positive length. length
                // bounds the decode, so the buffer may be longer than the image. decodeByteArray
                // returns null for undecodable bytes, and that null is set on the config.
                if(imageBuf != null && length > 0) {
                    imageShareConfig.setBitmap(BitmapFactory.decodeByteArray(imageBuf, 0, length));
                }
                
            } else if (shareType == 3) {

                UrlShareConfig urlShareConfig = new UrlShareConfig();
                shareConfig = urlShareConfig;

                urlShareConfig.setTitle(title);
                urlShareConfig.setDesc(content);
                urlShareConfig.setShareUrl(url);
                if(imageBuf != null && length > 0) {
                    urlShareConfig.setThumbBmp(BitmapFactory.decodeByteArray(imageBuf, 0, length));

                }
                // The thumbnail URL is set even when a decoded thumbnail bitmap was also supplied.
                urlShareConfig.setThumbUrl(thumbUrl);
            }


            // model is fixed at 0. platformId selects the scene, and sceneName is attached as the
            // scene flag.
            ShareOptions options = new ShareOptions.Builder()
                                                    .model(0)
                                                    .scene(platformId)
                                                    .type(shareType, shareConfig)
                                                    .sceneFlag(sceneName)
                    .build();

            // Success does nothing, and failure shows the SDK message as a toast. Unity is not
            // notified of either result.
            GameUSDK.getInstance().getSharePlugin().share(MainActivity.this, options, new IShareCallback() {

                @Override
                public void shareSuccess() {
                }

                @Override
                public void shareFail(int code, String msg) {
					ToastUtil.toast(MainActivity.this, msg);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
