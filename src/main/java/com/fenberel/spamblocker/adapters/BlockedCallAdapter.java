/*
 * Shows each blocked call in the shared row: the matched entry's name, then the number followed by
 * the call's date and time.
 */
package com.fenberel.spamblocker.adapters;

import android.text.format.DateUtils;

import com.fenberel.spamblocker.database.entity.BlockedCall;

/** The calls that the screening service blocked, with when each came. */
public class BlockedCallAdapter extends NumberListAdapter<BlockedCall> {
    @Override
    protected void bind(ViewHolder holder, BlockedCall item) {
        holder.name.setText(item.name);
        // item.date is in epoch milliseconds and is formatted for the device's locale, two spaces
        // after the number.
        holder.number.setText(item.number + "  " + DateUtils.formatDateTime(
                holder.itemView.getContext(), item.date,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
    }
}
