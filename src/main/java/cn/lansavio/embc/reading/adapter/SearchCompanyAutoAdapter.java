/*
 * Supplies gas company names to an auto-complete view and narrows them as the user types. getView
 * shows entries from mList. ArrayFilter matches the typed text against a snapshot of the list
 * taken on the first filter pass and publishes the matches by replacing mList. Later passes
 * therefore still search the full set, not just the last result.
 */
package cn.lansavio.embc.reading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.beans.GasCom;

import java.util.ArrayList;
import java.util.List;

public class SearchCompanyAutoAdapter extends BaseAdapter implements Filterable {
	
	private Context context;
	/**
	 * List currently shown; publishResults swaps it for each filter result.
	 */
	private List<GasCom> mList;
	/**
	 * Static, so it is shared by every instance. It holds the matches that were last shown; each
	 * filter pass builds its own list, which replaces this one when it is published.
	 */
	public static ArrayList<GasCom> newvalues;
	private ArrayFilter mFilter;
	/**
	 * Copy of mList made once, on the first filter pass; every later pass filters this copy.
	 */
	private ArrayList<GasCom> mFilteredData;

	public SearchCompanyAutoAdapter(List<GasCom> list, Context context) {
		mList = list;
		this.context = context;
		newvalues = new ArrayList<GasCom>();
		newvalues.addAll(list);
	}

	@Override
	public int getCount() {
		// Checks for null because a published filter result replaces mList.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the current, possibly filtered, list, so it can change after
		// each filter pass.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder;

		// Reuses a recycled row and its cached ViewHolder when one is offered, and inflates a new
		// row only otherwise.
		if (convertView == null) {
			view = View.inflate(context, R.layout.login_auto_company, null);
			viewHolder = new ViewHolder();
			viewHolder.companyName = (TextView) view.findViewById(R.id.tv_auto);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		GasCom gasCom = mList.get(position);

		viewHolder.companyName.setText(gasCom.getComName());
		return view;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();

		}
		return mFilter;
	}

	class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			if (mFilteredData == null) {
				mFilteredData = new ArrayList<GasCom>(mList);
			}
			// A null or empty constraint returns the whole snapshot.
			if (constraint == null || constraint.length() == 0) {
				ArrayList<GasCom> list = mFilteredData;
				results.values = list;
				results.count = list.size();
				ArrayList<GasCom> newvalues = new ArrayList<GasCom>();
				newvalues.addAll(mFilteredData);
			} else {
				// Both sides are lowercased and matched as a substring anywhere in the name, so
				// typing "AB" matches a name "xabc".
				String constraintString = constraint.toString().toLowerCase();
				ArrayList<GasCom> filteredValues = mFilteredData;

				int count = filteredValues.size();
				ArrayList<GasCom> newvalues = new ArrayList<GasCom>();
				for (int i = 0; i < count; i++) {
					GasCom resultData = filteredValues.get(i);
					// case-insensitive match on the company name
					if (resultData != null && (resultData.getComName().toLowerCase().indexOf(constraintString) != -1)) {
						newvalues.add(resultData);
					}
					results.values = newvalues;
					results.count = newvalues.size();
				}

			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mList = (List<GasCom>) results.values;
			newvalues = (ArrayList<GasCom>) results.values;
			// When there are matches the list redraws; when there are none the data is marked
			// invalid.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

	class ViewHolder {
		public TextView companyName;
	}

}
