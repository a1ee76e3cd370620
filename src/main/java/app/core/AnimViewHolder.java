package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView row holder the app's adapters use.
 */
public abstract class AnimViewHolder extends RecyclerView.ViewHolder {
    public AnimViewHolder(View itemView) {
        super(itemView);
    }
}
