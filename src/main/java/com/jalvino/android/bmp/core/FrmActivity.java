/*
 * Hosts one screen at a time in a fragment container and tracks which Page is active. openFragment
 * asks the subclass's createFragment for a Page, adds or replaces it according to that page's open
 * mode and runs the transaction at once. The back-stack listener registered in onCreate then
 * deactivates the previously tagged page, activates the one now in the container and records the
 * type change through onFragmentChanged. The activity also keeps an extras Bundle across
 * recreation, calls loadData on each start and creates its progress dialog and input method
 * manager lazily.
 */
package com.jalvino.android.bmp.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalvino.android.bmp.views.ProgressDialog;

import com.jalvino.android.bmp.log.Logger;

/**
 * Base activity that shows Page fragments in a single container; subclasses must call
 * setFragmentContainer in onCreate and override createFragment.
 */
public abstract class FrmActivity extends AppCompatActivity {

    /**
     * openFragment switches on the literals 0, 1 and 2 rather than on these fields, so the two
     * must be kept in step.
     */
    protected final int modeReplace = 0;
    protected final int modeReplaceWithBackStack = 1;
    protected final int modeAdd = 2;
    protected Bundle extras;
    protected String tag;
    protected InputMethodManager inputMethodManager;
    /**
     * Both start as Empty; onFragmentChanged shifts current into previous, so after opening List
     * and then Settings, previousType is List and currentType is Settings.
     */
    protected Page.FragmentType previousType = Page.FragmentType.Empty;
    protected Page.FragmentType currentType = previousType;
    private ProgressDialog progressDialog;
    /**
     * Tag of the page last activated by the back-stack listener, the only place it is set; it
     * stays null until the first back-stack change.
     */
    private String currentFragmentTag;
    /**
     * -100 means no container has been set, and openFragment throws while it holds this value.
     */
    private int fragmentContainerId = -100;

