package com.jalvino.android.bmp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalvino.android.bmp.managers.GA;
import com.jalvino.bmap.R;

public class AboutPaidActivity extends BmpActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_pro);

        Button btn = (Button) findViewById(R.id.about_pro_btn_download);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // This activity is the only click listener it registers, so any click that reaches here
        // comes from the download button.
        GA.proUpgradeAbout();
        Intent mIntent = new Intent("android.intent.action.VIEW");
        mIntent.setData(Uri.parse("market://details?id=com.jalvino.bmap.pro"));
        startActivity(mIntent);
    }
}
