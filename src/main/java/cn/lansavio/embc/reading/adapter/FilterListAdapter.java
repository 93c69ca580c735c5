/*
 * Binds a list of filter items to RecyclerView rows, each titled with its name and its upload,
 * read and total counts. At most one row is marked as selected: it gets an outlined background and
 * a close icon, and tapping that icon clears the mark for every row. Row taps are passed, with the
 * row position, to an optional listener. The adapter does not change the selection on a tap.
 */
package cn.lansavio.embc.reading.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.beans.FilterItem;

import java.util.ArrayList;

public class FilterListAdapter extends RecyclerView.Adapter<FilterViewHolder> implements View.OnClickListener{
    private BaseActivity baseActivity;
    /**
     * Backing data, handed out live by getFilterItemArrayList; callers fill it and must notify the
     * adapter themselves.
     */
    private ArrayList<FilterItem> filterItemArrayList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * -1 means no row is selected, since row positions start at 0.
     */
    private int selectedItemPosition = -1;

    public FilterListAdapter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public ArrayList<FilterItem> getFilterItemArrayList() {
        return filterItemArrayList;
    }

    /**
     * Only stores the value; the caller must notify the adapter before the highlight moves.
     */
    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.filter_list_item,parent, false);
        FilterViewHolder viewHolder = new FilterViewHolder(view);
        // One adapter instance handles clicks for every row and tells the rows apart by the tag
        // set in onBindViewHolder.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        FilterItem filterItem = filterItemArrayList.get(position);
        // The position is stored as the row's tag on every bind, so a recycled view reports its
        // current row when clicked.
        holder.getItemView().setTag(position);
        if (selectedItemPosition == position) {
            // 改变背景
            holder.getFilterItemLayout().setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.edit_strok_white_background));
            holder.getCloseIcon().setVisibility(View.VISIBLE);
        } else {
            holder.getFilterItemLayout().setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.colorWhite));
            holder.getCloseIcon().setVisibility(View.GONE);
        }
        // For example, a name A with 3 uploaded, 5 read and 10 total shows A(3/5/10).
        holder.getFilterItemTitle().setText(
                filterItem.getName() +
                        "(" + filterItem.getUploadNum() + "/" +
                        filterItem.getReadNum() + "/" +
                        filterItem.getTotalNum() + ")"
        );
        holder.getCloseIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the selection can change any row, so the whole list is redrawn.
                selectedItemPosition = -1;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return filterItemArrayList.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is set in onBindViewHolder before the row can be tapped; clicks are dropped
            // when no listener is set.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    /**
     * 定义接口
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
