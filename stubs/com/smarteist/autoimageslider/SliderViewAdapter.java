// Stand-in for com.smarteist.autoimageslider.SliderViewAdapter (not the real library): makes and binds the one
// slide a SliderView shows, and tells the views using it when its data changes.
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {
    final List<Runnable> observers = new ArrayList<>();
    private VH holder;

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public abstract int getCount();

    public void notifyDataSetChanged() {
        for (Runnable observer : new ArrayList<>(observers)) observer.run();
    }

    /** The slide view for position, its holder made once and bound again each time. */
    View slideView(ViewGroup parent, int position) {
        if (holder == null) holder = onCreateViewHolder(parent);
        onBindViewHolder(holder, position);
        return holder.itemView;
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
