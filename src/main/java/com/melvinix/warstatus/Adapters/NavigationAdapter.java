/*
 * Builds a fixed navigation menu in which position 0 is a header row and the remaining four rows
 * are menu entries. Each entry's label depends on which Constants menu index equals its position.
 * A tap on an entry's text is forwarded to the NavigationAdapterListener given at construction,
 * together with the row's current adapter position, and the host decides what each index opens.
 */
package com.melvinix.warstatus.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.warstatus.Classes.Constants;
import com.melvinix.warstatus.R;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.NavigationHolder> implements Constants {

    private static final String TAG = "NavigationAdapter";
    private Context mContext;
    private NavigationAdapterListener navigationAdapterListener;
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_MENUROW = 1;

    /**
     * Implemented by the host; pos is the adapter position, so it can be compared with the same
     * Menu_ constants used for the labels.
     */
    public interface NavigationAdapterListener {
        public void clickedMenuIndex(View view,int pos);
    }

    public NavigationAdapter(Context mContext, NavigationAdapterListener navigationAdapterListener) {
        this.mContext = mContext;
        this.navigationAdapterListener=navigationAdapterListener;
    }

    @Override
    public NavigationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        if (viewType==ITEM_TYPE_HEADER){
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_nav_header, parent, false);
        } else if (viewType==ITEM_TYPE_MENUROW){
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_nav, parent, false);
        }
        return new NavigationHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(NavigationHolder holder, int position) {
        // Labels are matched by position against Menu_Status, Menu_Boss, Menu_Jewelry and
        // Menu_Event. A menu position equal to none of them keeps whatever text its recycled
        // holder last showed.
        if (position==0) { holder.row_nav_header.setText("Menu"); }
        if (position==Menu_Status) { holder.row_nav_text.setText("War Status"); }
        if (position==Menu_Boss) { holder.row_nav_text.setText("Boss respawn time"); }
        if (position==Menu_Jewelry) { holder.row_nav_text.setText("Jewelry"); }
        if (position==Menu_Event) { holder.row_nav_text.setText("Events"); }
    }


    @Override
    public int getItemCount() {
        // The count is fixed at one header plus four entries and must change together with the
        // label checks in onBindViewHolder.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 uses the header layout, so row_nav_header is set only in that holder and
        // row_nav_text only in the others.
        if (position==0) return ITEM_TYPE_HEADER;
        return ITEM_TYPE_MENUROW;
    }


    public class NavigationHolder extends RecyclerView.ViewHolder {
        TextView row_nav_text;
        TextView row_nav_header;
        public NavigationHolder(View itemView,int viewType) {
            super(itemView);
            if (viewType==ITEM_TYPE_HEADER){
                row_nav_header = itemView.findViewById(R.id.row_nav_header);
            } else if (viewType==ITEM_TYPE_MENUROW) {
                row_nav_text = itemView.findViewById(R.id.row_nav_text);
                // The listener is attached once per holder at creation. getAdapterPosition is read
                // at click time, so a reused holder reports its current row.
                row_nav_text.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigationAdapterListener.clickedMenuIndex(v, getAdapterPosition() );
                    }
                });
            }
        }
    }
}
