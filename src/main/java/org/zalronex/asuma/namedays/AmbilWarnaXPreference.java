/*
 * Stores a color as a persisted int preference, paints it into the row's widget swatch, and edits
 * it through an AmbilWarna color dialog. The constructor reads the alpha flag from XML, and
 * onSetInitialValue loads the color from storage or from the XML default. onBindViewHolder shows
 * the color, and the dialog's OK path updates the field, then storage, then the view. When the
 * preference is not persistent, SavedState carries the color across instance-state save and
 * restore instead.
 */
package org.zalronex.asuma.namedays;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Color preference that opens the AmbilWarna color picker dialog.
 */
public class AmbilWarnaXPreference extends Preference {

    /**
     * Current color as an ARGB int; it is 0 until onSetInitialValue runs, and every swatch and
     * dialog reads it.
     */
    int color;
    private final boolean showAlpha;

    public AmbilWarnaXPreference(Context context,AttributeSet attrs) {
        super(context, attrs);
        TypedArray colorpreference = context.obtainStyledAttributes(attrs, yuku.ambilwarna.R.styleable.AmbilWarnaPreference);
        try {
            // Whether the picker shows alpha; it is false when the attribute is absent.
            showAlpha = colorpreference.getBoolean(yuku.ambilwarna.R.styleable.AmbilWarnaPreference_supportsAlpha, false);
        } finally {
            // Recycling in finally gives the TypedArray back even if reading the attribute throws.
            colorpreference.recycle();
        }
        // Initialize the preference widget layout.
        setWidgetLayoutResource(R.layout.ambilwarna_pref_widget);
    }

    @Override public void onBindViewHolder(PreferenceViewHolder viewHolder) {
        super.onBindViewHolder(viewHolder);
        View viewWidgetFrame = viewHolder.itemView.findViewById(R.id.ambilwarna_pref_widget_box);
        if (viewWidgetFrame != null) {
            // The swatch is repainted from the field on every bind, and the notifyChanged calls
            // elsewhere trigger that rebind.
            viewWidgetFrame.setBackgroundColor(this.color);
        }
    }

    @Override protected void onClick() {
        // The dialog opens on the current color, and cancelling leaves the field and storage
        // untouched.
        new AmbilWarnaDialog(getContext(), this.color, showAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {

            // Notify the value has been set and save it.
            @Override public void onOk(AmbilWarnaDialog dialog, int color) {
                // When callChangeListener(color) returns false, the field and stored value keep their old color.
                if (!AmbilWarnaXPreference.this.callChangeListener(color)) return;

                AmbilWarnaXPreference.this.color = color;
                // When the preference is not persistent, persistInt stores nothing, so the field
                // alone then holds the choice.
                persistInt(color);
                notifyChanged();
            }

            // Notify that nothing has been changed.
            @Override public void onCancel(AmbilWarnaDialog dialog) {
            }
        }).show();
    }

    @Override protected Object onGetDefaultValue(TypedArray a, int index) {
        // An XML default with no integer value becomes 0, which is fully transparent black.
        return a.getInteger(index, 0);
    }

    @Override protected void onRestoreInstanceState(Parcelable state) {
        // The check is an exact class match rather than instanceof, so any other state goes
        // straight to the superclass.
        if (!state.getClass().equals(SavedState.class)) {
            // Restore the instance state
            super.onRestoreInstanceState(state);
        } else {
            SavedState s = (SavedState) state;
            super.onRestoreInstanceState(s.getSuperState());
            // Don't toggle, just restore the selected value.
            color = s.value;
            notifyChanged();
        }
    }

    @Override protected Parcelable onSaveInstanceState() {
        // save the instance state
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // A persistent preference reloads its color from storage, so only the superclass state
            // needs keeping.
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.value = color;
        return myState;
    }

    @Override protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // Falls back to the current field when nothing is stored; on first load that is 0.
            color = getPersistedInt(color);
        } else {
            // Writes the XML default at once, so a later restore finds it in storage.
            color = (Integer) defaultValue;
            persistInt(color);
        }
    }

    private static class SavedState extends BaseSavedState {
        int value;
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcel p) {
            super(p);
            value = p.readInt();
        }

        public SavedState(Parcelable p) {
            super(p);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Superclass data is written first and then the int, and the Parcel constructor reads
            // them in this same order, so changing one side alone breaks restore.
            super.writeToParcel(out, flags);
            out.writeInt(value);
        }
    }
}
