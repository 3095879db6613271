/*
 * Shows a full-screen, non-cancelable dialog that requests a verification code for a phone number
 * and checks the code the user types. Building it dismisses the previous dialog, starts a
 * 60-second countdown that locks the resend button, and sends the first code request. The request
 * runs on a single-thread executor and hands its response to a main-looper Handler, which parses
 * it and reports code and message to the stored callbackListener, shown as a Toast. When PassView
 * reports complete input, the code goes to AccountRequest, and a success closes the dialog and the
 * host activity.
 */
package com.drataro.commonsdk.loginauth.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.commonsdk.account.AccountRequest;
import com.drataro.commonsdk.bean.WalleType;
import com.drataro.commonsdk.bean.WalleUserData;
import com.drataro.commonsdk.bean.WalleUserInfo;
import com.drataro.commonsdk.bi.WalleBIDataKeys;
import com.drataro.commonsdk.data.WalleAppData;
import com.drataro.commonsdk.data.WalleConstants;
import com.drataro.commonsdk.listener.WalleLoginCallbackListener;
import com.drataro.commonsdk.loginauth.LoginAuthHelper;
import com.drataro.commonsdk.loginauth.LoginContainerActivity;
import com.drataro.commonsdk.loginauth.utils.GetResUtils;
import com.drataro.commonsdk.loginauth.view.OnPasswordInputFinish;
import com.drataro.commonsdk.loginauth.view.PassView;
import com.dalmevia.kds.core.utils.FFDevice;
import com.drataro.commonsdk.utils.LogUtils;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.commonsdk.utils.PackageUtils;
import com.dalmevia.kds.core.utils.FFNetUtils;
import com.dalmevia.kds.core.utils.OkHttpUtils;
import com.drataro.commonsdk.utils.ThreadPoolManager;
import com.drataro.commonsdk.utils.WalleUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 校验手机号码验证码
 */
