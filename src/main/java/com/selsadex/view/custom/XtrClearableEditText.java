/*
 * Composite input built by inflating a layout into this RelativeLayout: a header label, an edit
 * field and a clear button, all handed to an XtrTextWatcher on the field. Styled attributes are
 * read after inflation so that missing values fall back to what the inflated views already use,
 * then pushed onto the header and field. The child views exist only after initAttributes, which
 * the context-only constructor never calls. The public accessors forward to the inner edit field.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selsadex.R;
import com.selsadex.controller.XtrTextWatcher;

/**
 * This class is custom use to show label, data and clear button along with
 * editText field.
 *
 */
public class XtrClearableEditText extends RelativeLayout {

	/**
	 * Child views looked up from the inflated layout in initAttributes.
	 */
	LinearLayout container;
	XtrTextView header;
	XtrEditText input;
	ImageButton clearButton;
	LayoutInflater inflater = null;

	/**
	 * Values read from the styled attributes; they are only used while initialising.
	 */
	private int textColor;
	private int textSize;
	private int hintColor;
	private int editTextColor;
	private int editTextSize;
	private int inputType;
	private int imeOptions;
	private String hint, text, imeActionLabel;
	private int maxLength;
	private int clearSrc;

	public XtrClearableEditText(Context context) {
		super(context);
	}

	public XtrClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public XtrClearableEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true adds the layout's views as children of this view.
		inflater.inflate(R.layout.clearable_edit_text, this, true);

		container = (LinearLayout) findViewById(R.id.lnrContainer);
		header = (XtrTextView) findViewById(R.id.txtHeader);
		input = (XtrEditText) findViewById(R.id.edtInput);
		clearButton = (ImageButton) findViewById(R.id.imgBtnClear);
		// Starts hidden; nothing else in this class changes its visibility, though the text
		// watcher is given the button.
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing goes through setText, so the text watcher sees it like any other edit.
				input.setText("");
			}
		});
		input.addTextChangedListener(new XtrTextWatcher(getContext(),
				container, header, input, clearButton));

		TypedArray styledAttribs = context.obtainStyledAttributes(attrs,
				R.styleable.XtrClearableEditText);

		try {
            textColor = styledAttribs.getColor(
                    R.styleable.XtrClearableEditText_txtTextColor, header.getCurrentTextColor());
            // Missing sizes and colors default to the values the inflated views already have.
            textSize = styledAttribs
					.getDimensionPixelSize(
							R.styleable.XtrClearableEditText_txtTextSize, Math.round(header.getTextSize()));

			hintColor = styledAttribs.getColor(
					R.styleable.XtrClearableEditText_edtHintColor, input.getCurrentHintTextColor());
			editTextColor = styledAttribs.getColor(
					R.styleable.XtrClearableEditText_edtTextColor, input.getCurrentTextColor());
			editTextSize = styledAttribs
					.getDimensionPixelSize(
							R.styleable.XtrClearableEditText_edtTextSize, Math.round(input.getTextSize()));
			hint = styledAttribs
					.getString(R.styleable.XtrClearableEditText_edtHint);
			text = styledAttribs
					.getString(R.styleable.XtrClearableEditText_edtText);
			// Default 0 is InputType.TYPE_NULL when no input type is set in XML.
			inputType = styledAttribs.getInt(
					R.styleable.XtrClearableEditText_edtInputType, 0);
			imeOptions = styledAttribs.getInt(
					R.styleable.XtrClearableEditText_edtImeOptions, 0);
			imeActionLabel = styledAttribs
					.getString(R.styleable.XtrClearableEditText_edtImeActionLabel);
			// -1 means no limit; setEditTextMaxLength ignores values of 0 or below.
			maxLength = styledAttribs.getInt(
					R.styleable.XtrClearableEditText_edtMaxLength, -1);
			clearSrc = styledAttribs.getResourceId(
					R.styleable.XtrClearableEditText_clearSrc, 0);
		} finally {
			styledAttribs.recycle();
		}

		header.setTextColor(textColor);
		// Sizes are already in pixels from getDimensionPixelSize, so the pixel unit stops a second
		// scaling; 16sp at density 2 gives 32 px, which as sp would render at 64 px.
		header.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		input.setHint(hint);
		// The text is set before the length filter is installed, so this initial text is not cut
		// to maxLength.
		input.setText(text);
		input.setHintTextColor(hintColor);
		input.setTextColor(editTextColor);
		input.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
		input.setInputType(inputType);
		input.setImeOptions(imeOptions);
		setEditTextMaxLength(maxLength);

		if (!TextUtils.isEmpty(imeActionLabel)) {
			input.setImeActionLabel(imeActionLabel, imeOptions);
		}

		clearButton.setImageResource(clearSrc);
		
		// Runs last, so this font replaces any customFont the inner field got from the layout.
		input.setCustomFont(context,getResources().getString(R.string.fontMontserratLight));
	}

	public void setHint(String hint) {
		input.setHint(hint);
	}

	public void setText(String text) {
		input.setText(text);
	}

	public Editable getText() {
		return input.getText();
	}

	public EditText getEditText() {
		return input;
	}

	/**
	 * setFilters replaces every existing filter on the field; a limit of 10 installs only
	 * LengthFilter(10), while 0 or less leaves the filters as they were.
	 */
	public void setEditTextMaxLength(int maxLength) {
		if (maxLength > 0) {
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(maxLength);
			input.setFilters(filters);
		}
	}

}
