/*
 * Hosts the Facebook login screen: onCreate registers a result callback with LoginManager and
 * starts a read-permission login, and onActivityResult forwards the returned result into the
 * callback manager. Each outcome finishes this activity and reports to the shared
 * CPSFacebookHelper. Success continues to a profile fetch through pickMe, while cancel and error
 * report codes 102 and 103 straight to onLoginInCallBack.
 */
package com.dalmevia.kds.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.drataro.commonsdk.bean.WalleUserData;
import com.drataro.commonsdk.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

public class FBAccountActivity extends Activity {
    /**
     * Created per activity instance in onCreate; onActivityResult needs it to route results to the
     * registered callback.
     */
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*创建CallbackManager实例来处理登陆的响应*/
        mCallbackManager = CallbackManager.Factory.create();
        /*注册Facebook回调，在回调函数中拿到相应的数据，如邮箱，头像等*/
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Finishing first does not cut off the login, because pickMe only queues an
                // asynchronous request and reports later through the helper.
                FBAccountActivity.this.finish();
                CPSFacebookHelper.getInstance().pickMe(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                FBAccountActivity.this.finish();
                LogUtils.d("FBLoginActivity_FacebookCallback_onCancel", "");
                CPSFacebookHelper.getInstance().onLoginInCallBack(102, "用户取消", new WalleUserData());
            }

            @Override
            public void onError(FacebookException exception) {
                FBAccountActivity.this.finish();
                LogUtils.d("FBLoginActivity_FacebookCallback_onError", exception.getMessage());
                CPSFacebookHelper.getInstance().onLoginInCallBack(103, exception.getMessage(), new WalleUserData());
            }
        });
        boolean cpsFbInitialized = FacebookSdk.isInitialized();
        LogUtils.d("FacebookLoginImpl_FacebookSdk", "isInitialized=" + cpsFbInitialized);
        // When the SDK is not yet initialized, this call only starts initialization and no login
        // is launched from this activity instance.
        if (!cpsFbInitialized) {
            FacebookSdk.fullyInitialize();
        } else {
            //请求的读取权限
            List<String> permissions = Arrays.asList("public_profile");
            // Only public_profile is requested.
            LoginManager.getInstance().logInWithReadPermissions(this, permissions);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("onActivityResult", "");
        // Without this forwarding, the callbacks registered in onCreate would never receive the
        // login result.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
