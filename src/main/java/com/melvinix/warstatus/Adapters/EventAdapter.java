/*
 * Turns a list of game events into rows of colored text. Each Event's timestamp becomes a time
 * line, and its what, value and oldvalue fields are combined into a sentence whose name parts are
 * colored by colorThis. onBindViewHolder chooses the sentence form from substrings of what and
 * calls both private helpers once per row. The list is supplied at construction and can be swapped
 * with setDisplayArray.
 */
package com.melvinix.warstatus.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.warstatus.Objects.Event;
import com.melvinix.warstatus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventHolder>  {
    ArrayList<Event> arrayEvents = new ArrayList<>();
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_AMULET = 1;
    public static final int ITEM_TYPE_RING   = 2;
    private Context mContext;

    public EventAdapter(ArrayList<Event> arrayEvents, Context mContext) {
        this.arrayEvents = arrayEvents;
        this.mContext = mContext;
    }

    /**
     * Swaps the list without notifying RecyclerView; the caller must signal the change for the
     * rows to update.
     */
    public void setDisplayArray(ArrayList<Event> arrayEvents){
        this.arrayEvents=arrayEvents;
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_event, parent, false);
        return new EventHolder(v);
    }

    @Override
    public void onBindViewHolder(EventHolder holder, int position) {
        Event ev = arrayEvents.get(position);
        holder.txtEventTime.setText(stringForTimestamp(ev.timestamp));
        // Black is reset on every bind because holders are recycled and two branches below paint a
        // dark red background.
        holder.llRowEvent.setBackgroundColor(Color.BLACK);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Branch order matters: what is tested for relic, then door, then wish, and any other
        // value is treated as a capture. For relic rows the second underscore-separated part of
        // what is the name, and an empty value selects the "left the fort" text.
        if (ev.what.contains("relic")) {
            sb.append(colorThis(ev.what.split("_")[1]));
            if (ev.value.equals("")) sb.append(" relic left the fort");
            else sb.append(" relic is back");
        } else if (ev.what.contains("door")) {
            // If the part of what before the first underscore equals value, the row reads
            // "oldvalue ends invading value"; otherwise it reads "value start invading what" and
            // the row turns dark red.
            if (ev.what.split("_")[0].equals(ev.value)) {
                sb.append(colorThis(ev.oldvalue));
                sb.append(" ends invading ");
                sb.append(colorThis(ev.value));
            } else {
                sb.append(colorThis(ev.value));
                sb.append(" start invading ");
                sb.append(colorThis(ev.what));
                holder.llRowEvent.setBackgroundColor(Color.parseColor("#330000"));
            }
        } else if (ev.what.contains("wish")) {
            sb.append(colorThis(ev.value));
            sb.append(" made a dragon wish !");
            holder.llRowEvent.setBackgroundColor(Color.parseColor("#330000"));
        } else {
            sb.append(colorThis(ev.value));
            sb.append(" captured ");
            sb.append(colorThis(ev.what));
        }
        holder.txtEventTitle.setText(sb, TextView.BufferType.SPANNABLE);
    }

    @Override
    public int getItemCount() {
        return arrayEvents.size();
    }

    // timestamp is in seconds
    private String stringForTimestamp(long timestamp) {
        Calendar cal = Calendar.getInstance();
        // Calendar expects milliseconds, so the seconds are multiplied by 1000 before being set.
        cal.setTimeInMillis(timestamp * 1000);
        Date date = cal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat( "dd MM yyyy HH:mm" );
        return dateFormat.format( date);
    }


    private Spannable colorThis(String name){
        int color = Color.WHITE;
        String suffix="";
        // A gem name is split on underscores: for "gem_syrtis_1" the parts are gem, syrtis and 1,
        // so the name becomes syrtis with the suffix " gem 1", and it ends up green.
        if (name.contains("gem")){
            String[] parts = name.split("_") ;
            suffix=" gem " + parts[2];
            name=parts[1];
        }
        // Normalizing the case first makes the comparisons below independent of the input's case;
        // for example SYRTIS becomes Syrtis. Names in none of the three groups stay white, and the
        // suffix is added only after matching, so it never affects the color.
        name = name.substring(0,1).toUpperCase() + name.substring(1).toLowerCase();
        if (name.equals("Alsius") || name.equals("Imperia") || name.equals("Aggersborg") || name.equals("Trelleborg")) color = Color.parseColor("#007Aff");
        if (name.equals("Ignis") || name.equals("Shaanarid") || name.equals("Samal") || name.equals("Menirah")) color = Color.RED;
        if (name.equals("Syrtis") || name.equals("Eferias") || name.equals("Herbred") || name.equals("Algaros")) color = Color.GREEN;
        name=name+suffix;
        Spannable sb = new SpannableString(name);
        // The span covers the whole string, including any gem suffix.
        sb.setSpan(new ForegroundColorSpan(color), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    public class EventHolder extends RecyclerView.ViewHolder{
        TextView txtEventTitle;
        TextView txtEventTime;
        LinearLayout llRowEvent;

        public EventHolder(View itemView) {
            super(itemView);
            llRowEvent = itemView.findViewById(R.id.row_event_ll);
            txtEventTime = itemView.findViewById(R.id.row_event_time_text);
            txtEventTitle = itemView.findViewById(R.id.row_event_title_text);
        }
    }

}
