/*
 * Lets the user choose which contacts' emails the current list is shared with, and add a typed
 * email as a new user. The activity's search field drives the screen: each text change refilters
 * the adapter and calls updateUI, which shows either the contact list with a Done button or the
 * new-user panel. onStart injects dependencies, registers on the EventBus and loads contacts,
 * asking first for READ_CONTACTS on Android M and later. A UsersLoadedEvent then refilters with
 * the current query. Done saves the checked emails for the current list, reports counts and pops
 * the back stack, and onDestroy detaches the borrowed search field.
 */
package com.jalvino.android.bmp.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.MainActivity;
import com.jalvino.android.bmp.adapters.SharingAdapter;
import analytics.Analytics;
import com.jalvino.android.bmp.core.BaseFragment;
import com.jalvino.android.bmp.core.Page.FragmentType;
import com.jalvino.android.bmp.db.tables.TEmail;
import com.jalvino.android.bmp.db.tables.TUser;
import com.jalvino.android.bmp.events.UsersLoadedEvent;
import app.core.ListManager;
import app.core.RightsManager;
import com.jalvino.android.bmp.managers.UserManager;
import com.jalvino.android.bmp.utils.SimpleTextWatcher;
import com.jalvino.android.bmp.views.LinearLayoutManager;
import com.jalvino.bmap.R;

