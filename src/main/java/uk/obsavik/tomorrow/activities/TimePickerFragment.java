/*
 * Shows a time-picker dialog preset to the current hour and minute, and forwards the chosen time
 * to the host activity. The host is captured as a TimePickerListener in onAttach, before the
 * dialog can report a time, and onTimeSet passes the hour of day and minute straight through to
 * it.
 */
package uk.obsavik.tomorrow.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * The host activity, cast in onAttach; it is non-null whenever onTimeSet runs.
     */
    private TimePickerListener mListener;

    public interface TimePickerListener {
        void onTimePicked(TimePicker timePicker, int hours, int minutes);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the TimePickerListener so we can send events to the host
            mListener = (TimePickerListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement TimePickerListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // The clock uses 12- or 24-hour display according to the device setting, but the result
        // always arrives in onTimeSet as an hour of day from 0 to 23.
        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        mListener.onTimePicked(view, hourOfDay, minute);
    }
}
