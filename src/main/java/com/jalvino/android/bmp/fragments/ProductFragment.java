/*
 * Runs the screen for adding products to a list or editing one product, with the mode and list
 * taken from the fragment bundle in onCreateView. Each edit of the input runs the text watcher,
 * which looks up hints through TUnique.getForHinter and then calls updateViewersVisibility to show
 * either the hint viewer or the group viewer. The done button or the Enter key calls onDone, which
 * writes through TProduct and posts ChangeListEvent. Analytics is injected and analyticsHolder is
 * built in onStart, and the keyboard listener added in onCreateView is removed in onDestroy.
 */
package com.jalvino.android.bmp.fragments;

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
import com.jalvino.android.bmp.analytics.AnalyticsProductHolder;
import com.jalvino.android.bmp.analytics.IAnalytics;
import com.jalvino.android.bmp.core.FrmFragment;
import com.jalvino.android.bmp.core.IFragment;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.db.tables.TUnique;
import com.jalvino.android.bmp.events.ChangeListEvent;
import com.jalvino.android.bmp.managers.SharedData;
import com.jalvino.android.bmp.utils.GroupUtil;
import com.jalvino.android.bmp.views.DetectedKeyboardLinearLayout;
import com.jalvino.android.bmp.views.GroupViewer;
import com.jalvino.android.bmp.views.HintViewer;
import com.jalvino.android.bmp.views.input.AppCompatEditTextExtended;
import com.jalvino.bmap.R;

