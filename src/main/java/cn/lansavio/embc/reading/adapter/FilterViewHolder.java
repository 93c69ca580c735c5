/*
 * Holds one filter row's view and its four child views, looked up once by id when the holder is
 * created so that binding does not search the layout again. The adapter reads them through the
 * getters. The setters only replace these stored references and do not touch the layout.
 */
package cn.lansavio.embc.reading.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;

import com.github.lzyzsd.circleprogress.CircleProgress;

public class FilterViewHolder extends RecyclerView.ViewHolder{
    /**
     * Kept so the adapter can tag the row through getItemView.
     */
    private View itemView;
    private LinearLayout filterItemLayout;
    private CircleProgress filterItemProgress;
    private TextView filterItemTitle;
    private ImageView closeIcon;


    /**
     * Each lookup searches the row view passed in; if the inflated layout lacks one of the ids,
     * the matching field stays null.
     */
    public FilterViewHolder(View itemView)
    {
        super(itemView);
        this.itemView = itemView;
        filterItemLayout = (LinearLayout) itemView.findViewById(R.id.filter_list_item_layout);
        filterItemProgress = (CircleProgress) itemView.findViewById(R.id.filter_list_item_progress);
        filterItemTitle = (TextView)itemView.findViewById(R.id.filter_list_item_title);
        closeIcon = (ImageView) itemView.findViewById(R.id.filter_list_item_close);
    }

    public View getItemView() {
        return itemView;
    }

    public LinearLayout getFilterItemLayout() {
        return filterItemLayout;
    }

    public void setFilterItemLayout(LinearLayout filterItemLayout) {
        this.filterItemLayout = filterItemLayout;
    }

    public CircleProgress getFilterItemProgress() {
        return filterItemProgress;
    }

    public void setFilterItemProgress(CircleProgress filterItemProgress) {
        this.filterItemProgress = filterItemProgress;
    }

    public TextView getFilterItemTitle() {
        return filterItemTitle;
    }

    public void setFilterItemTitle(TextView filterItemTitle) {
        this.filterItemTitle = filterItemTitle;
    }

    public ImageView getCloseIcon() {
        return closeIcon;
    }

    public void setCloseIcon(ImageView closeIcon) {
        this.closeIcon = closeIcon;
    }
}
