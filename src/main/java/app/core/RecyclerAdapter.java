package app.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter whose rows are AnimViewHolders.
 */
public abstract class RecyclerAdapter extends RecyclerView.Adapter<AnimViewHolder> {
}
