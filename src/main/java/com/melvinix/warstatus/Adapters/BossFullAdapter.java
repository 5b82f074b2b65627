/*
 * Shows a list of dates in a RecyclerView, one text row per date. The caller hands over the list
 * through setArrayDates, and onBindViewHolder formats each entry and colors the first two rows
 * differently from the rest.
 */
package com.melvinix.warstatus.Adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.warstatus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BossFullAdapter extends RecyclerView.Adapter<BossFullAdapter.BossFullHolder> {
    ArrayList<Date> arrayDates = new ArrayList<>();

    /**
     * Replaces the list reference without notifying the RecyclerView, so rows refresh only once
     * the caller signals the change.
     */
    public void setArrayDates(ArrayList<Date> arrayDates){
        this.arrayDates=arrayDates;
    }


    @Override
    public BossFullHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_bossfull, parent, false);
        return new BossFullHolder(v);
    }

    @Override
    public void onBindViewHolder(BossFullHolder holder, int position) {
        holder.rowBossDate.setText(stringForDate(arrayDates.get(position)));
        // White on black is set first because holders are reused; without it, a row recycled from
        // position 0 or 1 would keep that row's colors.
        holder.rowBossDate.setTextColor(Color.WHITE);
        holder.rowBossDate.setBackgroundColor(Color.BLACK);
        if (position==0)   {
            holder.rowBossDate.setTextColor(Color.DKGRAY);
        }
        if (position==1)   {
            holder.rowBossDate.setTextColor(Color.BLACK);
            holder.rowBossDate.setBackgroundColor(Color.YELLOW);
        }
    }



    @Override
    public int getItemCount() {
        return arrayDates.size();
    }

    private String stringForDate(Date date){
        // The pattern uses the default locale, so weekday and month names are spelled out in full
        // in that language and hours run from 00 to 23.
        SimpleDateFormat dateFormat = new SimpleDateFormat( "EEEE dd MMMM yyyy HH:mm:ss" );
        return dateFormat.format( date);
    }

    public class BossFullHolder extends RecyclerView.ViewHolder {
        TextView rowBossDate;

        public BossFullHolder(View itemView) {
            super(itemView);
            rowBossDate = itemView.findViewById(R.id.row_bossfull_text);
        }
    }
}
