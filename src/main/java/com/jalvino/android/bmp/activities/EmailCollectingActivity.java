/*
 * Collects an e-mail for the news subscription. The subscribe button passes the typed text to
 * AppManager.instance.subscribeNews and closes only when that returns true, while the close button
 * closes at once. Either close calls setSowedSubscribeNews(true) on the preferences before
 * finishing.
 */
package com.jalvino.android.bmp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.bmap.R;

public class EmailCollectingActivity extends BmpActivity implements View.OnClickListener {

    private EditText _inputEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_collecting);

        View view = findViewById(R.id.btn_subscribe);
        view.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        _inputEmail = (EditText) findViewById(R.id.input_email);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_subscribe:
                // The text is passed untrimmed. On false the screen stays open so the address can
                // be corrected.
                boolean hasntError = AppManager.instance.subscribeNews(_inputEmail.getText().toString());

                if (hasntError) {
                    close();
                }

                break;
            case R.id.btn_close:
                close();
                break;
            default:
                break;
        }
    }

    private void close() {
        AppManager.instance.getPreference().setSowedSubscribeNews(true);
        finish();
    }
}
