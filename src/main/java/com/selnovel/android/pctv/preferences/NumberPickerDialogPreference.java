/*
 * Implements a dialog preference for picking an integer between a minimum and maximum taken from
 * the NumberPickerPreference XML attributes, or 0 and 100 when they are absent. On bind, the
 * string stored under the key (or the XML default) is shown in a numeric field, with buttons that
 * step it by one, jump to either bound, or keep stepping while held. The positive button parses
 * the field and commits it as a string only when it lies within the bounds; otherwise a toast
 * lists the allowed range.
 */
package com.selnovel.android.pctv.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selnovel.android.pctv.R;

public class NumberPickerDialogPreference extends DialogPreference {

    /**
     * Captured once in the constructors; later reads and writes use this copy, not the current
     * getKey().
     */
    private String mKey = null;
    private Button mButtonUp = null;
    private Button mButtonDown = null;
    private Button mButtonMin = null;
    private Button mButtonMax = null;
    private EditText mNumberPickerValue = null;
    /**
     * Set by onGetDefaultValue and used as the fallback when nothing is stored; stays null when
     * that method is never invoked.
     */
    private String mDefaultValue;
    private int mMinValue = 0;
    private int mMaxValue = 100;

    public NumberPickerDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseMyAttrs(attrs);

        mKey = getKey();
    }

    public NumberPickerDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseMyAttrs(attrs);

        mKey = getKey();
    }

    /**
     * Only attributes present in XML are visited, so a missing min or max keeps its field
     * initializer.
     */
    private void parseMyAttrs(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);
        for (int i = 0, n = array.getIndexCount(); i < n; i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case R.styleable.NumberPickerPreference_min:
                    mMinValue = array.getInt(attr, 0);
                    break;
                case R.styleable.NumberPickerPreference_max:
                    mMaxValue = array.getInt(attr, 100);
                    break;
            }
        }
        array.recycle();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {

        // Kept as the raw string because the value is stored and read back as a string, not an
        // int.
        mDefaultValue = a.getString(index);
        return mDefaultValue;
    }

    /**
     * Time of the last ACTION_DOWN on a step button, 0 when no press is active.
     */
    private long mButtonClickTime = 0l;
    private long mLastFastValueChange = 0l;

    /**
     * Repeats only on ACTION_MOVE events during a held press: stepping starts after 500 ms, then
     * fires at most once per 100 ms. Example: down at 1000, a move at 1600 steps (1500 < 1600 and
     * 100 < 1600) and records 1600; a move at 1650 is skipped, and one at 1750 steps again.
     */
    private View.OnTouchListener btnsOnTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mButtonClickTime = System.currentTimeMillis();
                    mLastFastValueChange = 0l;
                    break;
                case MotionEvent.ACTION_MOVE:
                    long ct = System.currentTimeMillis();
                    if (mButtonClickTime + 500 < ct && mLastFastValueChange + 100 < ct) {
                        if (v == mButtonUp)
                            inc();
                        if (v == mButtonDown)
                            dec();
                        mLastFastValueChange = ct;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mButtonClickTime = 0l;
                    mLastFastValueChange = 0l;
                    break;
            }
            // Returning false leaves the event to the button itself, which still delivers its
            // click on release.
            return false;
        }
    };

    private View.OnClickListener btnDownOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            dec();
        }
    };

    private View.OnClickListener btnUpOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            inc();
        }
    };

    private View.OnClickListener btnMinOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            min();
        }
    };

    private View.OnClickListener btnMaxOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            max();
        }
    };

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        mButtonUp = (Button) view.findViewById(R.id.btnUp);
        mButtonUp.setOnClickListener(btnUpOnClickListener);
        mButtonUp.setOnTouchListener(btnsOnTouchListener);

        mButtonDown = (Button) view.findViewById(R.id.btnDown);
        mButtonDown.setOnClickListener(btnDownOnClickListener);
        mButtonDown.setOnTouchListener(btnsOnTouchListener);

        mButtonMin = (Button) view.findViewById(R.id.btnMin);
        mButtonMin.setOnClickListener(btnMinOnClickListener);

        mButtonMax = (Button) view.findViewById(R.id.btnMax);
        mButtonMax.setOnClickListener(btnMaxOnClickListener);

        mNumberPickerValue = (EditText) view.findViewById(R.id.value);
        // Digits only and at most three characters, so typing cannot produce a minus sign or a
        // value above 999.
        mNumberPickerValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        mNumberPickerValue.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(3)
        });

        String value = getPreferenceManager().getSharedPreferences().getString(mKey, mDefaultValue);
        mNumberPickerValue.setText(value);
    }

    /**
     * Returns null for an empty field or text that does not parse as an int, so callers treat both
     * as no value.
     */
    private Integer getNumberPickerValue() {
        Integer value = null;
        String sValue = mNumberPickerValue.getText().toString();
        if (sValue.length() > 0) {
            try {
                value = Integer.parseInt(sValue);
            } catch (Exception ex) {
            }
        }
        return value;
    }

    private void setNumberPickerValue(Integer value) {
        if (value != null)
            mNumberPickerValue.setText(String.valueOf(value));
        else
            mNumberPickerValue.setText("");
    }

    /**
     * Only the positive button saves; an invalid entry is simply not written.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dispatchSaveValue(getNumberPickerValue());
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * A null value is ignored silently, and an out-of-range one shows the limits instead. Example
     * with min 0 and max 100: 100 is committed as "100", while 101 shows the toast and writes
     * nothing. Returns whether the value was written.
     */
    private boolean dispatchSaveValue(Integer value) {
        boolean ok = false;
        if (value != null) {
            if (value >= mMinValue && value <= mMaxValue) {
                // commit() writes synchronously and blocks until the change is persisted.
                getEditor().putString(mKey, String.valueOf(value)).commit();
                ok = true;
            } else {
                Context c = getContext();
                String message = String.format("%s\n%s\n%s", c.getString(R.string.invalid_input_values), c.getString(R.string.min_value_x, mMinValue),
                        c.getString(R.string.max_value_x, mMaxValue));
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }

        return ok;
    }

    /**
     * Steps down by one unless that would go below the minimum, so at min 0 a value of 0 stays 0.
     * Does nothing when the field is empty or unparsable.
     */
    private void dec() {
        Integer value = getNumberPickerValue();
        if (value != null) {

            Integer newValue = value - 1;
            if (newValue >= mMinValue) {
                setNumberPickerValue(newValue);
            }
        }
    }

    /**
     * Mirror of dec(): adds one only while the result stays within the maximum.
     */
    private void inc() {
        Integer value = getNumberPickerValue();
        if (value != null) {
            Integer newValue = value + 1;
            if (newValue <= mMaxValue) {
                setNumberPickerValue(newValue);
            }
        }
    }

    private void min() {
        setNumberPickerValue(mMinValue);
    }

    private void max() {
        setNumberPickerValue(mMaxValue);
    }

    /**
     * New bounds apply to later steps and to the check on save; a value already shown is not
     * re-checked.
     */
    public void setMaximum(int maximum) {
        mMaxValue = maximum;
    }

    public void setMinimum(int minimum) {
        mMinValue = minimum;
    }

    public int getMinimum() {
        return mMinValue;
    }

    public int getMaximum() {
        return mMaxValue;
    }

}