public class VerificationCodeDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "VerificationCodeDialog";

    private Activity mActivity;
    private String mPhoneNumber;

    /**
     * Countdown length in milliseconds: 60 * 1000 = 60000, so with the 1000 ms interval used below
     * the resend button stays locked for about 60 ticks.
     */
    private long futureTime = 60 * 1000;


    private TextView text_get_code_tip;
    private TextView text_phone_number;
    private ImageView btn_close;
    private Button btn_getCode;
    private TextView text_app_name;
    private ImageView btn_back;

    /**
     * The dialog this one replaced: the constructor dismisses it and the back button shows it
     * again, so it must stay usable after this dialog closes.
     */
    private Dialog mLastDialog;

    private PassView mPassView;

    /**
     * Replaced on every resend, so onStop cancels only the most recently started countdown.
     */
    private VerificationCodeCountDownTimer timer;


    /**
     * The window is set up before init() looks up views, and the previous dialog is dismissed
     * first so only one step of the login flow is on screen.
     */
    public VerificationCodeDialog(Activity context, Dialog lastDialog, String phoneNum) {
        super(context, GetResUtils.getStyleId(context, "WalFFDialogAct"));
        //去掉Dialog顶部的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(GetResUtils.getLayoutId(context, "wal_ff_verification_code_dialog"));
        // A transparent background with a MATCH_PARENT layout lets the layout's own drawing cover
        // the whole screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        FFDevice.hideBottomUIMenu(getWindow());

        mActivity = context;
        mLastDialog = lastDialog;
        if (mLastDialog != null) {
            mLastDialog.dismiss();
        }
        mPhoneNumber = phoneNum;

        init();
        LoginContainerActivity.getInstance().setDialog(this);
        LogUtils.d(TAG, "VerificationCodeDialog");
    }

    /**
     * Views are bound by name through GetResUtils, so the layout's ids must match these strings;
     * init also starts the countdown and sends the first request, so a code is requested as soon
     * as the dialog is built.
     */
    private void init() {
        setCancelable(false);

        btn_close = findViewById(GetResUtils.getId(mActivity, "btn_close"));
        btn_close.setOnClickListener(this);

        btn_back = findViewById(GetResUtils.getId(mActivity, "btn_back"));
        btn_back.setOnClickListener(this);

        btn_getCode = findViewById(GetResUtils.getId(mActivity, "btn_getCode"));
        btn_getCode.setOnClickListener(this);

        text_get_code_tip = findViewById(GetResUtils.getId(mActivity, "text_get_code_tip"));
        text_phone_number = findViewById(GetResUtils.getId(mActivity, "text_phone_number"));

        // With an empty number the layout's default text stays in place.
        if (!TextUtils.isEmpty(mPhoneNumber)) {
            text_phone_number.setText(mPhoneNumber);
        }

        mPassView = findViewById(GetResUtils.getId(mActivity, "verification_code_pass_view"));

        setPassView();
        text_app_name = findViewById(GetResUtils.getId(mActivity, "text_app_name"));
        // The title shows the host app's label as read from the package manager.
        String appName = mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()).toString();
        text_app_name.setText(appName);

        // The countdown is kept in a field so that dismissing the dialog cancels it (onStop).
        timer = new VerificationCodeCountDownTimer(futureTime, 1000);
        timer.start();

        getCode(mActivity, mPhoneNumber);

        // Widens the touch area of the small close and back icons through WalleUtils.
        WalleUtils.expandTouchArea(btn_close, 30);
        WalleUtils.expandTouchArea(btn_back, 30);
    }


    /**
     * Buttons are told apart by identity: close ends the login flow by finishing the host
     * activity, while back returns to the previous step.
     */
    @Override
    public void onClick(View v) {
        if (v == btn_close) {
            dismiss();
            mActivity.finish();
        }

        if (v == btn_back) {
            if (mLastDialog != null) {
                mLastDialog.show();
            }
            dismiss();
        }

        if (v == btn_getCode) {
            // Checking connectivity first keeps the countdown from locking the button when no
            // request can be sent.
            if (!FFNetUtils.isNetworkAvailable(mActivity)) {
                Toast.makeText(mActivity, "网络无法连接，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            // The button only becomes clickable again in the timer's onFinish, so a resend is
            // possible once per finished countdown.
            timer = new VerificationCodeCountDownTimer(futureTime, 1000);
            timer.start();

            getCode(mActivity, mPhoneNumber);
        }
    }

    @Override
    protected void onStop() {
        // A dismissed code dialog is not shown again (back opens a new one from the phone step).
        timer.cancel();
        super.onStop();
    }

    /**
     * Hooks up the code input: once PassView reports complete input, the typed string is checked
     * on the server for this phone number.
     */
    private void setPassView() {
        mPassView.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                WalleUserData walleUserData = new WalleUserData();
                walleUserData.id = mPhoneNumber;
                walleUserData.type = WalleType.TYPE_PHONE;

                // The phone number is passed both inside WalleUserData and as its own argument.
                AccountRequest.getInstance().verificationCode(WalleType.TYPE_PHONE, walleUserData, mPassView.getStrPassword(), mPhoneNumber, new WalleLoginCallbackListener() {
                    @Override
                    public void onLoginFinish(int code, String message, WalleUserInfo userInfo) {
                        LogUtils.d(TAG, "verificationCode,onResetFinish:" +
                                ",code = " + code +
                                ",message = " + message +
                                ",userInfo: getUserId= " + (userInfo == null ? "userinfo = null" : userInfo.getUserId()));
                        // runOnUiThread keeps the view and Toast calls on the UI thread whichever
                        // thread delivers the result, and the input is cleared on every outcome so
                        // the user can type again.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPassView.clearAll();
                                // Only code 0 counts as success; the dialog and host activity
                                // close before LoginAuthHelper receives code, message and
                                // userInfo.
                                if (code == 0) {
                                    dismiss();
                                    mActivity.finish();
                                    LoginAuthHelper.getInstance().onLoginFinish(code, message, userInfo);
                                } else {
                                    Toast.makeText(mActivity, "验证失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    // Only onLoginFinish carries the verification result, so the other callbacks
                    // are left empty.
                    @Override
                    public void onFailed(String message) {

                    }

                    @Override
                    public void onSuccess(String message) {

                    }

                    @Override
                    public void onLogout(String message) {

                    }
                });
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }
        });
    }

    /**
     * Any non-zero code, including the 10000 that mHandler reports for parse and network errors,
     * shows the failure toast.
     */
    public void getCode(Activity activity, String phoneNum) {
        getCodeExecute(activity, phoneNum, new callbackListener() {
            @Override
            public void onFinish(int code, String message) {
                if (code == 0) {
                    //成功
                    Toast.makeText(mActivity, "验证码发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    //失败
                    Toast.makeText(mActivity, "验证码发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Message.what values sent from the worker thread to mHandler.
     */
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = 1;
    public static final int REQUEST_NETWORK = 2;

    /**
     * Bound to the main looper so callbackListener.onFinish, and the Toasts it shows, run on the
     * UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // A non-empty response body is parsed here; any parse error, including a missing
                // field, is reported as code 10000 with the exception's message.
                case REQUEST_SUCCESS:
                    try {
                        String response = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("message");
                        // throws when the response carries no "data" field
                        jsonObject.getString("data");
                        callbackListener.onFinish(code, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackListener.onFinish(10000, e.getMessage());
                    }
                    break;

                // Sent by the worker when the POST returned a null or empty body.
                case REQUEST_NETWORK:
                    callbackListener.onFinish(10000, "Network request exception !");
                    break;
            }
        }
    };

    /**
     * Set by each getCodeExecute call; mHandler reports to whichever listener was stored last.
     */
    public callbackListener callbackListener;

    public interface callbackListener {
        public void onFinish(int code, String message);
    }

    /**
     * The blocking POST runs on a single-thread executor, so requests run one at a time in the
     * order they were submitted, and the result comes back to the UI thread as a Message.
     */
    void getCodeExecute(Activity activity, String phoneNum, final callbackListener callbackListener) {
        this.callbackListener = callbackListener;
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject jsonObject = new JSONObject();

            try {
                // A JSONException skips the rest of its block after the stack trace is printed,
                // and the request is still sent without those fields.
                jsonObject.put("loginType", "phonenumber");
                jsonObject.put("phoneNum", phoneNum);
                jsonObject.put("extData", WalleAppData.toJSON());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Long.parseLong needs the ids to be decimal digits; appId joins gameId, channelId
                // and "109" as text before parsing, so gameId "12" and channelId "3" give 123109.
                jsonObject.put("projectId", Long.parseLong(WalleAppData.getInstance().getGameId()));
                jsonObject.put("appId", Long.parseLong(WalleAppData.getInstance().getGameId() + WalleAppData.getInstance().getChannelId() + "109"));
                jsonObject.put("deviceUuid", FFDevice.getDeviceInstallId(activity));
                jsonObject.put("os", FFDevice.getOsName());
                jsonObject.put("packageName", activity.getPackageName());
                jsonObject.put("appVersion", PackageUtils.getCurrentVersionName(activity));
                jsonObject.put("sdkVersion", "2.0.11");
                jsonObject.put("channel", WalleAppData.getInstance().getChannel());
                jsonObject.put("subChannel", WalleAppData.getSubChannel(activity));
                jsonObject.put("bindFlag", WalleBIDataKeys.BI_CPS_IS_BIND ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Logger.i("getCodeExecute requestJsonString=" + jsonObject.toString());
            String response = OkHttpUtils.syncPostRequest(WalleConstants.sendCaptchaUrl, jsonObject);
            Logger.i("getCodeExecute response=" + response);
            // TextUtils.isEmpty treats null and "" alike, so both go out as REQUEST_NETWORK.
            if (!TextUtils.isEmpty(response)) {
                Message message = new Message();
                message.what = REQUEST_SUCCESS;
                message.obj = response;
                mHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = REQUEST_NETWORK;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Each tick keeps the resend button locked and shows the sent-to prompt with the number;
     * onFinish unlocks it and switches back to asking for the code.
     */
    class VerificationCodeCountDownTimer extends CountDownTimer {
        public VerificationCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_getCode.setBackgroundResource(GetResUtils.getDrawableId(mActivity, "wal_get_code_btn_bkg"));

            text_phone_number.setVisibility(View.VISIBLE);
            text_get_code_tip.setText("已发送至");

            // millisUntilFinished / 1000 truncates, so 59999 ms shows as 59.
            btn_getCode.setText(String.format("%s秒后可重发", (millisUntilFinished / 1000) + ""));
            btn_getCode.setClickable(false);
        }

        /**
         * Swaps to the red background, hides the phone number and makes the button clickable, so
         * the next click in onClick can send a new request.
         */
        @Override
        public void onFinish() {
            btn_getCode.setText("重发");
            btn_getCode.setBackgroundResource(GetResUtils.getDrawableId(mActivity, "wal_get_code_btn_bkg_red"));
            btn_getCode.setClickable(true);

            text_phone_number.setVisibility(View.GONE);
            text_get_code_tip.setText("请输入手机验证码");
        }
    }
}
