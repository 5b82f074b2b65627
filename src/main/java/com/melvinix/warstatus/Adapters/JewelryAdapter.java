/*
 * Shows a mixed list of section headers and jewelry items in one RecyclerView. Entries are plain
 * Objects: a String is a header, and an Amulet or Ring is an item. getItemViewType derives the row
 * type from the runtime class and onCreateViewHolder inflates the matching layout. The holder then
 * looks up only that layout's views, and onBindViewHolder casts the entry back and fills them.
 */
package com.melvinix.warstatus.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.warstatus.Objects.Jewels.Amulet;
import com.melvinix.warstatus.Objects.Jewels.Ring;
import com.melvinix.warstatus.R;

import java.util.ArrayList;

public class JewelryAdapter extends RecyclerView.Adapter<JewelryAdapter.JewelryHolder>  {
    private ArrayList<Object> arrayAmuletOrRing = new ArrayList<>();
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_AMULET = 1;
    public static final int ITEM_TYPE_RING   = 2;
    private Context mContext;

    public JewelryAdapter(ArrayList<Object> arrayObjects, Context mContext) {
        this.arrayAmuletOrRing = arrayObjects;
        this.mContext = mContext;
    }

    /**
     * Replaces the list without notifying RecyclerView, so the caller must signal the change.
     */
    public void setDisplayArray(ArrayList<Object> arrayAmuletOrRing){
        this.arrayAmuletOrRing=arrayAmuletOrRing;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the entry's class, so RecyclerView keeps separate pools for header
        // and item holders and never binds a header to an item layout.
        if (arrayAmuletOrRing.get(position) instanceof String) return ITEM_TYPE_HEADER;
        if (arrayAmuletOrRing.get(position) instanceof Amulet) return ITEM_TYPE_AMULET;
        if (arrayAmuletOrRing.get(position) instanceof Ring)   return ITEM_TYPE_RING;
        return -1;
    }

    @Override
    public JewelryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        if (viewType==ITEM_TYPE_HEADER){
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_jewelry_header, parent, false);
        }
        // Amulets and rings share the item layout but keep distinct view types.
        if (viewType==ITEM_TYPE_AMULET){
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_jewelry, parent, false);
        }
        if (viewType==ITEM_TYPE_RING){
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_jewelry, parent, false);
        }
        return new JewelryHolder(v,viewType);
    }

    @Override
    public void onBindViewHolder(JewelryHolder holder, int position) {
        // The type is recomputed from the entry instead of being read from the holder. Both agree
        // because RecyclerView creates each holder with the type returned for the same position.
        int type = getItemViewType(position);
        if (type==ITEM_TYPE_AMULET){
            Amulet am = (Amulet) arrayAmuletOrRing.get(position);
            holder.txtJewelryName.setText(am.name);
            holder.txtJewelryPrice.setText(am.price);
            holder.txtJewelryBonus.setText(am.getAllBonusInOneLine());
        }
        if (type==ITEM_TYPE_RING){
            Ring ring = (Ring) arrayAmuletOrRing.get(position);
            holder.txtJewelryName.setText(ring.name);
            holder.txtJewelryPrice.setText(ring.price);
            holder.txtJewelryBonus.setText(ring.getAllBonusInOneLine());
        }
        if (type==ITEM_TYPE_HEADER){
            String header = (String) arrayAmuletOrRing.get(position);
            holder.txtJewelryHeader.setText(header);
        }
    }


    @Override
    public int getItemCount() {
        return arrayAmuletOrRing.size();
    }

    public class JewelryHolder extends RecyclerView.ViewHolder{
        TextView txtJewelryName;
        TextView txtJewelryPrice;
        TextView txtJewelryBonus;
        TextView txtJewelryHeader;

        public JewelryHolder(View itemView, int type) {
            super(itemView);
            // Only the views of the inflated layout are looked up, and the other fields stay null,
            // which is why binding checks the type before touching them.
            if (type==ITEM_TYPE_AMULET || type==ITEM_TYPE_RING){
                txtJewelryName = itemView.findViewById(R.id.txt_jewelry_name);
                txtJewelryPrice = itemView.findViewById(R.id.txt_jewelry_price);
                txtJewelryBonus = itemView.findViewById(R.id.txt_jewelry_bonus);
            } else if (type==ITEM_TYPE_HEADER){
                txtJewelryHeader = itemView.findViewById(R.id.txt_jewelry_header);
            }
        }
    }

}
