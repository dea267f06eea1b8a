/*
 * A single-choice list of strings, each row with a label and a radio button. Tapping a row or its
 * button stores that string as selectedItem, rebinds every row so only matching rows show checked,
 * and passes the string to the listener.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

public final class SingleChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public List<String> items;
	/**
	 * Selection is stored by value rather than position, so it survives reordering; a null value
	 * leaves every row unchecked.
	 */
	public String selectedItem;

	public SingleChoiceAdapter(List<String> items, String selectedItem, OnItemSelectedListener listener) {
		this.items = items;
		this.selectedItem = selectedItem;
		this.listener = listener;
	}

	final class RadioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		ImageView iconView;
		TextView labelView;
		RadioButton radioButton;

		public RadioViewHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(2131362092);
			labelView = itemView.findViewById(2131362485);
			radioButton = itemView.findViewById(R.id.rbSelect);
			itemView.setOnClickListener(this);
			radioButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Row and radio clicks both land here, so tapping either one selects the item.
			selectedItem = getItemAt(getAdapterPosition());
			// Rebinding every row clears the radio button of the previously selected item.
			notifyItemRangeChanged(0, items.size());
			if(listener != null) {
				listener.onItemSelected(selectedItem);
			}
		}
	}

	public interface OnItemSelectedListener {
		void onItemSelected(String item);
	}
	OnItemSelectedListener listener;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radiobutton, parent, false);
		return new RadioViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		RadioViewHolder radioViewHolder = (RadioViewHolder) holder;
		String item = getItemAt(position);
		radioViewHolder.labelView.setText(item);
		// equals compares by value, so duplicate strings in items are all shown as checked.
		boolean selected = item.equals(selectedItem);
		radioViewHolder.radioButton.setChecked(selected);
	}

	public String getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
