/*
 * Adapts a list of call-log entries for a list view. It inflates the given layout once per row and
 * fills its call_log_name and call_log_number views from each entry's Name and Number.
 */
package com.fenberel.spamblocker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenberel.spamblocker.R;
import com.fenberel.spamblocker.dtos.CallDetail;

import java.util.ArrayList;

/** The call log in SelectCallLogActivity: a row of the given layout a call. */
public class CallLogsAdapter extends ArrayAdapter<CallDetail> {
    /**
     * The layout inflated for each new row; it must contain both call_log_name and
     * call_log_number, or getView fails on a null view.
     */
    private final int resource;

    public CallLogsAdapter(Context context, int resource, ArrayList<CallDetail> calls) {
        super(context, resource, calls);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            // Inflates only when the list offers no recycled row to reuse; false leaves attaching
            // the row to the list.
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        CallDetail call = getItem(position);
        ((TextView) view.findViewById(R.id.call_log_name)).setText(call.Name);
        ((TextView) view.findViewById(R.id.call_log_number)).setText(call.Number);
        return view;
    }
}
