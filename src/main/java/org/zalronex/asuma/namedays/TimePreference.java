/*
 * Keeps a time-of-day preference as a full epoch-millisecond value and edits it through a 24-hour
 * TimePicker dialog. Every constructor sets the backing Calendar to now. The stored long replaces
 * that value when the initial value is set. The dialog fragment reads the Calendar's hour and
 * minute, writes the picked ones back and persists the whole timestamp.
 */
package org.zalronex.asuma.namedays;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePreference extends androidx.preference.DialogPreference {
    /**
     * Never null after construction. The dialog changes only its hour and minute; date, seconds
     * and milliseconds carry over.
     */
    public Calendar calendar;
    public TimePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setToNow();
    }

    @Override
    public CharSequence getSummary() {
        if (calendar == null) {
            return "not set";
        }

        // Formats with the device's 12- or 24-hour setting, even though the picker is always
        // 24-hour.
        return DateFormat.getTimeFormat(getContext()).format(new Date(calendar.getTimeInMillis()));
    }


    public void setToNow() {
        calendar = Calendar.getInstance();
    }

    public void setTime(Long time) {
        calendar.setTimeInMillis(time);
    }

    public void persistCalendar() {
        // notifyChanged refreshes the displayed summary, and a changed value also reaches
        // shared-preference listeners.
        persistLong(calendar.getTimeInMillis());
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string, but onSetInitialValue does not use it.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // With nothing stored, the fallback is the current time captured at construction.
        setTime(getPersistedLong(calendar.getTimeInMillis()));
    }

    public TimePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setToNow();
    }

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setToNow();
    }

    public TimePreference(Context context) {
        super(context);
        setToNow();
    }

    public static class TimePickerFragment extends androidx.preference.PreferenceDialogFragmentCompat {
        private TimePicker timePicker;

        private TimePreference getTimePreference() {
            return (TimePreference) getPreference();
        }

        public static TimePickerFragment newInstance(String key) {

            final TimePickerFragment fragment = new TimePickerFragment();
            final Bundle b = new Bundle(1);
            // The key goes under ARG_KEY, which the base dialog fragment uses to look up the
            // preference from its target fragment.
            b.putString(ARG_KEY, key);
            fragment.setArguments(b);
            return fragment;

        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            // Runs after onCreateDialogView, so timePicker already exists here.
            timePicker.setCurrentHour(getTimePreference().calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(getTimePreference().calendar.get(Calendar.MINUTE));
        }

        @Override
        protected View onCreateDialogView(Context context) {
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(Boolean.TRUE);
            return timePicker;
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            // Cancelling or dismissing the dialog leaves the preference untouched.
            if (positiveResult) {
                // For example, with 08:30 stored on some day, picking 21:15 sets only those two
                // fields and keeps the date, seconds and milliseconds.
                getTimePreference().calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                getTimePreference().calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                getTimePreference().persistCalendar();

            }
        }

    }
}