import java.util.ArrayList;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class ProductFragment extends FrmFragment implements View.OnClickListener {

    /**
     * Values of the "PRODUCT_MODE" bundle entry; onDone branches on them.
     */
    public static final int ADD = 1;
    public static final int EDIT = 2;

    /**
     * The long form is what the amount button and hint clicks append; the short form is what the
     * code searches for to tell whether an amount part is present.
     */
    private static final String LONG_PRODUCT_SEPARATOR = " : ";
    private static final String SHORT_PRODUCT_SEPARATOR = ":";

    private int mode;
    private HintViewer hintViewer;
    private GroupViewer groupViewer;
    private EditText input;
    private TList list;
    private TProduct editableProduct;
    /**
     * True only while the amount button calls setText, so the text watcher does not report that
     * colon as typed by hand.
     */
    private boolean clickAmount = false;
    /**
     * Trimmed text from the previous text change, so the amount analytics fires only when a colon
     * first appears.
     */
    private String oldText = "";
    /**
     * True between onResume and onPause; the keyboard-hidden handler acts only then.
     */
    private boolean isActive = false;
    private AnalyticsProductHolder analyticsHolder;
    /**
     * Set after each group viewer click to whether the selection is now empty (-1); onDone reads
     * it in ADD mode.
     */
    private boolean userIntentToRemoveGroup = false;


    @Inject public IAnalytics analytics;

    /**
     * When the keyboard shows, the static back flag is reset. When it hides after a back press
     * while this fragment is active, closeKeyboardOnBackPressed runs.
     */
    final DetectedKeyboardLinearLayout.IKeyboardChanged keyboardListener = new DetectedKeyboardLinearLayout.IKeyboardChanged() {
        @Override
        public void onKeyboardShown() {
            AppCompatEditTextExtended.backPressed = false;
        }

        @Override
        public void onKeyboardHidden() {
            if (AppCompatEditTextExtended.backPressed && isActive) {
                closeKeyboardOnBackPressed();
            }
        }
    };

    /**
     * Empty trimmed text closes the fragment in ADD mode and does nothing in EDIT mode.
     */
    private void onDone() {
        String text = input.getText().toString().trim();
        if (!text.isEmpty()) {
            int g = GroupUtil.getGroup(groupViewer.getSelectedIndex());
            switch (mode) {
                case ADD:

                    // Trace: getGroup gives 0, which becomes -1; if the user cleared the group, it
                    // goes back to 0. Any other group value passes through unchanged.
                    if (g == 0) g = -1;
                    if (g == -1 && userIntentToRemoveGroup) g = 0;

                    int count = TProduct.addProducts(text, list, g, analyticsHolder);
                    // The input and group selection are cleared, so the fragment stays open for
                    // the next entry; the count returned is added to the session total.
                    input.setText("");
                    groupViewer.setSelectedIndex(-1);
                    SharedData.incSessionAddedProductsCount(count);
                    EventBus.getDefault().post(new ChangeListEvent());
                    break;
                case EDIT:
                    // In EDIT mode g is passed unchanged, without the 0/-1 remapping done for ADD.
                    TProduct.changeProduct(editableProduct.idx, text, g, analyticsHolder);
                    EventBus.getDefault().post(new ChangeListEvent());
                    getParentActivity().hideKeyboard();
                    closeFragment();
                    break;
            }
        } else if (mode == ADD) {
            getParentActivity().hideKeyboard();
            closeFragment();
        }
    }

    /**
     * Shows the group viewer with a preselected group when the single hint exactly matches the
     * input. Otherwise the hint viewer shows when the text has no comma and is either empty or has
     * hints, and the group viewer shows in every other case. For example, "milk" with no hints
     * shows groups, and "" shows hints.
     */
    private void updateViewersVisibility(){

        String inputString = input.getText().toString().trim();
        boolean tagsNotExists = !inputString.contains(",");

        if((hintViewer.getCount() == 1) && tagsNotExists) {
            TUnique on = hintViewer.getItem(0);
            if (inputString.equals(on.idx)) {
                hintViewer.setVisibility(View.GONE);
                groupViewer.setSelectedIndex(on.index);
                groupViewer.setVisibility(View.VISIBLE);
                return;
            }
        }

        boolean visible = tagsNotExists && (inputString.isEmpty() || hintViewer.getCount() > 0);
        hintViewer.setVisibility(visible ? View.VISIBLE : View.GONE);
        groupViewer.setVisibility(visible ? View.GONE : View.VISIBLE);
        groupViewer.requestLayout();
        groupViewer.invalidate();


    }

    @Override
    public String getKey() {
        return "Product";
    }

    @Override
    public IFragment.Type getType() {
        return IFragment.Type.Product;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ap_amount:
                String inputText = input.getText().toString().trim();

                // Analytics is sent whenever the previous text had no colon, even if the append
                // below then does nothing.
                if (!oldText.contains(SHORT_PRODUCT_SEPARATOR)) {
                    analyticsHolder.analytics.sendProductAddAmount("colon_button");
                }

                // Example: "bread" becomes "bread : " with the cursor at the end; empty text or
                // text that already has a colon is left as is.
                if (!inputText.isEmpty() && !inputText.contains(SHORT_PRODUCT_SEPARATOR)) {
                    clickAmount = true;
                    inputText += LONG_PRODUCT_SEPARATOR;
                    input.setText(inputText);
                    input.setSelection(inputText.length());
                    clickAmount = false;
                }
                break;
            case R.id.ap_done:
                onDone();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = (ViewGroup) inflater.inflate(R.layout.fr_add_product, container, false);

        mode = this.bundle.getInt("PRODUCT_MODE");
        list = TList.get(this.bundle.getString("KEY_LIST"));

        hintViewer = (HintViewer) layout.findViewById(R.id.ap_hint_viewer);
        hintViewer.setOnClickItemListener(new HintViewer.OnClickItemListener() {
            @Override
            public void onClick(String key, int k, int index) {
                // Fills the input with the hint key plus " : ", clears the hints and selects the
                // hint's group.
                key += LONG_PRODUCT_SEPARATOR;
                input.setText(key);
                input.setSelection(key.length());

                // Set after setText because the text watcher, which runs during setText, resets
                // from to "".
                analyticsHolder.from = "add_hint";
                analytics.sendHintClicked(k);
                hintViewer.setData(new ArrayList<TUnique>(0));
                groupViewer.setSelectedIndex(index);
            }
        });
        // Tapping the viewer itself, not an item, hides the keyboard and closes the fragment.
        hintViewer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentActivity().hideKeyboard();
                closeFragment();
            }
        });

        groupViewer = (GroupViewer) layout.findViewById(R.id.ap_group_viewer);
        groupViewer.setOnClickItemListener(new GroupViewer.OnClickItemListener() {
            @Override
            public void onClick(boolean isClicked, boolean onlyEdit) {
                // onlyEdit opens the InApp fragment; any other click scrolls to the current
                // selection.
                if(onlyEdit){
                    needOpenFragment(IFragment.Type.InApp, null);
                    getParentActivity().hideKeyboard();
                    analytics.openInApp("item_edit_group");
                }else {
                    groupViewer.moveToPosition(groupViewer.getSelectedIndex());
                }
                userIntentToRemoveGroup = groupViewer.getSelectedIndex() == -1;
            }
        });

        groupViewer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentActivity().hideKeyboard();
                closeFragment();
            }
        });

        layout.findViewById(R.id.ap_input_panel).setOnClickListener(this);
        input = (EditText) layout.findViewById(R.id.ap_input);
        // The input is prefilled as "unique : amount" with the product's group selected. This
        // happens before the text watcher is attached, so the prefill runs no hint lookup or
        // analytics.
        if (mode == EDIT) {
            editableProduct = TProduct.get(this.bundle.getString("PRODUCT"));

            String text = editableProduct.unique + LONG_PRODUCT_SEPARATOR + editableProduct.amount;

            input.setText(text);
            input.setSelection(text.length());
            String groupIdx = TUnique.get(editableProduct.unique).group;
            groupViewer.setSelectedIndex(GroupUtil.getIndex(groupIdx));
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = input.getText().toString().trim();

                // Manual colon detection needs a text change made by the user, non-empty text, no
                // colon before, and a colon as the last character.
                if(!clickAmount && !text.isEmpty() && !oldText.contains(SHORT_PRODUCT_SEPARATOR)) {
                    if (SHORT_PRODUCT_SEPARATOR.charAt(0) == text.charAt(text.length() - 1)) {
                        analyticsHolder.analytics.sendProductAddAmount("colon_manually");
                    }
                }

                oldText = text;

                // Once an amount is being typed, the text is treated as empty so the hints are
                // cleared.
                if(text.contains(SHORT_PRODUCT_SEPARATOR)) {
                    text = "";
                }

                if (text.isEmpty()) {
                    hintViewer.setData(new ArrayList<TUnique>(0));
                } else if(!text.contains(",")){
                    hintViewer.setData(TUnique.getForHinter(text));
                }

                // The source is reset on each change; a hint click sets it back to "add_hint"
                // after its own setText.
                analyticsHolder.from = "";

                updateViewersVisibility();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event, as sent by an IME action button, or an Enter key-down commits and
                // is consumed; key-up events return false.
                if (event == null || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onDone();
                    return true;
                }
                return false;
            }
        });
        layout.findViewById(R.id.ap_amount).setOnClickListener(this);
        layout.findViewById(R.id.ap_done).setOnClickListener(this);

        // Sets the initial viewer state, since no text change has happened yet.
        updateViewersVisibility();

        ((DetectedKeyboardLinearLayout)layout).addKeyboardStateChangedListener(keyboardListener);

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((DetectedKeyboardLinearLayout)layout).removeKeyboardStateChangedListener(keyboardListener);
        list = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before hiding the keyboard, so this hide is not treated as a back press.
        isActive = false;
        getParentActivity().hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        openKeyBoard();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Injection runs on every start, and a fresh holder wraps the injected analytics each
        // time.
        App.appComponent.inject(this);

        analyticsHolder = new AnalyticsProductHolder();
        analyticsHolder.analytics = analytics;
        analyticsHolder.from = "";
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String getTitle() {
        // Depends on list, which onDestroy sets to null.
        return list.name;
    }

    public void openKeyBoard() {
        getParentActivity().openKeyboard();
        input.requestFocus();
    }

}
