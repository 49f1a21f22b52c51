package com.jalvino.android.bmp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvino.android.bmp.managers.GA;
import com.jalvino.bmap.R;

public class AccountLiteActivity extends BmpActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_lite);

        Button btn = (Button) findViewById(R.id.acc_lite_download);
        btn.setOnClickListener(this);

        TextView linked_text = (TextView) findViewById(R.id.acc_lite_link);
        // LinkMovementMethod makes links inside the text tappable. The text view gets no click
        // listener of its own, so only the download button reaches onClick.
        linked_text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        GA.proUpgradeAccount();
        Intent mIntent = new Intent("android.intent.action.VIEW");
        mIntent.setData(Uri.parse("market://details?id=com.jalvino.bmap.pro"));
        startActivity(mIntent);
    }
}
