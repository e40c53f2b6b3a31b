/*
 * Shows leads as cards with a check box each and makes the boxes behave as a single choice.
 * Checking one row unchecks every other bound row and records the chosen id and title in static
 * fields. It also pushes the selection state into ChooseLeadActivity's statics. The selected list
 * holds one flag per position, so recycled holders are restored on bind. mBoundViewHolders lets
 * other rows be unchecked. A position given to the constructor is checked automatically the first
 * time it is bound. Names, upload dates and ids are parallel lists read by position.
 */
package com.image.tatecoles.pistachioview.Adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.image.tatecoles.pistachioview.Activities.ChooseLeadActivity;
import com.image.tatecoles.pistachioview.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LeadListAdapter extends RecyclerView.Adapter<LeadListAdapter.ViewHolder> {

    /**
     * Static, so it is shared by every instance and stays null until a check box first changes.
     */
    public static Boolean isLeadSelected;
    List<String> leads;
    List<String> uploaded;
    List<Long> ids;
    public static String titleSelected;



    /**
     * One flag per lead, all false at construction. It is rebuilt whenever a box changes and is
     * the state each bind restores.
     */
    List<Boolean> selected = new ArrayList<>();

    public static Long idSelected;

    /**
     * The row to check on its first bind; -1 means no row is preselected.
     */
    public int leadSelectedPosition = -1;



    public LeadListAdapter(List<String> leads, List<String> uploaded, List<Long> ids, int leadSelectedPosition) {
        this.leads = leads;
        this.uploaded = uploaded;
        this.ids = ids;

        for (String s : leads) {
            selected.add(false);
        }

        this.leadSelectedPosition = leadSelectedPosition;

    }

    /**
     * Every holder ever bound, used to find and uncheck other rows' boxes. It is searched by
     * index, not by adapter position.
     */
    private List<ViewHolder> mBoundViewHolders = new ArrayList<ViewHolder>();


    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView name, lastUploaded;
        Long id;
        CheckBox radioButton;

        public ViewHolder(CardView card) {
            super(card);
            this.card = card;
            name = card.findViewById(R.id.name);
            lastUploaded = card.findViewById(R.id.last_uploaded);
            radioButton = card.findViewById(R.id.radio);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_lead, parent, false);
        ViewHolder vh = new ViewHolder(card);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.name.setText(leads.get(position));

        // The value is either "N/A" for a lead never used, or a timestamp in the parse pattern
        // below.
        String lastUploadTemp, lastUploadDate = uploaded.get(position);
        DateFormat formatToParse = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date date = new Date();
        if (!lastUploadDate.equals("N/A")) {
            try {
                // When parsing fails, date keeps the current time from new Date(), so the row
                // shows today's date.
                date = formatToParse.parse(lastUploadDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Displays as day, short month name and four-digit year.
            DateFormat formatToDisplay = new SimpleDateFormat("dd MMM yyyy");
            lastUploadTemp = formatToDisplay.format(date);
        } else {
            lastUploadTemp = "N/A";
        }

        // This is a reference comparison. It matches only the "N/A" literal assigned in the else
        // branch, never a formatted date.
        if (lastUploadTemp != "N/A") {
            holder.lastUploaded.setText("Video last upload " + lastUploadTemp);
        } else {
            holder.lastUploaded.setText("Not yet used");}

        holder.id = ids.get(position);

        // Brings the box in line with the stored flag. The listener is detached during the toggle
        // so restoring state does not run the selection logic, then it is reattached.
        if(selected.get(position) == true){
            if(!holder.radioButton.isChecked()){
                holder.radioButton.setOnCheckedChangeListener(null);
                holder.radioButton.toggle();
                setUpChangeListener(holder, position);
            }
        }
        else{
            if(holder.radioButton.isChecked()){
                holder.radioButton.setOnCheckedChangeListener(null);
                holder.radioButton.toggle();
                setUpChangeListener(holder, position);
            }
        }

        // Reattaches a listener that captures this holder and position, replacing one left from
        // the holder's previous row.
        setUpChangeListener(holder, position);






        // Every bind appends, so a recycled holder can appear several times.
        mBoundViewHolders.add(holder);

        // The preselected row is checked on its first bind only; later binds restore it from
        // selected, like any other row.
        if(position == leadSelectedPosition){
            leadSelectedPosition = -1;
            // indexOf finds the holder's first entry. Toggling the still-unchecked box fires the
            // listener, so the preselection is recorded exactly as a tap would be.
            manCheck(mBoundViewHolders.indexOf(holder));
        }
    }

    @Override
    public int getItemCount() {
        return leads.size();
    }

    /**
     * The captured position decides which flag becomes true. The captured holder supplies the id
     * and title stored in the statics.
     */
    public void setUpChangeListener(ViewHolder holder, int position){
        holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {

                    isLeadSelected = true;
                    idSelected = holder.id;
                    titleSelected = holder.name.getText().toString();

                    // Other rows are unchecked before selected is rebuilt. Each toggle fires that
                    // row's listener, which resets selected to all false and clears
                    // isLeadSelected.
                    unCheck(holder);

                    // With four leads and position 2 checked, selected becomes false, false, true,
                    // false.
                    selected.clear();
                    for(int i = 0; i<leads.size();i++){
                        if(i!=position){
                            selected.add(false);
                        }
                        else selected.add(true);
                    }

                    // Clears the typed title and stores the chosen position in ChooseLeadActivity.
                    ChooseLeadActivity.leadTitleEdit.setText("");
                    ChooseLeadActivity.leadSelectedPosition = position;
                } else {
                    // An unchecked box leaves no lead selected, so every flag is reset.
                    isLeadSelected = false;
                    selected.clear();
                    for(int i = 0; i<leads.size();i++){
                        selected.add(false);
                    }
                }
                // Copies the flag into ChooseLeadActivity before checkNext is called.
                leadSelected();
                ChooseLeadActivity.checkNext();
            }
        });
    }

    public void unCheck(ViewHolder holder){
        for(int i = 0; i<mBoundViewHolders.size();i++){
            if(mBoundViewHolders.get(i).radioButton.isChecked() && !mBoundViewHolders.get(i).equals(holder)){
                mBoundViewHolders.get(i).radioButton.toggle();
                // Puts the flag back to true after the toggled row's listener has cleared it,
                // because the newly checked row remains selected.
                isLeadSelected = true;
            }
        }
    }

    /**
     * The argument is an index into mBoundViewHolders, not an adapter position.
     */
    public void manCheck(int position){
        mBoundViewHolders.get(position).radioButton.toggle();
    }

    /**
     * Publishes this adapter's static flag to ChooseLeadActivity and takes focus away from the
     * title field.
     */
    public void leadSelected(){
        ChooseLeadActivity.isLeadSelected = isLeadSelected;
        ChooseLeadActivity.leadTitleEdit.clearFocus();
    }

}
