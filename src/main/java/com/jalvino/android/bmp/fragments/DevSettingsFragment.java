/*
 * Developer screen for switching the API host and for consuming in-app purchases. The host field
 * starts with the stored value, and the three preset buttons only fill the field. Nothing is saved
 * until Done is pressed. Done first logs the user out or sends the push token, then stores the
 * host one second later.
 */
package com.jalvino.android.bmp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalvino.android.bmp.MainActivity;
import com.jalvino.android.bmp.core.FrmFragment;
import com.jalvino.android.bmp.core.IFragment;
import com.jalvino.android.bmp.inapp.InAppManager;
import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.android.bmp.managers.SharedData;
import com.jalvino.android.bmp.push.TokenManager;
import com.jalvino.bmap.R;

public class DevSettingsFragment extends FrmFragment {

	@Override
	public String getKey() {
		return "dev_settings";
	}

	@Override
	public IFragment.Type getType() {
		return IFragment.Type.DevSettings;
	}

	@Override
	public String getTitle() {
		return "Dev. settings";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = (ViewGroup) inflater.inflate(R.layout.fr_dev_settings, container, false);

		final EditText inputHost = (EditText) layout.findViewById(R.id.host_input);
		inputHost.setText(SharedData.getHost());

		layout.findViewById(R.id.host_battle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputHost.setText("https://api.shoplist.example");
			}
		});

		layout.findViewById(R.id.host_a0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputHost.setText("https://api.a0.shoplist.example");
			}
		});

		layout.findViewById(R.id.host_s0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputHost.setText("https://api.s0.shoplist.example");
			}
		});

		layout.findViewById(R.id.host_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed and an empty field is ignored, so Done never
				// stores a blank host.
				final String host = inputHost.getText().toString().trim();
				if (host.isEmpty()) return;

				// A registered user is logged out through the parent activity, which is cast to
				// MainActivity, and an unregistered one only resends the token. Both calls run
				// before the new host is stored.
				if (SharedData.getIsRegistered()) {
					((MainActivity) getParentActivity()).sendLogout();
				} else {
					TokenManager.instance.sendToken();
				}

				// The Handler is bound to the thread running this click. The save and the "Done"
				// notice run 1000 ms later on that same thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						SharedData.setHost(host);

						AppManager.instance.showDisplayNotify("Done");
					}
				}, 1000);
			}
		});

		layout.findViewById(R.id.consume_purchases).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InAppManager.instance.consumePurchases();
			}
		});

		return layout;
	}
}
