/*
 * A minimal game screen. onCreate sets the global RechargeSettings, creates and initialises a
 * RechargeCenter, and lays out a pay button above an empty result line. A click sends one fixed
 * order through pay. The finish callback then writes success or failure, the status code and the
 * message into the result line.
 */
package cn.m4399.recharge.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeSettings;

import java.util.HashMap;

/**
 * The game's part: a screen with a pay button that pays 10 yuan through the SDK.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Package-private so ExampleGameRun can click the button and read the result line.
     */
    Button mPayButton;
    TextView mResultText;
    private RechargeCenter mRechargeCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new RechargeSettings.Builder().setGameUnion("1001").setGameName("示例游戏")
                .setGameCurrency("金币", 10).setDebugEnabled(true).create();
        mRechargeCenter = new RechargeCenter(getApplicationContext());
        mRechargeCenter.init();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mPayButton = new Button(this);
        mPayButton.setText("充值 10 元");
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        mResultText = new TextView(this);
        layout.addView(mPayButton);
        layout.addView(mResultText);
        setContentView(layout);
    }

    private void pay() {
        // The order goes to pay as string pairs: user id and name, token, server, mark and the
        // amount of 10.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "20001");
        params.put("uname", "勇者");
        params.put("token", "example-token");
        params.put("server", "1");
        params.put("mark", "example-order-1");
        params.put("money", "10");
        mRechargeCenter.pay(this, params, new RechargeCenter.OnPayFinishedListener() {
            @Override
            public void onPayFinished(boolean success, int statusCode, String msg) {
                // Once the callback runs the text is never empty, which is the condition
                // ExampleGameRun waits on.
                mResultText.setText((success ? "成功" : "失败") + " " + statusCode + ": " + msg);
            }
        });
    }
}
