/*
 * Composite input field built from an inflated layout that holds a TextInputLayout, a left icon, a
 * left label, an underline and an error row. A MyEditText is inflated separately and added into
 * the TextInputLayout. The constructor inflates the layout and looks up the child views, then
 * initAttributes reads the XML attributes and configures everything. Focus and text events from
 * the inner field pass first through FocusChangeAdapter and TextWatcherAdapter, which update the
 * underline colour and the error row, and then reach any listener registered on this view. Error
 * state is signalled solely by the error row being visible.
 */
package com.velrania.gfPay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.TintTypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrania.gfPay.R;

/**
 * Complex EditText
 */
public class ComplexEditText extends LinearLayout {
    private TextInputLayout inputLayout;
    private MyEditText editText;
    //	edit text property
    private String hint;

    private int gravity;
    /**
     * The visibility fields hold the XML enum as 0, 1 or 2, which initAttributes maps to VISIBLE,
     * INVISIBLE and GONE.
     */
    private int iconVisibility;
    private int hintVisibility;
    private int inputType;

    private int hintGravity;
    private int imeOptions;

    private int editRightMargin;

    private int editPaddingTop;
    private int editPaddingBottom;

    private int iconWidth;
    private int iconHeight;

    private int textColor;
    private int textSize;
    Context context;
    private int editHeight;
    private int editWidth;

    /**
     * A value of 0, which remains when no attributes are supplied, makes setErrorText leave the
     * underline colour as it is.
     */
    private int underlineColor = 0;
    private int focusColor;
    private int underlineVisibility = 0;
    private int errorTextColor;
    private int errorTextSize;
    private int errorUnderlineColor = 0;

    /**
     * hintLayout, hintText and hintIcon form the error row driven by setErrorText; the label at
     * the left of the field is leftText.
     */
    private TextView hintText;
    private LinearLayout hintLayout;
    private ImageView hintIcon;

    private int hintTextSize;

    private ImageView leftIcon;
    private TextView leftText;

    private Drawable iconDrawable;
    private Drawable errorIcon;

    private int hintTextColor;
    private View underline;

    /**
     * Delegates to the three-argument constructor, which inflates and configures the view; the
     * assignment after it stores the same context again.
     */
    public ComplexEditText(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }


