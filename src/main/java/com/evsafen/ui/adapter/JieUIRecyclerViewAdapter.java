/*
 * Base RecyclerView adapter that builds no rows itself: onCreateViewHolder returns null and
 * getItemCount returns zero, so subclasses such as the one in JieUIListContent supply holders and
 * counts. onBindViewHolder wires each row's click to clickItemViewHolder, which is an empty hook
 * here.
 */
package com.evsafen.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class JieUIRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public JieUIRecyclerViewAdapter(Context context) { }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The listener keeps the position passed at bind time, so a click reports the row's
        // position as of its last bind, not its current one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItemViewHolder(holder, position);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void clickItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) { }

    @Override
    public int getItemCount() {
        return 0;
    }
}
