/*
 * Collects a feedback message and a contact string, checks them locally, and sends them to the
 * server through Request.fb. validateFeedback stores the trimmed texts and the detected contact
 * type in the content, contact and contact_type fields, and onClick then passes those fields to
 * the request, so validation has to run right before each send. The waiting panel is shown while
 * the request is in flight and hidden on every callback path. Only a zero result closes the
 * screen.
 */
package com.evraren.player.activity.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Request;
import com.evraren.player.client.Rst;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "FeedBackActivity";
    private Button leftBt, rightBt,feedback_submit;
    private TextView titleTextView;
    private EditText contentText, contactText;
    /**
     * contact_type holds "phone", "email" or "qq" from getContactType, or null when nothing
     * matched. All three fields are only meaningful after validateFeedback has returned true.
     */
    private String content, contact, contact_type;
    private LinearLayout waitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_view);
        initView();
    }

    private void initView() {
        leftBt = (Button) findViewById(R.id.common_title_left_bt);
        rightBt = (Button) findViewById(R.id.common_title_right_bt);
        feedback_submit = (Button) findViewById(R.id.feedback_submit);
        titleTextView = (TextView) findViewById(R.id.common_title_text_tv);
        contentText = (EditText) findViewById(R.id.feedback_content_edit);
        contactText = (EditText) findViewById(R.id.feedback_contact_edit);
        waitting = (LinearLayout) findViewById(R.id.feedback_waitting_ll);
        leftBt.setText("用户反馈");
        rightBt.setVisibility(View.GONE);
        titleTextView.setVisibility(View.GONE);
        leftBt.setOnClickListener(this);
        feedback_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_left_bt:
                hideSoftKeyboard(feedback_submit);
                finish();
                break;
            case R.id.feedback_submit:
                // The && short-circuits, so the network check and its toast only happen once the
                // input is valid.
                if (validateFeedback() && FoneUtil.isNetOkWithToast(mContext)) {
                    hideSoftKeyboard(feedback_submit);
                    waitting.setVisibility(View.VISIBLE);
                    Request.getInstance().fb(content, contact, contact_type, new FbCallBack());
                }
                break;
            default:
                break;
        }
    }

    /**
     * A result of 0 counts as accepted. Any other value, or a failed call, leaves the screen open
     * with the inputs intact so the user can submit again.
     */
    private class FbCallBack implements Callback<Rst> {

        @Override
        public void onSuccess(Rst rst) {
            L.v(TAG, "FbCallBack onSuccess", rst.toString());
            if (rst.result != 0) {
                FoneUtil.showToast(mContext, "信息反馈失败，请重试");
                waitting.setVisibility(View.GONE);
            } else {
                FoneUtil.showToast(mContext, "信息反馈成功");
                waitting.setVisibility(View.GONE);
                finish();
            }
        }

        @Override
        public void onFailure(com.evraren.player.client.Error error) {
            waitting.setVisibility(View.GONE);
            L.v(TAG, "FbCallBack onFailure", "isNetworkError : " + error.isNetworkError() + " status : " + error.getStatus() + " reason : " + error.getReason());
            // Network errors get a timeout message, while every other failure gets the same retry
            // message as a non-zero result.
            if (error.isNetworkError()) {
                FoneUtil.showToast(mContext, "网络超时,请稍后重试");
            } else {
                FoneUtil.showToast(mContext, "信息反馈失败，请重试");
            }
        }

    }

    /**
     * Only the view's window token is used, so any view attached to this window works here.
     */
    private void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure, each with its own toast:
     * empty content, content over 500 characters, empty contact, then an unrecognized contact
     * type. Because the text is trimmed, whitespace-only input such as "   " has length 0 and
     * counts as empty.
     */
    private boolean validateFeedback() {
        boolean success = false;
        content = contentText.getText().toString().trim();
        contact = contactText.getText().toString().trim();
        if (content == null || content.length() == 0) {

            FoneUtil.showToast(mContext, R.string.feedback_err);
        } else if(content.length()>500){
            FoneUtil.showToast(mContext, "输入内容超过500字,请重新编辑");

        }
        else if (contact == null || contact.length() <= 0) {
            FoneUtil.showToast(mContext, R.string.feedback_contact_err);

        } else {
            contact_type = getContactType(contact);
            L.v(TAG, "contact_type : ", contact_type);
            if (TextUtils.isEmpty(contact_type)) {
                FoneUtil.showToast(mContext, R.string.feedback_contact_err);
            } else {
                success = true;
            }

        }
        return success;
    }

    /**
     * 少于12位时依次按电话、邮箱、QQ 匹配；
     * 12位及以上时包含 @ 视为邮箱；
     * 都不符合返回 null
     */
    private String getContactType(String contact) {
        String type = null;
        // Examples: "13812345678" (11 chars) matches isPhone. "12345" fails the phone and email
        // checks and matches the first QQ branch. "0123456" matches the 6-to-10-digit QQ branch.
        // "123456789012" (12 chars, no '@') yields null.
        if (contact.length() < 12) {
            //判断是不是电话
            if (isPhone(contact)) {
                type = "phone";
            } else if (isEmail(contact)) {
                type = "email";
            } else if (isQQ(contact)) {
                type = "qq";
            }

        } else {
            if (contact.indexOf("@") > 0) {//判断是不是邮箱
                type = "email";
            }
        }
        return type;
    }

    private boolean isPhone(String contact) {
        boolean isMatched = false;
        // Accepts exactly 11 digits: one of the listed 13x, 15x or 18x prefixes followed by 8 more
        // digits.
        String checkPhone = "^(13[0123456789]|15[012356789]|18[012356789])\\d{8}$";
        Pattern regex = Pattern.compile(checkPhone);
        Matcher matcher = regex.matcher(contact);
        isMatched = matcher.matches();
        return isMatched;
    }

    private boolean isEmail(String contact) {
        boolean isMatched = false;
        String checkEmail = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern regex = Pattern.compile(checkEmail);
        Matcher matcher = regex.matcher(contact);
        isMatched = matcher.matches();
        return isMatched;
    }

    private boolean isQQ(String contact) {
        boolean isMatched = false;
        // matches() must cover the whole string: either five digits not starting with 0, or any
        // run of 6 to 10 digits.
        String checkQQ = "([1-9][0-9]{4})|([0-9]{6,10})";
        Pattern regex = Pattern.compile(checkQQ);
        Matcher matcher = regex.matcher(contact);
        isMatched = matcher.matches();
        return isMatched;
    }
}
