/*
 * Full-screen dialog that lets the user choose WeChat or Alipay for one product; WallePayHelper
 * shows it when the channel type is not 0. It shows the price converted from cents and the app's
 * label. The chosen type goes to WallePayHelper.doPay, which reuses the listener saved by the
 * earlier pay call. Closing reports a cancel to Unity's "PaymentCallback" instead. The style,
 * layout and view ids are resolved from string names through GetResUtils at runtime.
 */
package com.drataro.commonsdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.bean.WalleType;
import com.drataro.commonsdk.bridge.base.ConvertTools;
import com.drataro.commonsdk.bridge.base.UnityMessage;
import com.drataro.commonsdk.loginauth.LoginContainerActivity;
import com.drataro.commonsdk.loginauth.utils.GetResUtils;
import com.dalmevia.kds.core.utils.FFDevice;
import com.drataro.commonsdk.utils.LogUtils;
import com.drataro.commonsdk.utils.WalleUtils;

public class OtherPayDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "LoginAuthDialog";
    private Activity mActivity;
    private ImageView btn_close;
    private Button btn_pay_wechat;
    private Button btn_pay_alipay;

    private TextView other_pay_price_text;

    private float mProductPrice;

    private TextView text_app_name;

    private WallePayInfo product;
    public OtherPayDialog(Activity activity, WallePayInfo walleProduct) {
        super(activity, GetResUtils.getStyleId(activity, "WalFFDialogAct"));
        //去掉dialog标题(这句代码要放在setContentView()方法前面)
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(GetResUtils.getLayoutId(activity, "wal_ff_other_pay_dialog"));
        // Color 0 makes the window background transparent, so only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                android.view.WindowManager.LayoutParams.MATCH_PARENT);

        FFDevice.hideBottomUIMenu(getWindow());
        mActivity = activity;
        product = walleProduct;
        init();

        // Passes this dialog to the login container activity, but only when one exists.
        if (LoginContainerActivity.getInstance() != null) LoginContainerActivity.getInstance().setDialog(OtherPayDialog.this);
        LogUtils.d(TAG, "OtherLoginDialog");
    }

    private void init() {
        // Back presses and outside taps cannot dismiss it; only the three buttons end the dialog.
        setCancelable(false);
        btn_close = findViewById(GetResUtils.getId(mActivity, "btn_close"));
        btn_close.setOnClickListener(this);

        btn_pay_wechat = findViewById(GetResUtils.getId(mActivity, "btn_pay_wechat"));
       btn_pay_wechat.setOnClickListener(this);
        btn_pay_alipay = findViewById(GetResUtils.getId(mActivity, "btn_pay_alipay"));
       btn_pay_alipay.setOnClickListener(this);

        // The price stays 0.0 when the string is empty or not a number, so the dialog still opens.
        mProductPrice = 0.0f;
        if (!TextUtils.isEmpty(product.getProductPrice())){
            try {
                // Example: "648" parses to 648 and becomes 6.48.
                mProductPrice = Float.parseFloat((product.getProductPrice()))/100.0f; // 价格以分为单位，这里需要除以100返回实际价格
            } catch (NumberFormatException e) {
                LogUtils.d(TAG, "无法将字符串转换为浮点类型：" + product.getProductPrice());
            }
        }

        other_pay_price_text = findViewById(GetResUtils.getId(mActivity, "other_pay_price_text"));
        other_pay_price_text.setText(Float.toString(mProductPrice) + "");


        text_app_name = findViewById(GetResUtils.getId(mActivity, "text_app_name"));
        String applicationName = mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()).toString();
        text_app_name.setText(applicationName);


        // Widens the close button's touch area by 30, in whatever unit WalleUtils uses.
        WalleUtils.expandTouchArea(btn_close, 30);

    }
    /**
     * Views are compared by identity. The pay buttons start payment and then dismiss, while close
     * dismisses first and then sends code 52002 as a user cancel.
     */
    @Override
    public void onClick(View view) {
        if (view== btn_close) {
            dismiss();
            UnityMessage.sendMessageToUnity("PaymentCallback", ConvertTools.getInstance().formatOrder(UnityMessage.TYPE_PAYMENT, 52002, "用户取消支付", null).toString());
        }
        if (view==btn_pay_wechat){
            WallePayHelper.getInstance().doPay(mActivity, product, WalleType.TYPE_WECHAT);
            dismiss();
        }if (view==btn_pay_alipay){
            WallePayHelper.getInstance().doPay(mActivity, product, WalleType.TYPE_ALIPAY);
            dismiss();
        }

    }
}
