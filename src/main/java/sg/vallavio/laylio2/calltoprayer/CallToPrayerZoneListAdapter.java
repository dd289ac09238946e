/*
 * Backs the prayer-zone picker's RecyclerView. setItems replaces the whole row list, and
 * getItemViewType picks the header or zone layout from each row's class. Binding fills the row and
 * routes its tap to one shared subject. Taps come out of getItemClickObservable as the row objects
 * themselves, so a subscriber can cast a zone row back and read its key.
 */
package sg.vallavio.laylio2.calltoprayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.contentFragments.ContentListItemHeader;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;

/**
 * Shows the header and prayer zone rows of the zone picker and emits each row that is tapped.
 */
public class CallToPrayerZoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ZONE = 1;

    private final LayoutInflater inflater;
    /**
     * This is a PublishSubject, so a tap that happens before anyone subscribes is dropped, not
     * replayed.
     */
    private final PublishSubject<ContentListItemType> itemClickSubject = PublishSubject.create();
    /**
     * The list starts empty, so no rows show until setItems is called. The list passed in is kept,
     * not copied, so a caller that changes it later must call setItems again.
     */
    private List<ContentListItemType> items = new ArrayList<>();

    public CallToPrayerZoneListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<ContentListItemType> items) {
        this.items = items;
        // Every row is redrawn, because no diff is computed.
        notifyDataSetChanged();
    }

    public Observable<ContentListItemType> getItemClickObservable() {
        return itemClickSubject.asObservable();
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a header is treated as a zone. onBindViewHolder then casts it to
        // PrayerZoneContentListItem, so any other ContentListItemType here would throw
        // ClassCastException.
        return items.get(position) instanceof ContentListItemHeader ? TYPE_HEADER : TYPE_ZONE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.prayer_zone_list_header : R.layout.prayer_zone_list_item;
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContentListItemType item = items.get(position);
        if (item instanceof ContentListItemHeader) {
            // The header layout's root view must itself be a TextView.
            TextView title = (TextView) holder.itemView;
            title.setText(((ContentListItemHeader) item).getTitle());
            title.setAllCaps(((ContentListItemHeader) item).isAllCaps());
        } else {
            PrayerZoneContentListItem zone = (PrayerZoneContentListItem) item;
            ((TextView) holder.itemView.findViewById(R.id.prayer_zone_name)).setText(zone.getZoneName());
            ((TextView) holder.itemView.findViewById(R.id.prayer_zone_description)).setText(zone.getZoneDescription());
            // INVISIBLE keeps the mark's space, so selected and unselected rows line up.
            holder.itemView.findViewById(R.id.prayer_zone_selected_mark).setVisibility(zone.isSelected() ? View.VISIBLE : View.INVISIBLE);
        }
        // The listener is replaced on every bind, so a recycled view reports the row it shows now.
        // item is final so the anonymous listener can capture it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickSubject.onNext(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
