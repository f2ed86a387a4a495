/*
 * Binds a white-list entry's name and number into the shared row, and opens that entry for editing
 * when the row is tapped.
 */
package com.fenberel.spamblocker.adapters;

import android.app.Activity;

import com.fenberel.spamblocker.database.entity.WhiteNumber;
import com.fenberel.spamblocker.ui.whitelistdetails.WhiteListDetailsActivity;

/** The white list; tapping an entry opens it for editing. */
public class WhiteListAdapter extends NumberListAdapter<WhiteNumber> {
    @Override
    protected void bind(ViewHolder holder, WhiteNumber item) {
        holder.name.setText(item.name);
        holder.number.setText(item.number);
        // Set again on every bind, so a recycled row opens its current entry and not an earlier
        // one.
        holder.itemView.setOnClickListener(view ->
                WhiteListDetailsActivity.start((Activity) view.getContext(), item));
    }
}
