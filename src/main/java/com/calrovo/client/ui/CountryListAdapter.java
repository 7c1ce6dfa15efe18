/*
 * Shows its own copy of a country list in a RecyclerView and tells a registered listener about
 * taps. Each bound row takes the name, the code, a connected marker from VpnConnectionService and
 * a star tint from the country's starred flag. Callers change the list only through remove, which
 * animates one row away, or update, which swaps in a new copy and redraws every row.
 */
package com.calrovo.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrovo.client.R;
import com.calrovo.client.model.Country;
import com.calrovo.client.services.VpnConnectionService;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of countries: name, code, whether it is the connected one, and a star icon. A tap on the
 * row or on the star reaches the click listener with that view.
 */
public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.ViewHolder> {
    private final Context context;
    private List<Country> countries;
    private ItemClickListener clickListener;

    public CountryListAdapter(Context context, List<Country> countries) {
        this.context = context;
        // Copied so that later changes to the caller's list do not reach the adapter without a
        // notify.
        this.countries = new ArrayList<>(countries);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.country_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Country country = countries.get(position);
        holder.name.setText(country.getName());
        holder.code.setText(country.getShortCode());
        // GONE rather than INVISIBLE, so a row that is not connected gives no space to the marker.
        holder.connected.setVisibility(VpnConnectionService.isConnectedCountry(country) ? View.VISIBLE : View.GONE);
        holder.star.setColorFilter(ContextCompat.getColor(
                context,
                country.isStarred() ? R.color.star_selected : R.color.star_unselected
        ));
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    public Country get(int position) {
        return countries.get(position);
    }

    public void remove(int position) {
        // Removing shifts later positions down by one; notifyItemRemoved keeps RecyclerView's
        // positions in step with the list.
        countries.remove(position);
        notifyItemRemoved(position);
    }

    public void update(List<Country> newCountries) {
        countries = new ArrayList<>(newCountries);
        notifyDataSetChanged();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * An inner class rather than a static one, so clicks reach the adapter's current clickListener
     * whether it was set before or after the rows existed.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;
        final TextView code;
        final TextView connected;
        final ImageView star;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.countryName);
            code = itemView.findViewById(R.id.countryCode);
            connected = itemView.findViewById(R.id.countryConnected);
            star = itemView.findViewById(R.id.starCountry);
            // The row and the star share one handler; the listener tells them apart by the view it
            // receives.
            itemView.setOnClickListener(this);
            star.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is
                // changing, so the listener has to check the value before calling get.
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
