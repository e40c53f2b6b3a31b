/*
 * Binds customer cards for a RecyclerView from four parallel lists read by position: full names,
 * emails, ids and a per-row flag. getItemCount uses the names list, so the other three lists must
 * be at least that long. While finishedLoading is false, the last row is inflated from a separate
 * bottom card layout. Rows whose flag is true show the first character of the name as a section
 * letter. Tapping a card hands its name and id to CustomerListActivity.onSelectCustomer.
 */
package com.image.tatecoles.pistachioview.Adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.image.tatecoles.pistachioview.Activities.CustomerListActivity;
import com.image.tatecoles.pistachioview.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomerListAdapter  extends RecyclerView.Adapter<CustomerListAdapter.ViewHolder>{

    /**
     * While false, the final position gets view type 1 and therefore the bottom card layout.
     */
    public Boolean finishedLoading = false;
    Boolean ready = false;


    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView letter, name, email;
        Long id;

        public ViewHolder(CardView card) {
            super(card);
            this.card = card;
            letter = card.findViewById(R.id.letter);
            name = card.findViewById(R.id.name);
            email = card.findViewById(R.id.email);
        }
    }

    public List<String> currentFullNames = new ArrayList<String>();
    public List<String> emails = new ArrayList<String>();
    public List<Long> ids = new ArrayList<Long>();
    String letterText = "a";
    /**
     * True at a position marks that row as showing a section letter. Entries must be non-null,
     * because they are compared with == true, which unboxes.
     */
    public List<Boolean> needLetter = new ArrayList<>();

    public CustomerListAdapter() {
        ready = true;
    }

    /**
     * Keeps the given lists themselves rather than copies, so later changes the caller makes to
     * them show up on the next bind.
     */
    public CustomerListAdapter(List<String> currentFullNames, List<String> emails, List<Long> ids, List<Boolean> needLetter) {

        this.currentFullNames = currentFullNames;
        this.emails = emails;
        this.ids = ids;
        this.needLetter = needLetter;


        ready = true;

    }

    @Override
    public int getItemViewType(int position) {
        // With five names and finishedLoading false, position 4 returns 1 and positions 0 to 3
        // return 0. An empty list gives size minus one as -1, which matches no position.
        if (position == currentFullNames.size() - 1 && finishedLoading == false) {
            return 1;
        }
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("ViewHolder", "doing" + String.valueOf(viewType));
        // Type 0 gets the regular card; any other type gets the bottom card.
        if (viewType == 0) {
            CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_customer, parent, false);
            ViewHolder vh = new ViewHolder(card);
            return vh;
        } else {
            CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_customer_bottom, parent, false);
            ViewHolder vh = new ViewHolder(card);
            return vh;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Every bind resets the text, id and letter visibility, because recycled holders keep
        // values from their previous row.
        holder.name.setText(currentFullNames.get(position));
        holder.email.setText(emails.get(position));
        holder.id = ids.get(position);

        if (needLetter.get(position) == true) {
            String letter = holder.name.getText().toString();
            // When the flag is true the name must be non-empty, or substring(0, 1) throws.
            holder.letter.setText(letter.substring(0, 1));
            holder.letter.setVisibility(View.VISIBLE);
        } else holder.letter.setVisibility(View.INVISIBLE);


        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the name and id from the holder when the click happens, so the values come
                // from whatever row the holder was last bound to.
                customerSelected(holder.name.getText().toString(), holder.id);
            }
        });
    }

    public void customerSelected(String name, Long id) {
        CustomerListActivity.onSelectCustomer(name, id);
    }

    @Override
    public int getItemCount() {
        return currentFullNames.size();
    }



    /**
     * Sorts the given list in place into natural string order and returns that same list.
     */
    public List<String> sortList(List<String> list) {
        Collections.sort(list);
        return list;
    }

}
