/*
 * A four-box code entry widget. It inflates a layout holding four EditTexts. Focus moves forward
 * when a box gets one character and back when a box is emptied. When the fourth box is filled it
 * hides the keyboard, joins the boxes into the password string and calls the listener. Focus
 * movement and completion only work after setOnFinishInput has attached the text watchers, and
 * getStrPassword returns null until the first completion.
 */
package com.drataro.commonsdk.loginauth.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drataro.commonsdk.loginauth.utils.GetResUtils;

import java.util.HashMap;

/**
 * Use : 自定义密码控件
 */

public class PassView extends LinearLayout implements View.OnClickListener {


    private Context context;

    //4个输入框
    private EditText[] tvList;
    /**
     * Set by setOnFinishInput; only the fourth box's watcher calls inputFinish on it.
     */
    private OnPasswordInputFinish inputFinishListener;


    /*存放密码的字符串*/
    private String strPassword;
    /*存放每行数字的HashMap*/
    private HashMap<Integer, String> keymap;

    private View view;

    public PassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        keymap = new HashMap<Integer, String>();
        init(context);
    }

    public PassView(Context context) {
        super(context);
        keymap = new HashMap<Integer, String>();
        init(context);
    }

    public PassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        keymap = new HashMap<Integer, String>();
        init(context);
    }

    //初始化控件
    private void init(Context context) {

        this.context = context;
        // The layout and the four box ids are looked up by name through GetResUtils, so the layout
        // must contain text_box1 to text_box4.
        view = View.inflate(context, GetResUtils.getLayoutId(context, "wal_ff_verificationcode_item_code"), null);

        tvList = new EditText[4];
        tvList[0] = view.findViewById(GetResUtils.getId(context, "text_box1"));
        tvList[1] = view.findViewById(GetResUtils.getId(context, "text_box2"));
        tvList[2] = view.findViewById(GetResUtils.getId(context, "text_box3"));
        tvList[3] = view.findViewById(GetResUtils.getId(context, "text_box4"));

        for (int i = 0; i <= 3; i++) {
            tvList[i].setOnClickListener(this);
        }

        /* 界面初始化 */
        addView(view);

        // Focus starts on the first box, so typing begins there.
        tvList[0].requestFocus();
    }

    /**
     * 设置监听方法，在第四位输入完成后触发
     *
     * @param inputFinishListener
     */
    public void setOnFinishInput(final OnPasswordInputFinish inputFinishListener) {
        this.inputFinishListener = inputFinishListener;
        // Each box gets its own watcher, and finalI holds that box's index for the focus moves
        // below.
        for (int i = 0; i < tvList.length; i++) {
            final int finalI = i;
            tvList[i].addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only lengths 1 and 0 are handled, so text of two or more characters in one
                    // box triggers nothing.
                    if (s.toString().length() == 1) {
                        if (finalI < 3) {
                            //文本不为空时，输入文本并将焦点移到下一个 输入框。
                            tvList[finalI + 1].requestFocus();
                        } else {
                            //键盘隐藏
                            hideSoftKeyBoard(PassView.this);
                            strPassword = "";//每次触发都要先将strPassword置空，再重新获取，避免由于输入框的删减导致错误
                            // Each box is trimmed and appended in order, so boxes holding "1",
                            // "2", "3" and "4" give "1234".
                            for (int i = 0; i <= 3; i++) {
                                strPassword += (tvList[i]).getText().toString().trim();
                            }
                            //输入完成，调用该方法，处理事件
                            inputFinishListener.inputFinish();
                        }
                    } else if (s.toString().length() < 1) {
                        //当删除字符时，将焦点移到上一个输入框
                        if (finalI > 0) {
                            // Emptying box i moves focus to box i-1; on the first box focus stays
                            // put.
                            tvList[finalI - 1].requestFocus();
                        }
                    }
                }
            });
        }
    }

    //重新设置
    public void clearAll() {
        // Once watchers are attached, each setText("") fires the empty-text branch and moves focus
        // back, and then focus is set on the first box again.
        for (EditText editText : tvList) {
            editText.setText("");
            tvList[0].requestFocus();

        }
    }

    public String getStrPassword() {
        // Holds the last joined value; clearAll does not reset it.
        return strPassword;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }


    //隐藏键盘
    private void hideSoftKeyBoard(View view) {
        if (view != null) {
            // Hides the soft keyboard using the window token of the given view, which is this
            // widget.
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
