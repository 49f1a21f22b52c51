/*
 * Base for Page fragments: it tracks whether the fragment is the active page and routes navigation
 * through the host FrmActivity and its fragment manager. The back-stack listener in FrmActivity
 * calls activate and deactivate, and openFragment reads the open mode stored here.
 */
package com.jalvino.android.bmp.core;

import android.os.Bundle;
import android.view.ViewGroup;

import base.TaggedFragment;

import com.jalvino.android.bmp.views.input.AppCompatEditTextExtended;

import com.jalvino.android.bmp.log.Logger;

public abstract class BaseFragment
        extends TaggedFragment
        implements Page {
    /**
     * Set only by activate and deactivate, so it reflects the last back-stack change that reached
     * this fragment.
     */
    protected boolean active = false;
    protected ViewGroup container;
    protected int openMode;

    public void activate() {
        Logger.d("[lifecycle] " + tag + ".onActive()");
        active = true;
    }

    public void closeFragment() {
        popBackStack();
        // keyboardOpened is static, so this clears it for every AppCompatEditTextExtended, not
        // only this fragment's fields.
        AppCompatEditTextExtended.keyboardOpened = false;
    }

    public void deactivate() {
        Logger.d("[lifecycle] " + tag + ".onNonActive()");
        active = false;
    }

    /**
     * The host must be a FrmActivity or the cast throws ClassCastException; openScreen depends on
     * this.
     */
    public FrmActivity getFrmActivity() {
        return (FrmActivity) getActivity();
    }

    public int getOpenMode() {
        return openMode;
    }

    /**
     * Read by FrmActivity.openFragment: 0 replaces, 1 replaces after clearing the back stack, 2
     * adds on top; it must be set before the fragment is opened.
     */
    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    public void popBackStack() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    protected void openScreen(Page.FragmentType frmCategory, Bundle args) {
        getFrmActivity().openFragment(frmCategory, args);
    }
}
