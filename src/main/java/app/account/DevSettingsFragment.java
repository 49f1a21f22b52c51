/*
 * Developer screen for changing the API host and for consuming all in-app purchases. The host
 * field starts with the stored value. The three preset buttons only fill in the field, and nothing
 * is stored until save is pressed.
 */
package app.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalvino.android.bmp.MainActivity;
import com.jalvino.android.bmp.R;
import com.jalvino.android.bmp.core.BaseFragment;
import com.jalvino.android.bmp.core.Page.FragmentType;
import com.jalvino.android.bmp.push.TokenManager;

import app.core.AppManager;
import app.core.SharedData;
import app.inapp.InAppManager;

public class DevSettingsFragment extends BaseFragment {

    @Override
    public FragmentType getType() {
        return FragmentType.DevSettings;
    }

    @Override
    public String getTitle() {
        return "Dev. settings";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_dev_settings, container, false);

        final EditText hostInput = (EditText)rootView.findViewById(R.id.host_name_input);
        hostInput.setText(SharedData.getHost());

        rootView.findViewById(R.id.local_server_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostInput.setText("https://api.service.example");
            }
        });

        rootView.findViewById(R.id.demo_server_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostInput.setText("https://api.a0.service.example");
            }
        });

        rootView.findViewById(R.id.top_server_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostInput.setText("https://api.s0.service.example");
            }
        });

        rootView.findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank field is ignored. A registered user is logged out through the host
                // activity, which is cast to MainActivity; otherwise the push token is reset.
                final String host = hostInput.getText().toString().trim();

                if (host.isEmpty()) {
                    return;
                }

                if (SharedData.isRegistered()) {
                    ((MainActivity)getFrmActivity()).sendLogout();
                }
                else {
                    TokenManager.instance.reset();
                }

                // The host is stored one second later on the thread that handled the click. The
                // logout or token reset is therefore started while the old host is still stored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharedData.setHost(host);
                        AppManager.instance.showSnackbarText("Done");
                    }
                }, 1000);
            }
        });

        rootView.findViewById(R.id.cleanInApps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes every in-app purchase through InAppManager.
                InAppManager.instance.consumeAll();
            }
        });

        return rootView;
    }
}
