/*
 * Edits one product: its name and group in normal mode, or only its group in unique mode. onCreate
 * finds the views and builds the group buttons, and onResume reads the product id, group, name and
 * mode from the intent and fills the matching panel. While the user types, the checked group
 * button and the amount button are updated. onDone writes the change through DataProxy and closes
 * the screen. Group buttons are stored in reverse order, so any index passed between group and
 * array must go through groupToPosition or positionToGroup.
 */
package com.jalvino.android.bmp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvino.android.bmp.config.Config;
import com.jalvino.android.bmp.database.DataProxy;
import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.android.bmp.managers.GA;
import com.jalvino.android.bmp.widgets.CheckButton;
import com.jalvino.android.bmp.widgets.CustomEditText;
import com.jalvino.android.bmp.widgets.CustomTextView;
import com.jalvino.bmap.R;

public class ProductEditorActivity extends BmpActivity implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

    private final static String SHORT_PRODUCT_SEPARATOR = ":";

    private CheckButton[] _group_buttons;
    private CheckButton _btnAddAmount;
    private CustomEditText _editView;	// for change product name
    private CustomTextView _label;
    private LinearLayout _name_panel;
    private LinearLayout _label_panel;
    private LinearLayout _group_panel;
    private long _productId;
    private CharSequence _productName;
    private int _numGroup;
    private int _baseGroup;
    /**
     * Group last picked by the user, used when a typed name matches no known product.
     */
    private int _userChosenGroup;
    private boolean _isUnqEditMode;
    private int _checkedPosition = -1; // -1 until a button is checked, set in onCreate(), use groupToPosition()
    /**
     * True when the text is empty or already holds the separator, which blocks the amount button.
     */
    private boolean _isDisabledAmount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_editor);

        _editView = (CustomEditText) findViewById(R.id.editor_et);
        // Kindle devices get no action key; others get Done, which onEditorAction turns into a
        // save.
        _editView.setImeOptions(AppManager.instance.getPreference().isKindle() ? EditorInfo.IME_ACTION_NONE : EditorInfo.IME_ACTION_DONE);
        _editView.setOnEditorActionListener(this);
        _editView.addTextChangedListener(this);
        // Back from the text field closes the screen without calling onDone, so nothing is saved.
        _editView.setOnBackButtonListener(new CustomEditText.IOnBackButtonListener() {
            @Override
            public boolean OnEditTextBackButton() {
                finish();
                return true;
            }
        });

        _label = (CustomTextView)findViewById(R.id.editor_label);

        View view = findViewById(R.id.editor_top_fog);
        view.setOnClickListener(this);
        view = findViewById(R.id.editor_bottom_fog);
        view.setOnClickListener(this);
        _name_panel = (LinearLayout)findViewById(R.id.editor_change_name_panel);
        _label_panel = (LinearLayout)findViewById(R.id.editor_label_panel);
        _group_panel = (LinearLayout)findViewById(R.id.editor_group_panel);

        _btnAddAmount = (CheckButton)_name_panel.findViewById(R.id.editor_btn_add_amount);
        _btnAddAmount.setOnClickListener(this);

        updateGroupButtons();
    }

    private void updateGroupButtons() {
        _numGroup = Config.GROUPS_UNQ_BACKGROUNDS.length;

        OnGroupButtonClicker onClicker = new OnGroupButtonClicker();

        _group_buttons = new CheckButton[_numGroup];

        // Each button id follows btn_group_panel_<i>, the button is tagged with its group i and
        // stored at the mirrored index, e.g. with 5 groups, group 0 lands at index 4.
        for (int i = _numGroup - 1; i >= 0; i--) {
            int id = _group_panel.getResources().getIdentifier("btn_group_panel_" + i, "id", getPackageName());
            CheckButton btn = (CheckButton) _group_panel.findViewById(id);
            btn.setOnClickListener(onClicker);
            btn.setTag(i);
            _group_buttons[groupToPosition(i)] = btn;
        }

        // Group 0 is checked first, so _checkedPosition is valid before onResume picks the real
        // group.
        checkGroupButton(0);
    }

    @Override
    public void onResume() {
        Intent intent = getIntent();
        // A missing id gives -1.
        _productId = intent.getLongExtra("productId", -1);
        _baseGroup = intent.getIntExtra("group", 0);
        _userChosenGroup = _baseGroup;
        _isUnqEditMode = intent.getBooleanExtra("isUnique", false);
        _productName = intent.getCharSequenceExtra("productName");

        _name_panel.setVisibility(_isUnqEditMode ? View.GONE : View.VISIBLE);
        _label_panel.setVisibility(_isUnqEditMode ? View.VISIBLE : View.GONE);

        if (_isUnqEditMode) {
            _label.setText(_productName);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // hide keyboard
        } else {
            _editView.setText(_productName);
            // Puts the cursor after the last character.
            _editView.setSelection(_editView.getText().length());
            actualizationAddAmountButton();
        }

        checkGroupButton(_baseGroup);

        super.onResume();
    }

    /**
     * At most one button stays checked: the old one is cleared before the new one is set. The
     * group must lie in 0 to _numGroup-1.
     */
    private void checkGroupButton(int group) {
        int position = groupToPosition(group);
        if (position != _checkedPosition) {
            if (_checkedPosition != -1) {
                _group_buttons[_checkedPosition].setChecked(false);
            }

            _group_buttons[position].setChecked(true);
            _checkedPosition = position;
        }
    }

    /**
     * The mapping is its own inverse, e.g. with 5 groups, group 1 maps to position 3 and position
     * 3 back to group 1.
     */
    private int groupToPosition(int group) {
        return _numGroup - group - 1;
    }

    private int positionToGroup(int position) {
        return _numGroup - position - 1;
    }

    private void actualizationAddAmountButton() {
        String text = _editView.getText().toString();
        _isDisabledAmount = text.length() == 0 || text.contains(SHORT_PRODUCT_SEPARATOR);
        // The checked state of the button marks it as disabled.
        _btnAddAmount.setChecked(_isDisabledAmount);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.editor_top_fog:
            case R.id.editor_bottom_fog:
                onDone();
                break;
            case R.id.editor_btn_add_amount:
                if(!_isDisabledAmount) {
                    // Appends the separator with spaces, e.g. "Milk" becomes "Milk : ", with the
                    // cursor at the end.
                    String s = _editView.getText().toString() + " " + SHORT_PRODUCT_SEPARATOR + " ";
                    _editView.setText(s);
                    _editView.setSelection(s.length());
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // event is null for IME actions such as Done; a hardware Enter triggers the save only on
        // key down, so it is not handled twice.
        if(event == null || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            onDone();
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String ret = _editView.getText().toString();
        // Clearing the text returns the checked group to the one the screen opened with.
        if(ret.equals("")) {
            checkGroupButton(_baseGroup);
        }
        else if (!ret.contains(SHORT_PRODUCT_SEPARATOR) && !ret.contains(",")) {
            // find the group by name
            String productName = ret.split(SHORT_PRODUCT_SEPARATOR)[0];
            int groupIndex = DataProxy.getInstance().getProductGroupByName(productName);
            // A negative result means no known product has this name, so the user's own choice is
            // kept.
            if(groupIndex <= -1)
                groupIndex = _userChosenGroup;
            checkGroupButton(groupIndex);
        }
        // Text containing ":" or "," leaves the checked group as it is.
        actualizationAddAmountButton();
    }

    @Override
    public void afterTextChanged(Editable s) { }
    
    private void onDone() {
        // The name is trimmed; in normal mode an empty name saves nothing, but the screen still
        // closes.
        String newName = _editView.getText().toString().trim();
        int newGroup = positionToGroup(_checkedPosition);

        if (_isUnqEditMode) {
            GA.dictionaryItemEditColor();
            DataProxy.getInstance().changeUniqueProductGroup(_productId, newGroup);
        }
        else if(!newName.equals("")) {
            // The analytics event fires only when the name differs from the one passed in the
            // intent; the product is saved either way.
            if(!newName.equals(_productName)) {
                GA.itemsEditName();
            }
            DataProxy.getInstance().changeProduct(_productId, newName, newGroup);
        }
        finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 50 for request 100 closes this screen as well.
        if(requestCode == 100 && resultCode == 50) {
            finish();
        }
    }

    /**
     * Records the tapped group as the user's choice and checks it; in unique mode this also saves
     * and closes at once.
     */
    private class OnGroupButtonClicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            CheckButton btn = (CheckButton) view;
            int group = (Integer) btn.getTag();
            _userChosenGroup = group;
            checkGroupButton(group);

            if (_isUnqEditMode) {
                onDone();
            } else {
                GA.itemsEditColor();
            }
        }
    }
}