    public ComplexEditText(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_textinputlayout, this);
        inputLayout = (TextInputLayout) findViewById(R.id.generic_inputlayout);
        underline = findViewById(R.id.generic_line);
        hintText = (TextView) findViewById(R.id.generic_tv_hint);
        hintLayout = (LinearLayout) findViewById(R.id.generic_layout_hint);
        hintIcon = (ImageView) findViewById(R.id.generic_iv_hint);
        leftIcon = (ImageView) findViewById(R.id.generic_editleft_image);
        leftText = (TextView) findViewById(R.id.generic_editleft_text);
        // This call must come after the lookups, because it writes into inputLayout, leftIcon,
        // leftText, underline and the error row.
        initAttributes(context, attrs, defStyle);
    }

    /**
     * Rounds to the nearest pixel; for example 54dp at density 2.75 gives 148.5 + 0.5, truncated
     * to 149.
     */
    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @SuppressLint("RestrictedApi")
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // With no attribute set the method returns before editText is inflated, so the methods
        // that use editText rely on the view being created from XML.
        if (attrs == null) return;
        // Values come only from the XML tag and the theme, with no default style. This array is
        // recycled before the TextInputLayout styleable is read.
        TypedArray a = this.context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ComplexEditText, 0, 0);

        //EditText Attribute init
        textColor = a.getColor(R.styleable.ComplexEditText_textColor, getResources().getColor(R.color.generic_name_color));
        // Defaults are plain text input, left and vertically centred gravity, and Next as the IME
        // action. A size of 0 means not set: textSize then keeps the field's own size, editWidth
        // becomes MATCH_PARENT and editHeight becomes 54dp.
        inputType = a.getInt(R.styleable.ComplexEditText_inputType, InputType.TYPE_CLASS_TEXT);
        gravity = a.getInt(R.styleable.ComplexEditText_gravity, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        hintGravity = a.getInt(R.styleable.ComplexEditText_hintGravity, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        imeOptions = a.getInt(R.styleable.ComplexEditText_imeOptions, EditorInfo.IME_ACTION_NEXT);
        textSize = a.getDimensionPixelSize(R.styleable.ComplexEditText_textSize, 0);
        editHeight = a.getDimensionPixelSize(R.styleable.ComplexEditText_editHeight, 0);
        editWidth = a.getDimensionPixelSize(R.styleable.ComplexEditText_editWidth, 0);
        hint = a.getString(R.styleable.ComplexEditText_hint);

        //underline Attribute init
        underlineColor = a.getColor(R.styleable.ComplexEditText_underlineColor, getResources().getColor(R.color.dark_gray));
        errorUnderlineColor = a.getColor(R.styleable.ComplexEditText_errorUnderlineColor, getResources().getColor(R.color.generic_error_color));
        focusColor = a.getColor(R.styleable.ComplexEditText_focusColor, getResources().getColor(R.color.generic_hint_color));
        underlineVisibility = a.getInt(R.styleable.ComplexEditText_underlineVisibility, VISIBLE);

        //error msg Attribute init
        errorTextColor = a.getColor(R.styleable.ComplexEditText_errorTextColor, getResources().getColor(R.color.generic_error_color));
        errorTextSize = a.getDimensionPixelSize(R.styleable.ComplexEditText_errorTextSize, 0);
        errorIcon = a.getDrawable(R.styleable.ComplexEditText_errorIcon);

        //edit Left Icon init
        iconDrawable = a.getDrawable(R.styleable.ComplexEditText_iconDrawable);
        iconWidth = a.getDimensionPixelSize(R.styleable.ComplexEditText_iconWidth, 0);
        iconHeight = a.getDimensionPixelSize(R.styleable.ComplexEditText_iconHeight, 0);
        iconVisibility = a.getInt(R.styleable.ComplexEditText_iconVisibility, GONE);

        //edit hint Left Icon init
        hintTextSize = a.getDimensionPixelSize(R.styleable.ComplexEditText_hintTextSize, 0);
        hintTextColor = a.getColor(R.styleable.ComplexEditText_hintTextColor, getResources().getColor(R.color.generic_name_color));
        hintVisibility = a.getInt(R.styleable.ComplexEditText_hintVisibility, GONE);

        //edit regular property
        editRightMargin = a.getDimensionPixelSize(R.styleable.ComplexEditText_editRightMargin, 0);
        editPaddingTop = a.getDimensionPixelSize(R.styleable.ComplexEditText_editPaddingTop, 0);
        editPaddingBottom = a.getDimensionPixelSize(R.styleable.ComplexEditText_editPaddingBottom, 0);
        a.recycle();

        //password property
        TypedArray a1 = this.context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TextInputLayout, 0, 0);
        boolean pEnable = a1.getBoolean(R.styleable.TextInputLayout_passwordToggleEnabled, false);
        Drawable pDrawable = a1.getDrawable(R.styleable.TextInputLayout_passwordToggleDrawable);
        if (pDrawable != null) {
            inputLayout.setPasswordVisibilityToggleDrawable(pDrawable);
        }
        inputLayout.setPasswordVisibilityToggleEnabled(pEnable);
        if (pEnable) {
            // The inner layout gets a right padding of minus 10dp only when the toggle is enabled.
            inputLayout.setPadding(0, 0, -dpToPx(getContext(), 10), 0);
        }
        //TextInputLayoutTextAppearance
        int textAppearance = a1.getResourceId(R.styleable.TextInputLayout_hintTextAppearance, -1);
        if (textAppearance != -1) {
            inputLayout.setHintTextAppearance(textAppearance);
            TintTypedArray appearance = TintTypedArray.obtainStyledAttributes(this.context, textAppearance, android.support.v7.appcompat.R.styleable.TextAppearance);
            if (appearance.hasValue(android.support.v7.appcompat.R.styleable.TextAppearance_android_textSize)) {
                // The 15 is only a fallback, because hasValue has already confirmed that the size
                // exists.
                int size = appearance.getDimensionPixelSize(android.support.v7.appcompat.R.styleable.TextAppearance_android_textSize, 15);
                // The size read from the appearance is already in pixels, so its height is
                // measured as it is.
                int margin = this.measureTextHeight(size);
                ((LinearLayout.LayoutParams) leftIcon.getLayoutParams()).topMargin = margin;
                ((LinearLayout.LayoutParams) leftText.getLayoutParams()).topMargin = margin;
            }
            appearance.recycle();
        } else {
            ((LinearLayout.LayoutParams) leftIcon.getLayoutParams()).topMargin = 15;
            ((LinearLayout.LayoutParams) leftText.getLayoutParams()).topMargin = 15;
        }
        a1.recycle();

        // Inflated with no parent, so the XML root's layout params are not used; the params built
        // below replace them.
        editText = (MyEditText) LayoutInflater.from(this.context).inflate(R.layout.view_edittext, null);
        editText.setTextColor(textColor);
        editText.setInputType(inputType);
        editText.setGravity(gravity);
        if (editPaddingTop != 0 || editPaddingBottom != 0) {
            editText.setPadding(0, editPaddingTop, 0, editPaddingBottom);
        }
        ((LinearLayout.LayoutParams) leftIcon.getLayoutParams()).gravity = gravity;
        editText.setImeOptions(imeOptions);
        if (!TextUtils.isEmpty(hint))
            editText.setHint(hint);
        if (textSize != 0)
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The adapter forwards to textChangeListener, which may still be null at this point and is
        // checked on each callback.
        editText.setEditTextWatcher(new TextWatcherAdapter());
        editText.setOnFocusChangeListener(new FocusChangeAdapter());
        // A width of 0 means MATCH_PARENT and a height of 0 means 54dp, converted with the local
        // dpToPx.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(editWidth == 0 ? LinearLayout.LayoutParams.MATCH_PARENT : editWidth, editHeight == 0 ? dpToPx(getContext(), 54) : editHeight);
        if (editRightMargin > 0) {
            params.rightMargin = editRightMargin;
        }
        hintLayout.setGravity(hintGravity);
        inputLayout.addView(editText, params);
        // The error text size is applied to hintText, the message inside the error row.
        if (errorTextSize != 0)
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorTextSize);
        if (iconDrawable != null) {
            leftIcon.setImageDrawable(iconDrawable);
        }
        if (iconHeight != 0) {
            ((LinearLayout.LayoutParams) leftIcon.getLayoutParams()).height = iconHeight;
        }
        if (iconWidth != 0) {
            ((LinearLayout.LayoutParams) leftIcon.getLayoutParams()).width = iconWidth;
        }
        // The GONE default used for the icon and label visibility is 8. With no attribute, none of
        // these 0, 1, 2 branches runs, and the child keeps the visibility set in the layout.
        if (iconVisibility == 0) {
            leftIcon.setVisibility(VISIBLE);
        }
        if (iconVisibility == 1) {
            leftIcon.setVisibility(INVISIBLE);
        }
        if (iconVisibility == 2) {
            leftIcon.setVisibility(GONE);
        }

        // The same 0, 1, 2 mapping applies to the left label.
        if (hintVisibility == 0) {
            leftText.setVisibility(VISIBLE);
        }
        if (hintVisibility == 1) {
            leftText.setVisibility(INVISIBLE);
        }
        if (hintVisibility == 2) {
            leftText.setVisibility(GONE);
        }
        if (hintTextSize != 0) {
            leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
        }
        leftText.setTextColor(hintTextColor);
        ((LinearLayout.LayoutParams) leftText.getLayoutParams()).gravity = gravity;
        // The underline default is VISIBLE, which equals 0, so the underline is shown unless the
        // attribute says otherwise.
        if (underlineVisibility == 0) {
            underline.setVisibility(VISIBLE);
        }
        if (underlineVisibility == 1) {
            underline.setVisibility(INVISIBLE);
        }
        if (underlineVisibility == 2) {
            underline.setVisibility(GONE);
        }
        inputLayout.postInvalidate();
        this.invalidate();
    }


    /**
     * Convert px to sp
     */
    public static int pxToSp(Context context, float pxValue) {
        // Rounds to the nearest sp; for example 44px at scaledDensity 3 gives 14.67 + 0.5,
        // truncated to 15.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scaledDensity + 0.5f);
    }

    /**
     * Measure text height
     */
    public int measureTextHeight(float textSize) {
        // The height runs from the font's top to its descent, rounded up, plus 2px. It is measured
        // with a fresh Paint in the default typeface, so only the size affects the result.
        Paint checkTextPaint = new Paint();
        checkTextPaint.setTextSize(textSize);
        Paint.FontMetrics metrics = checkTextPaint.getFontMetrics();
        int actualHeight = (int) Math.ceil(metrics.descent - metrics.top);
        return actualHeight + 2;
    }

    public class FocusChangeAdapter implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // A visible error row means an error is shown. The underline then keeps its error
            // colour, and only the external listener is notified.
            boolean isError = hintLayout.getVisibility() == VISIBLE;
            if (isError) {
                if (null != focusChangeListener)
                    focusChangeListener
                            .onFocusChange(v, hasFocus);
                return;
            }
            // With no error shown, focus switches the underline between focusColor and
            // underlineColor.
            underline.setBackgroundColor(hasFocus ? focusColor : underlineColor);
            if (null != focusChangeListener)
                focusChangeListener
                        .onFocusChange(v, hasFocus);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Returns the current text, which is an empty string for an empty field.
     */
    public String getEditTextStr() {
        return editText.getText().toString();
    }

    /**
     * Null or empty err hides the error row and restores underlineColor. Otherwise the row shows
     * err in errorTextColor, or in the default error colour when that is 0; the underline turns
     * errorUnderlineColor; and errorIcon is shown if one is set. Returns this so calls can be
     * chained.
     */
    public ComplexEditText setErrorText(String err) {
        if (TextUtils.isEmpty(err)) {
            hintLayout.setVisibility(GONE);
            if (underlineColor != 0)
                underline.setBackgroundColor(underlineColor);
        } else {
            hintLayout.setVisibility(VISIBLE);
            hintText.setTextColor(errorTextColor == 0 ? getResources().getColor(R.color.generic_error_color) : errorTextColor);
            hintText.setText(err);
            if (errorUnderlineColor != 0)
                underline.setBackgroundColor(errorUnderlineColor);
            if (errorIcon != null) {
                hintIcon.setVisibility(VISIBLE);
                hintIcon.setImageDrawable(errorIcon);
            }
        }
        return this;
    }

    /**
     * Both listeners are called after the adapters' own handling; when null, nothing is forwarded.
     */
    public TextChangeListener textChangeListener;

    public OnFocusChangeListener focusChangeListener;

    /**
     * The new adapter reads focusChangeListener on each event, so the stored field decides which
     * listener is called.
     */
    public void setEditFocusChangeListener(OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
        editText.setOnFocusChangeListener(new FocusChangeAdapter());
    }

    public void setEditText(String value) {
        editText.setText(value);
    }

    public void setEditTextWatcher(TextChangeListener watcher) {
        this.textChangeListener = watcher;
        editText.setEditTextWatcher(new TextWatcherAdapter());
    }

    /**
     * Forwards all three callbacks to textChangeListener when it is set; only afterTextChanged
     * adds behaviour of its own.
     */
    public class TextWatcherAdapter implements TextChangeListener {

        @Override
        public void afterTextChanged(Editable s) {
            // Typing into a focusable field clears any error and switches the underline to the
            // focus colour.
            if (s.toString().length() > 0 && getEditText().isFocusable()) {
                // setErrorText("") puts back underlineColor, so focusColor has to be set on the
                // next line to override it.
                ComplexEditText.this.setErrorText("");
                underline.setBackgroundColor(focusColor);
            }
            // The external listener runs after the error is cleared, so it sees the non-error
            // state and can set a new error.
            if (null != textChangeListener) {
                textChangeListener.afterTextChanged(s);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (null != textChangeListener) {
                textChangeListener.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (null != textChangeListener) {
                textChangeListener.onTextChanged(s, start, before, count);
            }
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        editText.setOnEditorActionListener(onEditorActionListener);
    }


    /**
     * Mirrors the three TextWatcher callbacks; this is the type passed to MyEditText's
     * setEditTextWatcher.
     */
    public interface TextChangeListener {

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }
}
