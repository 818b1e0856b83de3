package app.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps on the items of a RecyclerView, and on chosen child views of them.
 */
public class RecyclerItemClicks {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, int position, View v);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(RecyclerView parent, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener itemListener;
    private int[] childIds = new int[0];
    private OnItemChildClickListener childListener;

    private RecyclerItemClicks(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(v -> onClick(view, v));
                for (int id : childIds) {
                    View child = view.findViewById(id);
                    if (child != null) child.setOnClickListener(v -> onClick(view, v));
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public static RecyclerItemClicks addTo(RecyclerView recyclerView) {
        return new RecyclerItemClicks(recyclerView);
    }

    public RecyclerItemClicks setOnItemClickListener(OnItemClickListener listener) {
        itemListener = listener;
        return this;
    }

    /** Taps on the item or on a child with one of ids go to listener, with the tapped view. */
    public RecyclerItemClicks setOnChildClickListener(int[] ids, OnItemClickListener listener) {
        childIds = ids;
        itemListener = listener;
        return this;
    }

    /** Taps on a child with one of ids go to listener; taps elsewhere go to the item listener. */
    public RecyclerItemClicks addChildClickViewIds(int[] ids, OnItemChildClickListener listener) {
        childIds = ids;
        childListener = listener;
        return this;
    }

    private void onClick(View item, View tapped) {
        int position = recyclerView.getChildAdapterPosition(item);
        if (position == RecyclerView.NO_POSITION) return;
        if (tapped != item && childListener != null) {
            childListener.onItemChildClick(recyclerView, position, tapped);
        } else if (itemListener != null) {
            itemListener.onItemClick(recyclerView, position, tapped);
        }
    }
}