import app.validation.Validators;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SharingFragment extends BaseFragment {

    /**
     * Assigned by SharingFragment_MembersInjector when onStart calls App.appComponent.inject, so
     * it is null before the fragment starts.
     */
    @Inject
    public Analytics analytics;
    // Views
    private RecyclerView recyclerView;
    private TextView label;
    private TextView hint;
    private EditText input;
    // Adapter
    private SharingAdapter adapter;
    // Data
    private int sharedCount;
    /**
     * Counts emails added through onAdd while this fragment lives; it is sent to analytics on
     * Done.
     */
    private int newUserCount = 0;
    /**
     * Mirrors the panel state chosen by updateUI; the keyboard action calls onAdd only while this
     * is true.
     */
    private boolean isAdd = false;
    // New user panel
    private View newUserPanel;
    private AppCompatButton btnDone;

    /**
     * Uses the trimmed query to filter the adapter and echoes it in the new-user panel label, so
     * the panel shows exactly what would be added.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            String keys = s.toString().trim();

            adapter.refresh(keys);
            label.setText(keys);

            updateUI();
        }
    };

    ////// Helpers

    private boolean emailIsCorrect(String email) {
        // An empty string is rejected before the regex runs.
        return !email.isEmpty() && Validators.EMAIL.matcher(email).matches();
    }          // Helpers

    private void loadData() {
        // Without READ_CONTACTS on M and later, the method asks for it with request code 100 and
        // returns before loading data or opening the keyboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (getContext().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // Need permission
                getActivity().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        100);
                return;
            }
        }

        // Load data
        UserManager.instance.loadAndSaveData((AppCompatActivity) getActivity());
        // The keyboard opens only on the path where loading was started.
        openKeyBoard();
    }

    //// Buttons onClick

    private void onAdd() {
        // onClick "Add new user"
        if (!RightsManager.canShare(adapter.getCheckeds().size() + this.sharedCount)) {
            // Check rights
            if (!RightsManager.isPremium()) {
                // Reached when canShare refuses the checked count plus sharedCount, for example 2
                // checked and 3 existing owners gives canShare(5). Non-premium users go to the
                // in-app purchase screen and the event is logged.
                getFrmActivity().hideKeyboard();
                openScreen(FragmentType.InApp, null);
                analytics.openInApp("share");
            }
            // A premium user at the limit returns here without anything being added.
            return;
        }

        // New user email
        String email = input.getText().toString().trim();

        // Incorrect email
        if (!emailIsCorrect(email)) return;

        // Add user
        adapter.getCheckeds().add(email);

        // Add new user to DB
        TUser.addUser(email, false);

        // Clear search form for new input...
        input.setText("");

        // Counted only after the email passed validation and was checked and stored.
        newUserCount++;

        // All users with checked related
        adapter.refresh("");
        // With the query cleared, the list shows all users again, and the new email appears among
        // them as checked.
        getFrmActivity().hideKeyboard();
        updateUI();
    }          // onClick "Add new user"

    /**
     * Order matters: shares are saved, both counts are reported, and only then is the screen
     * popped.
     */
    private void onDone() {
        // onClick "Done"

        TUser.saveEmailChanges(ListManager.instance.getCurrentList(), adapter.getCheckeds());

        // Analytics
        analytics.sendContactsShareCount(adapter.getCheckeds().size());
        analytics.sendContactsNewUserCount(newUserCount);

        getFrmActivity().hideKeyboard();
        getActivity().getSupportFragmentManager().popBackStack();
    }          // onClick "Done"

    ////// UI

    private void updateUI() {
        // Check input text
        String email = this.input.getText().toString().trim();

        this.isAdd = !email.isEmpty() && this.adapter.getItemCount() == 1;

        if (isAdd) {
            boolean isCorrect = emailIsCorrect(email);

            this.newUserPanel.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
            this.btnDone.setVisibility(View.GONE);

            // The hint and its colour warn about a malformed email before the user taps Add, which
            // onAdd would otherwise silently ignore.
            this.hint.setText(isCorrect ? R.string.sharing_input_correct_email : R.string.sharing_input_incorrect_email);
            this.hint.setTextColor(
                    getResources().getColor(isCorrect ? R.color.color_primary : R.color.error_color)
            );
        } else {
            this.newUserPanel.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
            // Done appears only when something is checked; exactly one checked picks the singular
            // label.
            this.btnDone.setVisibility(adapter.getCheckedCount() > 0 ? View.VISIBLE : View.GONE);
            this.btnDone.setText(adapter.getCheckedCount() == 1 ? R.string.frm_sharing_one_user :
                    R.string.frm_sharing_some_users);
        }
    }          // UI

    ////// MAIN

    @Override
    public FragmentType getType() {
        return FragmentType.Sharing;
    }

    public String getKey() {
        return "Sharing";
    }

    @Override
    public String getTitle() {
        // Requires ListManager to have a current list, as do sharedCount and onDone.
        return ListManager.instance.getCurrentList().name;
    }

    @Override
    public void activate() {
        super.activate();
        // The search field belongs to the activity, so it is shown and hidden as this page becomes
        // active or inactive.
        input.setVisibility(View.VISIBLE);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        input.setVisibility(View.GONE);
    }
    // MAIN

    ////// Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fr_sharing, container, false);

        // Init data
        sharedCount = TEmail.getListOwnersCount(ListManager.instance.getCurrentList());

        adapter = new SharingAdapter(getContext());
        adapter.setOnItemClickListener(new SharingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String email) {

                // Get all checked email in base
                List<String> checkeds = adapter.getCheckeds();
                // Rights are computed before the toggle, so unchecking an email works even when
                // the limit is reached.
                boolean rights = RightsManager.canShare(adapter.getCheckeds().size() + sharedCount);

                // A second tap on a checked email unchecks it.
                if (checkeds.contains(email)) {
                    // User is checked and checked again
                    checkeds.remove(email);
                    updateUI();
                } else if (rights) {
                    // It's allowed to check this user
                    checkeds.add(email);
                    updateUI();
                } else if (!RightsManager.isPremium()) {
                    // Not allowed to check this user
                    getFrmActivity().hideKeyboard();
                    openScreen(FragmentType.InApp, null);
                    analytics.openInApp("share");
                }
            }
        });

        // Recycler view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.sh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // New user panel
        newUserPanel = rootView.findViewById(R.id.sh_new_user_panel);
        label = (TextView) newUserPanel.findViewById(R.id.sh_label);
        hint = (TextView) newUserPanel.findViewById(R.id.sh_hint);

        btnDone = (AppCompatButton) rootView.findViewById(R.id.sh_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });

        newUserPanel.findViewById(R.id.sh_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdd();
            }
        });

        // Init search form
        input = ((MainActivity) getFrmActivity()).getSearchField();
        // The activity's shared search field is reconfigured for email entry; onDestroy undoes
        // these changes.
        input.setHint(R.string.sharing_input_hint);
        input.setVisibility(View.VISIBLE);
        input.addTextChangedListener(textWatcher);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);            // Email input
        // A null event (an IME action) or an ENTER key-down (action 0 is ACTION_DOWN) adds the
        // user only while isAdd is true. Returning true consumes every action.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // onDone keyboard
                if ((event == null || (event.getAction() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && isAdd)
                    onAdd();
                return true;
            }
        });

        // Sets the initial panel and button state before any text has been typed.
        updateUI();

        return rootView;
    }          // onCreateView

    @Override
    public void onStart() {
        super.onStart();
        // Injection happens here, not in onCreateView, so analytics is only usable once the
        // fragment has started.
        App.appComponent.inject(this);
        // Registration is paired with the unregister in onStop so events are received only while
        // the fragment is started.
        EventBus.getDefault().register(this);
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getFrmActivity().hideKeyboard();
    }

    @Override
    public void onDestroy() {
        // Clears the listener, the text and the visibility so the next screen gets a plain search
        // field; dropping the reference means input is not used after this.
        input.setVisibility(View.GONE);
        input.removeTextChangedListener(textWatcher);
        input.setOnEditorActionListener(null);
        input.setText("");
        input = null;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    // Lifecycle

    ////// Events

    @Subscribe
    public void onEvent(UsersLoadedEvent event) {
        // Refilters with the current query once contacts have been loaded and saved.
        adapter.refresh(input.getText().toString().trim());
        updateUI();
    }          // Events

    ////// Helpers

    public void openKeyBoard() {
        getFrmActivity().showKeyboard();
        input.requestFocus();
    }          // Helpers
}
