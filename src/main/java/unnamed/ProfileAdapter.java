/*
 * Binds ProfileInfo rows from the public profiles list and forwards every action to one
 * ProfileActionListener. Each holder listens to both its row and its switch and tells them apart
 * by the clicked view. Binding asks ProfileManager whether a profile is current, and the answer
 * sets both the icon and the switch.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarilia.optimizer.batterydoctor.model.ProfileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery screen's profile rows: icon, name, description and a switch that is on for the current profile.
 * A row tap opens the profile, the switch toggles it, and the list's scroll moves the header.
 */
public final class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {

    public interface ProfileActionListener {
        void onProfileClick(ProfileInfo profile);

        void onProfileToggled(ProfileInfo profile, SwitchCompat toggle);

        void onHeaderScrolled(int scrollY);
    }

    /**
     * Public and mutable, and the adapter doesn't watch it: after changing it, callers must notify
     * the adapter so rows and positions match.
     */
    public List<ProfileInfo> profiles = new ArrayList<>();
    private final ProfileActionListener listener;

    public ProfileAdapter(ProfileActionListener listener) {
        this.listener = listener;
    }

    final class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView nameView;
        TextView descriptionView;
        SwitchCompat toggle;

        ProfileViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_battery_profile_icon);
            nameView = itemView.findViewById(R.id.text_battery_profile_name);
            descriptionView = itemView.findViewById(R.id.text_battery_profile_desc);
            toggle = itemView.findViewById(R.id.switch_battery_profile);
            itemView.setOnClickListener(this);
            // The switch gets its own listener, so a tap on it reaches onClick with the switch as
            // v and isn't also taken as a row tap.
            toggle.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Position is read at click time, not bind time, so it stays right after rows move.
            ProfileInfo profile = profiles.get(getAdapterPosition());
            if (v == toggle) {
                // The switch has already flipped its checked state when this runs; the listener
                // gets the switch so it can keep or revert that state.
                listener.onProfileToggled(profile, toggle);
            } else {
                listener.onProfileClick(profile);
            }
        }
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProfileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_battery_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        ProfileInfo profile = profiles.get(position);
        // Asked on every bind, so rebinding rows after the current profile changes refreshes the
        // icon and the switch together.
        boolean current = ProfileManager.isCurrentProfile(profile);
        holder.iconView.setImageResource(ProfileManager.getShortcutIcon(profile.type, current));
        holder.nameView.setText(profile.name);
        holder.descriptionView.setText(profile.description);
        // Set on every bind, so a recycled view never shows another row's switch state.
        holder.toggle.setChecked(current);
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // The offset is the total distance scrolled, not this event's dy, so the header
                // can be placed from it directly.
                listener.onHeaderScrolled(rv.computeVerticalScrollOffset());
            }
        });
    }
}
