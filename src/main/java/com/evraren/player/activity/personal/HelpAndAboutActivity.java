/*
 * Displays one of the bundled asset HTML pages in a WebView, chosen by the integer "type" intent
 * extra, and labels the title button to match. Long presses on the page are consumed. Each time
 * the WebView gains focus, its internal default scale is set back to 1 through reflection.
 */
package com.evraren.player.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;

import java.lang.reflect.Field;

/**
 * 帮助和关于页面
 */
public class HelpAndAboutActivity extends BaseActivity {

    private Button mLeftBt, mRightBt;// 左右Bt
    private TextView mTitleTv;// 标题
    private WebView mWv;// wv
    private int mType;// 类型
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_help_about_view);
        // A missing extra gives 0, which goes to whichever switch branch matches 0.
        mType = getIntent().getIntExtra("type", 0);
        initView();
    }

    private void initView() {
        mLeftBt = (Button) findViewById(R.id.common_title_left_bt);
        mRightBt = (Button) findViewById(R.id.common_title_right_bt);
        mTitleTv = (TextView) findViewById(R.id.common_title_text_tv);

        // This label is only kept in the default case, because both known types overwrite it.
        mLeftBt.setText("设置");
        mRightBt.setVisibility(View.GONE);
        mTitleTv.setVisibility(View.GONE);

        mWv = (WebView) findViewById(R.id.personal_wv);
        switch (mType) {
        case SettingActivity.TYPE_LAW:
            mLeftBt.setText("法律声明");
            mWv.loadUrl("file:///android_asset/help.html");
            break;

        case SettingActivity.TYPE_ABOUT:
            mLeftBt.setText("关于和帮助");
            mWv.loadUrl("file:///android_asset/about.html");
            break;
        // Unrecognized types load the same help.html as TYPE_LAW but keep the default label.
        default:
            mWv.loadUrl("file:///android_asset/help.html");
            break;
        }

        mWv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long click as handled, so the WebView's own long-press
                // handling does not run.
                return true;
            }

        });

        mWv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        // 获得焦点时将 WebView 的默认缩放重置为 1
                        Field field = WebView.class.getDeclaredField("mDefaultScale");
                        field.setAccessible(true);
                        field.setFloat(mWv, 1);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        // 返回
        mLeftBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HelpAndAboutActivity.this.finish();
            }
        });
    }
}
