/*
 * Adapts a database Cursor to RecyclerView. The item count is the cursor's row count, and each
 * bind moves the cursor to the position before handing it to the subclass's cursor-based bind.
 */
package com.ixrorex.ixrorex.view;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor: one item per row, bound with the cursor moved to it.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor cursor;

    public RecyclerViewCursorAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Subclasses read the columns of the row the cursor has just been moved to.
     */
    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        cursor.moveToPosition(position);
        onBindViewHolder(holder, cursor);
    }

    @Override
    public int getItemCount() {
        // A null cursor shows an empty list.
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Replaces the cursor and closes the old one; the caller notifies the change.
     */
    public void changeCursor(Cursor newCursor) {
        Cursor old = cursor;
        cursor = newCursor;
        // Does not close the cursor when the same one is passed back, which would otherwise close
        // the live data.
        if (old != null && old != newCursor) {
            old.close();
        }
    }
}