    /**
     * Reads the back-stack count once and pops that many times; any exception is printed and
     * swallowed, so the caller carries on regardless.
     */
    private void popAllBackStack() {
        try {
            FragmentManager manager = getSupportFragmentManager();
            int backStackEntryCount = manager.getBackStackEntryCount();
            for (int i = 0; i < backStackEntryCount; ++i) {
                // The flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE.
                manager.popBackStack(null, 1);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Nullable
    private Page findFragmentByTag() {
        return (Page) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
    }

    public abstract void loadData();

    public void hideProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            // skip dismiss if progress receive null or dialog already dismissed
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("[lifecycle] " + tag + ".onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onCreate(Bundle savedInstanceState) {
        tag = getClass().getSimpleName();
        Logger.d("[lifecycle] " + tag + ".onCreate()");
        super.onCreate(savedInstanceState);

        // A fresh launch takes the intent's extras; a recreation copies the saved bundle, which
        // holds the extras written by onSaveInstanceState.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
        } else {
            extras = (Bundle) savedInstanceState.clone();
        }

        // Intent extras can be null, so this fallback guarantees extras is never null after
        // onCreate.
        if (extras == null) {
            extras = new Bundle();
        }

        // add listener for responding to inner fragments back button pressing
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                Logger.d("[lifecycle] " + tag + ".onBackStackChanged() ");
                Page fragmentByTag = findFragmentByTag();
                Page containerFragment = getContainerFragment();
                if (containerFragment != null && containerFragment != fragmentByTag) {
                    if (fragmentByTag != null) {
                        fragmentByTag.deactivate();
                    }
                    // This matches the tag used in openFragment, so the next findFragmentByTag
                    // call finds this fragment.
                    currentFragmentTag = containerFragment.getType().toString();
                    containerFragment.activate();
                    onFragmentChanged(containerFragment);
                }
            }
        });
    }

    protected void onDestroy() {
        Logger.d("[lifecycle] " + tag + ".onDestroy()");
        super.onDestroy();
        // hideProgress swallows the failure when no dialog was ever created.
        hideProgress();
        progressDialog = null;
    }

    protected void onFragmentChanged(Page newFragment) {
        previousType = currentType;
        currentType = newFragment.getType();
        Logger.d("[lifecycle] " + tag + ".onChangeFragment() oldType =", previousType, "newType =", currentType);
    }

    protected void onPause() {
        Logger.d("[lifecycle] " + tag + ".onPause()");
        super.onPause();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.d("[lifecycle] " + tag + ".onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
        extras = (Bundle) savedInstanceState.clone();
    }

    protected void onResume() {
        Logger.d("[lifecycle] " + tag + ".onResume()");
        super.onResume();
    }

    /**
     * Only the extras entries are copied into outState, and onCreate or onRestoreInstanceState
     * read them back after recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
        Logger.d("[lifecycle] " + tag + ".onSaveInstanceState()");
        outState.putAll(extras);
    }

    /**
     * loadData runs on every onStart, so coming back from another activity or from the background
     * reloads data, not only the first launch.
     */
    protected void onStart() {
        Logger.d("[lifecycle] " + tag + ".onStart()");
        super.onStart();
        loadData();
    }

    public void openFragment(Page.FragmentType newType, Bundle args) {
        Logger.d("[lifecycle] " + tag + ".openFragment()", newType);

        if (fragmentContainerId == -100) {
            throw new RuntimeException("Invalid fragment container. Please use setFragmentContainer in onCreate");
        }

        Page newFragment = createFragment(newType, args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        prepareTransaction(transaction, newFragment);

        // The page chooses its own mode; any value other than 0, 1 or 2 matches no case, and the
        // transaction commits with no add or replace.
        switch (newFragment.getOpenMode()) {
            // Mode 0 leaves the back stack untouched, so the listener from onCreate does not fire
            // and the new page is neither activated nor passed to onFragmentChanged.
            case 0:
                // Tagging with the type's name is what lets the listener find this page again
                // through currentFragmentTag.
                transaction.replace(fragmentContainerId, ((Fragment) newFragment), newFragment.getType().toString());
                break;

            case 1:
                transaction.replace(fragmentContainerId, ((Fragment) newFragment), newFragment.getType().toString());
                transaction.addToBackStack(newType.toString());
                // popAllBackStack queues its pops before this transaction is committed, and
                // executePendingTransactions runs queued actions in order, so the old entries are
                // removed first and the new page's entry ends up alone on the stack.
                popAllBackStack();
                break;

            // Mode 2 keeps the current fragment beneath the new one; popping the back stack
            // removes the added page, and the listener reactivates whatever is left in the
            // container.
            case 2:
                transaction.add(fragmentContainerId, ((Fragment) newFragment), newFragment.getType().toString());
                transaction.addToBackStack(newType.toString());
                break;
        }

        transaction.commit();
        // Running pending transactions here means the fragment is attached, and any back-stack
        // listener call has happened, before openFragment returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Hook run on the same transaction before the add or replace is recorded; the base version
     * does nothing.
     */
    protected void prepareTransaction(FragmentTransaction transaction, Page newFragment) {
    }

    protected Page createFragment(Page.FragmentType newType, Bundle args) {
        // Subclasses must override this method, or every call to openFragment throws.
        throw new RuntimeException("Need override createFragment() method");
    }

    protected void setFragmentContainer(int fragmentContainerId) {
        this.fragmentContainerId = fragmentContainerId;
    }

    /**
     * Returns whichever fragment is in the container now, cast to Page, so every fragment placed
     * there must implement Page or the cast throws.
     */
    protected Page getContainerFragment() {
        return (Page) getSupportFragmentManager().findFragmentById(fragmentContainerId);
    }

    /**
     * One dialog is created lazily and reused by later calls.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
    }

    /**
     * With nothing focused there is no window token to hide the keyboard from, so the call is
     * skipped.
     */
    public void hideKeyboard() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // toggleSoftInput flips the current state, so calling this while the keyboard is already
        // showing can hide it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
