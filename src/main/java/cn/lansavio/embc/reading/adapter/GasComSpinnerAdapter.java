package cn.lansavio.embc.reading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lansavio.embc.reading.beans.GasCom;

import java.util.ArrayList;

/**
 * Company names for the login spinner. The list is the caller's own, refilled in place before
 * notifyDataSetChanged.
 */
public class GasComSpinnerAdapter extends BaseAdapter {

    private ArrayList<GasCom> gasComs;
    private Context context;

    public GasComSpinnerAdapter(ArrayList<GasCom> gasComs, Context context) {
        this.gasComs = gasComs;
        this.context = context;
    }

    @Override
    public int getCount() {
        return gasComs.size();
    }

    @Override
    public Object getItem(int position) {
        return gasComs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) View.inflate(context, android.R.layout.simple_spinner_dropdown_item, null);
        }
        view.setText(gasComs.get(position).getComName());
        return view;
    }
}
