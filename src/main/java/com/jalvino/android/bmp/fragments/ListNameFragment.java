/*
 * Renames a list by borrowing the text input in MainActivity's header instead of owning an input
 * view. onCreateView fills that input with the current name, or leaves it blank if the list
 * carries the default name. An editor action or Enter saves and closes, while tapping the layout
 * closes without saving. onDestroy hides, clears and detaches the shared input, and the keyboard
 * is opened on resume and hidden on pause.
 */
package com.jalvino.android.bmp.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.MainActivity;
import com.jalvino.android.bmp.analytics.IAnalytics;
import com.jalvino.android.bmp.core.FrmFragment;
import com.jalvino.android.bmp.core.IFragment;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.managers.AppRes;
import com.jalvino.android.bmp.managers.ListsManager;
import com.jalvino.android.bmp.views.DetectedKeyboardFrameLayout;
import com.jalvino.android.bmp.views.input.AppCompatEditTextExtended;
import com.jalvino.bmap.R;

import javax.inject.Inject;

/**
 * List name changer
 */

public class ListNameFragment extends FrmFragment {

    private EditText input;
    private TList list;
    private String from;
    @Inject public IAnalytics analytics;

    /**
     * Trims the input first. An empty entry for a list with no name becomes the default name. An
     * empty entry for a named list, for example "Food", leaves the name unchanged. The fragment
     * closes in every case.
     */
    private void changeListName() {
        String newName = input.getText().toString().trim();

        if ((list.name == null || list.name.isEmpty()) && newName.isEmpty()) {
            newName = AppRes.instance.getDefaultListName();
        }

        if (!newName.isEmpty()) {
            TList.changeName(list, newName);
            ListsManager.instance.updateItems();
            analytics.sendRenameList(from);
        }

        close();
    }

    /**
     * Nothing is closed when the fragment is no longer attached to an activity.
     */
    private void close() {
        if (getActivity() == null) return;

        closeFragment();
    }

    @Override
    public String getKey() {
        return "ListName";
    }

    @Override
    public String getTitle() {
        // Relies on list having been set in onCreateView; onDestroy sets it back to null.
        return list.name;
    }

    @Override
    public IFragment.Type getType() {
        return IFragment.Type.ListName;
    }

    final DetectedKeyboardFrameLayout.IKeyboardChanged keyboardListener = new DetectedKeyboardFrameLayout.IKeyboardChanged() {
        @Override
        public void onKeyboardShown() {

        }

        @Override
        public void onKeyboardHidden() {
            // The keyboard is only treated as closed by the back key when the input view's static
            // flag says so.
            if (AppCompatEditTextExtended.backPressed) {
                closeKeyboardOnBackPressed();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (ViewGroup) inflater.inflate(R.layout.fr_change_list_name, container, false);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        list = TList.get(bundle.getString("KEY_LIST"));
        from = bundle.getString("FROM");
        String name = "";
        // The default name is shown as blank, so the user types a fresh name instead of editing
        // the placeholder.
        if (list.name != null && !list.name.equals(AppRes.instance.getDefaultListName())) {
            name = list.name;
        }

        input = ((MainActivity) getParentActivity()).getHeaderInput();
        input.setVisibility(View.VISIBLE);
        input.setText(name);
        input.setHint("");
        input.setSelection(name.length());

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Soft-keyboard actions arrive with a null event, and hardware Enter is taken only
                // on ACTION_DOWN, so each press saves once. Returning false lets the default
                // handling continue.
                if (event == null) {
                    changeListName();
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        changeListName();
                    }
                }
                return false;
            }
        });

        ((DetectedKeyboardFrameLayout)layout).addKeyboardStateChangedListener(keyboardListener);

        return layout;
    }

    @Override
    public void onDestroy() {

        ((DetectedKeyboardFrameLayout) layout).removeKeyboardStateChangedListener(keyboardListener);

        // The input belongs to MainActivity and outlives this fragment, so it is hidden, detached
        // and emptied here.
        input.setVisibility(View.GONE);
        input.setOnEditorActionListener(null);
        input.setText("");
        input = null;
        list = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        getParentActivity().hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        openKeyBoard();
    }

    @Override
    public void onStart() {
        super.onStart();
        // analytics stays null until onStart. changeListName needs it, but it only runs after user
        // input, which comes later.
        App.appComponent.inject(this);
    }

    public void openKeyBoard() {
        getParentActivity().openKeyboard();
        input.requestFocus();
    }
}
