/*
 * Shows a floating label for an input field while the field holds non-whitespace text, and hides
 * it when the field is blank. onTextChanged reads the field itself rather than the reported change
 * and sets the label to the field's hint. On the first non-blank change of each stretch it slides
 * the label in; going blank hides the label, clears its animation and re-arms the slide. Optional
 * hidden views and a clear button, supplied through the other constructors, are toggled opposite
 * to and together with the label.
 */
package com.selsadex.controller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class XtrTextWatcher implements TextWatcher {

    TextView hintView;
    EditText inputField;
    View animatedView;
    String lastText = "";
    /**
     * Makes the slide play once per non-blank stretch rather than on every keystroke; reset when
     * the field becomes blank.
     */
    boolean animationShown;
    private View hiddenViews[];
    Context context;
    private int animationDuration = 500;
    ImageButton clearButton;

    @SuppressLint("NewApi")
    public XtrTextWatcher(Context context, final View animatedView, final TextView hintView, EditText inputField) {
        this.animatedView = animatedView;
        this.hintView = hintView;
        this.inputField = inputField;
        this.context = context;
    }

    public XtrTextWatcher(Context context, final View animatedView, final TextView hintView, EditText inputField, ImageButton clearButton) {
        this.animatedView = animatedView;
        this.hintView = hintView;
        this.inputField = inputField;
        this.clearButton = clearButton;
        this.context = context;

    }

    public XtrTextWatcher(Context context, final View animatedView, final TextView hintView, EditText inputField, View hiddenViews[]) {
        this.animatedView = animatedView;
        this.hintView = hintView;
        this.inputField = inputField;
        this.context = context;
        this.hiddenViews = hiddenViews;

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        if (inputField.getText() != null
                && inputField.getText().toString().trim().length() > 0) {
            hintView.setText(inputField.getHint());
            if (!animationShown) {
                // Starts the label half the animated view's height below its place and moves it up
                // to rest; fill-after keeps it at the end position.
                TranslateAnimation animation = new TranslateAnimation(0, 0,
                        animatedView.getHeight() / 2, 0);
                animation.setDuration(animationDuration);
                animation.setFillAfter(true);
                hintView.startAnimation(animation);
                animationShown = true;
            }
            hintView.setVisibility(View.VISIBLE);
            if (hiddenViews != null)
                for (View hiddenView : hiddenViews) {
                    // Views passed as hiddenViews are visible only while the field is blank.
                    hiddenView.setVisibility(View.GONE);
                }
            if (clearButton != null)
                clearButton.setVisibility(View.VISIBLE);

        } else {
            hintView.setVisibility(View.GONE);
            hintView.clearAnimation();
            animationShown = false;
            if (hiddenViews != null)
                for (View hiddenView : hiddenViews) {
                    hiddenView.setVisibility(View.VISIBLE);
                }
            if (clearButton != null)
                clearButton.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
