/*
 * Provides the screen for typing a product into a list: mode 1 adds entries and mode 2 edits one
 * product, with the mode, list key and, in edit mode, the product key read from the fragment
 * arguments. As the user types, the text watcher loads matching names into the hint list, and
 * updateHintVisibility decides whether the hint list or the group picker is visible. The submit
 * button and the editor action both call submitInput, which hands the name and chosen group to
 * TProduct and posts a ChangeListEvent on the default EventBus. inputState is created in onStart,
 * which runs after onCreateView. The keyboard listener closes the screen when the keyboard hides
 * while the shared keyboardOpened flag is set and the fragment is resumed.
 */
package app.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.R;
import com.jalvino.android.bmp.core.BaseFragment;
import com.jalvino.android.bmp.core.Page.FragmentType;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.db.tables.TUnique;
import com.jalvino.android.bmp.utils.GroupColors;
import com.jalvino.android.bmp.views.DetectedKeyboardLinearLayout;
import com.jalvino.android.bmp.views.GroupViewer;
import com.jalvino.android.bmp.views.HintViewer;
import com.jalvino.android.bmp.views.input.AppCompatEditTextExtended;

import analytics.Analytics;
import analytics.InputState;
import app.core.SharedData;
import com.jalvino.android.bmp.events.ChangeListEvent;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ProductFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The list the screen works on; its name is the title, and it is set to null in onDestroy.
     */
    private TList list;
    /**
     * Loaded only in edit mode (productMode 2); add mode leaves it null.
     */
    private TProduct product;
    /**
     * 1 adds products and 2 edits one; with any other value, submitInput does nothing with
     * non-empty text.
     */
    private int productMode;
    private EditText editText;
    private HintViewer hintViewer;
    private GroupViewer groupViewer;
    /**
     * Set while the colon button rewrites the text, so the watcher does not count the inserted
     * colon as typed by hand.
     */
    private boolean ignoreTextChange = false;
    /**
     * Trimmed text seen at the last change; checking it for ':' lets each colon tracker fire only
     * for the first colon of an entry.
     */
    private String previousText = "";
    private boolean resumed = false;
    /**
     * True when the last group-picker click left no selection (index -1); submitInput then sends
     * group 0 instead of -1.
     */
    private boolean groupUnset = false;
    /**
     * Rebuilt on every onStart, carrying the analytics tracker and a source label that is passed
     * to TProduct on submit.
     */
    private InputState inputState;
    /**
     * Filled by App.appComponent injection in onStart, or through ProductFragmentBinder.
     */
    public Analytics presenter;

    /**
     * Attached to the root layout at the end of onCreateView and detached in onDestroy.
     */
    final DetectedKeyboardLinearLayout.KeyboardListener keyboardListener = new DetectedKeyboardLinearLayout.KeyboardListener() {
        @Override
        public void onKeyboardHidden() {
            // Both conditions are needed: onPause clears resumed before it hides the keyboard, so
            // that hide cannot close the fragment.
            if (AppCompatEditTextExtended.keyboardOpened && resumed) {
                closeFragment();
            }
        }

        @Override
        public void onKeyboardShown() {
            // The flag is static and shared by every instance, so clearing it makes the next hidden
            // event wait for a fresh back press.
            AppCompatEditTextExtended.keyboardOpened = false;
        }
    };

    /**
     * Example: with "milk" typed and exactly one hint whose idx equals "milk", the hint list is
     * hidden and the picker opens on that hint's group index.
     */
    private void updateHintVisibility() {
        String text = editText.getText().toString().trim();
        boolean hasComma = text.contains(",");

        if (hintViewer.getCount() == 1 && !hasComma) {
            TUnique unique = hintViewer.getItem(0);
            if (text.equals(unique.idx)) {
                hintViewer.setVisibility(View.GONE);
                groupViewer.setSelectedIndex(unique.index);
                groupViewer.setVisibility(View.VISIBLE);
                return;
            }
        }

        // hints stay visible unless several products are typed or a typed name has no hints
        boolean show = !(hasComma || (!text.isEmpty() && hintViewer.getCount() <= 0));

        // Worked cases: "" or "mi" with hints shows the hints; "xyz" with zero hints shows the
        // picker; "milk, bread" shows the picker whatever the hint count.
        hintViewer.setVisibility(show ? View.VISIBLE : View.GONE);
        groupViewer.setVisibility(show ? View.GONE : View.VISIBLE);
        groupViewer.requestLayout();
        groupViewer.invalidate();
    }

    /**
     * When the trimmed text is empty, add mode hides the keyboard and closes, and edit mode does
     * nothing.
     */
    private void submitInput() {
        String productName = this.editText.getText().toString().trim();
        if (productName.isEmpty()) {
            if (productMode == 1) {
                getFrmActivity().hideKeyboard();
                closeFragment();
            }
            return;
        }
        // The picker index is converted to a group value; the add path then adjusts it below.
        int group = GroupColors.indexToGroup(groupViewer.getSelectedIndex());
        switch (productMode) {
            case 1:
                // A group of 0 becomes -1. If the user cleared the picker (groupUnset), a -1 from
                // either source becomes 0, so 0 reaches addProducts only in that case.
                group = group == 0 ? -1 : group;
                if (group == -1 && groupUnset)
                    group = 0;
                // The returned count feeds the session total, because one comma-separated entry
                // can add several products.
                int count = TProduct.addProducts(productName, list, group, inputState);

                // Add mode stays open for the next entry; clearing the text also runs the watcher,
                // which empties the hints and resets the source label.
                editText.setText("");
                groupViewer.setSelectedIndex(-1);
                groupUnset = false;
                SharedData.addSessionAddedProducts(count);

                EventBus.getDefault().post(new ChangeListEvent());
                break;
            case 2:
                // Edit mode sends the converted group without the -1 mapping used when adding,
                // then closes.
                TProduct.changeProduct(product.idx, productName, group, inputState);
                EventBus.getDefault().post(new ChangeListEvent());
                getFrmActivity().hideKeyboard();
                closeFragment();
                break;
        }
    }

    @Override
    public String getTitle() {
        return list.name;
    }

    @Override
    public FragmentType getType() {
        return FragmentType.Product;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Appends " : " so the amount can be typed next, e.g. "milk" becomes "milk : " with
            // the cursor at the end.
            case R.id.id_colon_btn: {
                String text = this.editText.getText().toString().trim();
                // Runs before the emptiness check, so a press on an empty field that has no colon
                // is still tracked.
                if (!previousText.contains(":")) {
                    inputState.tracker.trackInput("colon_button");
                }
                // Text that is empty or already holds a colon is left unchanged, which keeps one
                // separator per entry.
                if (!text.isEmpty()) {
                    if (!text.contains(":")) {
                        ignoreTextChange = true;
                        text += " : ";
                        this.editText.setText(text);
                        this.editText.setSelection(text.length());
                        ignoreTextChange = false;
                    }
                }
                break;
            }

            case R.id.id_submit_btn: {
                submitInput();
                break;
            }
        }
    }

    /**
     * Builds the views and wires every listener; the edit-mode prefill runs before the text
     * watcher is attached, so the prefill neither looks up hints nor touches inputState, which is
     * still null until onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = (ViewGroup) inflater.inflate(R.layout.fragment_product, container, false);

        this.productMode = arguments.getInt("PRODUCT_MODE");
        this.list = TList.get(arguments.getString("KEY_LIST"));

        this.hintViewer = (HintViewer) this.rootView.findViewById(R.id.id_hint_recycler);
        // Fills the field with the hint word plus " : ". The watcher clears the source label on
        // every change, so "add_hint" is set after setText to survive until submit. The picker
        // then shows the hint's group.
        this.hintViewer.setOnClickItemListener(new HintViewer.HintClickListener() {
            @Override
            public void onHintClick(String word, int productHint, int groupIndex) {
                word += " : ";
                editText.setText(word);
                editText.setSelection(word.length());
                inputState.source = "add_hint";
                presenter.trackHintSelected(productHint);
                hintViewer.setData(new ArrayList<>(0));
                groupViewer.setSelectedIndex(groupIndex);
            }
        });
        // A tap on the hint area outside an item closes the screen; the group picker below does
        // the same.
        this.hintViewer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFrmActivity().hideKeyboard();
                closeFragment();
            }
        });

        this.groupViewer = (GroupViewer) this.rootView.findViewById(R.id.id_group_viewer);
        // needNavigateInApp opens the InApp screen; otherwise the list scrolls to the selection.
        // Both paths record whether the selection was cleared.
        this.groupViewer.setOnClickItemListener(new GroupViewer.GroupClickListener() {
            @Override
            public void onItemClick(boolean editMode, boolean needNavigateInApp) {
                if (needNavigateInApp) {
                    openScreen(FragmentType.InApp, null);
                    getFrmActivity().hideKeyboard();
                    presenter.trackEvent("item_edit_group");
                } else {
                    groupViewer.scrollToPosition(groupViewer.getSelectedIndex());
                }
                groupUnset = groupViewer.getSelectedIndex() == -1;
            }
        });
        this.groupViewer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFrmActivity().hideKeyboard();
                closeFragment();
            }
        });

        this.rootView.findViewById(R.id.id_underlay).setOnClickListener(this);

        this.editText = (EditText) this.rootView.findViewById(R.id.id_product_edit);

        // Prefills "unique : amount" and selects the group stored for the product's unique entry.
        if (this.productMode == 2) {
            this.product = TProduct.get(arguments.getString("PRODUCT"));
            String text = this.product.unique + " : " + product.amount;
            this.editText.setText(text);
            this.editText.setSelection(text.length());
            this.groupViewer.setSelectedIndex(GroupColors.groupToIndex(TUnique.get(this.product.unique).group));
        }

        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Updates tracking, the hint data and the visibility after each edit, including
            // changes made in code.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String typedInput = editText.getText().toString().trim();

                if (!ignoreTextChange) {
                    // Example: "milk" then "milk:" tracks once; later keys do not, because
                    // previousText now contains ':'.
                    if (!typedInput.isEmpty() && !previousText.contains(":") && ":".charAt(0) == typedInput.charAt(typedInput.length() - 1)) {
                        inputState.tracker.trackInput("colon_manually");
                    }
                }
                previousText = typedInput;

                // Once a colon is present, the amount part never triggers a hint lookup, and the
                // hints are emptied.
                if (typedInput.contains(":")) {
                    typedInput = "";
                }

                if (typedInput.isEmpty()) {
                    hintViewer.setData(new ArrayList<>(0));
                } else if (!typedInput.contains(",")) {
                    hintViewer.setData(TUnique.getForHinter(typedInput));
                }
                // Any edit drops the source label, so "add_hint" applies only when the text has
                // not changed since the hint was picked.
                inputState.source = "";

                updateHintVisibility();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A null event (the keyboard's action button) always submits. Of hardware key events, only
        // Enter ACTION_DOWN submits; others return false and keep default handling.
        this.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (event != null) {
                    if (!((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) return handled;
                }
                submitInput();
                handled = true;

                return handled;
            }
        });

        this.rootView.findViewById(R.id.id_colon_btn).setOnClickListener(this);
        this.rootView.findViewById(R.id.id_submit_btn).setOnClickListener(this);

        // Sets the starting state: empty text shows the hints, while prefilled edit text shows the
        // picker when no hints are loaded.
        updateHintVisibility();
        ((DetectedKeyboardLinearLayout) this.rootView).addListener(keyboardListener);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        // The root is cast back to DetectedKeyboardLinearLayout to detach the same listener
        // instance that onCreateView added.
        super.onDestroy();
        ((DetectedKeyboardLinearLayout) this.rootView).removeListener(keyboardListener);
        this.list = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before hideKeyboard, so the keyboard listener ignores the hide this causes.
        this.resumed = false;
        getFrmActivity().hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        // Each resume reopens the keyboard and focuses the input.
        focusInput();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Injection supplies presenter before it is copied into the new InputState.
        App.appComponent.inject(this);
        inputState = new InputState();
        inputState.tracker = this.presenter;
        inputState.source = "";
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows the keyboard first and then focuses the field.
     */
    public void focusInput() {
        getFrmActivity().showKeyboard();
        this.editText.requestFocus();
    }
}
