/*
 * Base of the number lists. It holds the current items, inflates an item_number row for each
 * visible position and hands the row and its item to the subclass's bind.
 */
package com.fenberel.spamblocker.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenberel.spamblocker.R;

import java.util.ArrayList;
import java.util.List;

/** The lists of numbers: one item_number row an item, with a name and a number line. */
public abstract class NumberListAdapter<T> extends RecyclerView.Adapter<NumberListAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 and nothing shows until the first setItems.
     */
    private List<T> items = new ArrayList<>();

    public void setItems(List<T> items) {
        // The list is held by reference, not copied, so changing it later without calling setItems
        // again leaves the rows stale.
        this.items = items;
        // Redraws every row, since no difference with the old list is computed.
        notifyDataSetChanged();
    }

    /** Shows the item in the row. */
    protected abstract void bind(ViewHolder holder, T item);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_number, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bind(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks the two text views up once per inflated row, so bind does not search the view tree on
     * each reuse.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView number;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_name);
            number = view.findViewById(R.id.item_number);
        }
    }
}
