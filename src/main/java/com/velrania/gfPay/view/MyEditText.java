/*
 * Forwards each change to its text to a ComplexEditText.TextChangeListener that can be set or
 * swapped at any time. A single TextWatcher, added in the constructor, looks up the current
 * listener on every event, so a listener set later gets the changes from then on, and null stops
 * the forwarding.
 */
package com.velrania.gfPay.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * EditText that passes its text changes to one replaceable ComplexEditText.TextChangeListener.
 */
public class MyEditText extends AppCompatEditText {
    /**
     * While this is null, text events are dropped.
     */
    private ComplexEditText.TextChangeListener editTextWatcher;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered once, so replacing the listener never stacks watchers.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (editTextWatcher != null) {
                    editTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editTextWatcher != null) {
                    editTextWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editTextWatcher != null) {
                    editTextWatcher.afterTextChanged(s);
                }
            }
        });
    }

    /**
     * Replaces the listener set before.
     */
    public void setEditTextWatcher(ComplexEditText.TextChangeListener watcher) {
        this.editTextWatcher = watcher;
    }
}
