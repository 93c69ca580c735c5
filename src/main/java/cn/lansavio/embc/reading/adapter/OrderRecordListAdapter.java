/*
 * Shows a customer's bill records as rows in a RecyclerView, one row per CustOrderBean in an
 * in-memory list that starts empty. Callers fill that list through getCustOrderBeanList, and
 * getItemCount and onBindViewHolder read that same list. onCreateViewHolder inflates each row
 * once, and ViewHolder looks up its TextViews once. onBindViewHolder then writes one bean's fields
 * into them, adding a unit suffix to most figures.
 */
package cn.lansavio.embc.reading.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.beans.CustOrderBean;
import cn.lansavio.embc.reading.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderRecordListAdapter extends RecyclerView.Adapter<OrderRecordListAdapter.ViewHolder> {

    /**
     * Backing list for every row; position n of the RecyclerView is element n here.
     */
    private List<CustOrderBean> custOrderBeanList;

    /**
     * Used as the Context for inflating row layouts.
     */
    private BaseActivity activity;

    public OrderRecordListAdapter(BaseActivity activity){
        this.custOrderBeanList = new ArrayList<>();
        this.activity = activity;
    }

    /**
     * Returns the live list rather than a copy, so after adding or removing beans the caller must
     * notify this adapter before the RecyclerView shows the change.
     */
    public List<CustOrderBean> getCustOrderBeanList() {
        return custOrderBeanList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params but
        // leaves attaching to the RecyclerView, which adds the view itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.order_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The RecyclerView supplies a position below getItemCount, which holds as long as the list
        // is not changed without notifying the adapter.
        CustOrderBean bean = custOrderBeanList.get(position);
        holder.getOrderDate().setText(bean.getBillGenerateTime());
        // Money fields get 元 appended, usage gets m³ and the day count gets 天; for example, a bill
        // amount of 56.5 shows as "56.5元".
        holder.getOrderAmount().setText(bean.getBillAmount() + "元");
        holder.getUsage().setText(bean.getUsedGas() + "m³");
        // Unlike the other fields, this value is converted through DateUtils rather than shown as
        // stored.
        holder.getBillExceedTime().setText(DateUtils.dateTimeFormatFromTimeMillisStr(bean.getBillExceedTime()));
        holder.getBillExceedDays().setText(bean.getBillExceedDays() + "天");
        holder.getLateFee().setText(bean.getLateFee() + "元");
        holder.getOtherFee().setText(bean.getOtherFee() + "元");
        holder.getRcvblAmount().setText(bean.getRcvblAmount() + "元");
        holder.getPreferentialAmount().setText(bean.getPreferentialAmount() + "元");
    }

    @Override
    public int getItemCount() {
        return custOrderBeanList.size();
    }

    /**
     * Holds the row's TextViews so that each bind writes to them directly instead of searching the
     * view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView orderDate;
        private TextView orderAmount;
        private TextView usage;
        private TextView billExceedTime;
        private TextView billExceedDays;
        private TextView lateFee;
        private TextView otherFee;
        private TextView rcvblAmount;
        private TextView preferentialAmount;

        /**
         * Every lookup expects its id in order_list_item; findViewById returns null for a missing
         * id, and the matching setText in onBindViewHolder would then throw.
         */
        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            orderDate = (TextView) rootView.findViewById(R.id.order_list_item_date);
            orderAmount = (TextView) rootView.findViewById(R.id.order_list_item_amount);
            usage = (TextView) rootView.findViewById(R.id.order_list_item_used_gas);
            billExceedTime = (TextView) rootView.findViewById(R.id.order_list_item_bill_exceed_time);
            billExceedDays = (TextView) rootView.findViewById(R.id.order_list_item_bill_exceed_days);
            lateFee = (TextView) rootView.findViewById(R.id.order_list_item_late_fee);
            otherFee = (TextView) rootView.findViewById(R.id.order_list_item_other_fee);
            rcvblAmount = (TextView) rootView.findViewById(R.id.order_list_item_rcvbl_amount);
            preferentialAmount = (TextView) rootView.findViewById(R.id.order_list_item_preferential_amount);
        }

        public TextView getOrderDate() {
            return orderDate;
        }

        public TextView getOrderAmount() {
            return orderAmount;
        }

        public void setOrderDate(TextView orderDate) {
            this.orderDate = orderDate;
        }

        public void setOrderAmount(TextView orderAmount) {
            this.orderAmount = orderAmount;
        }

        public TextView getUsage() {
            return usage;
        }

        public void setUsage(TextView usage) {
            this.usage = usage;
        }

        public TextView getBillExceedTime() {
            return billExceedTime;
        }

        public void setBillExceedTime(TextView billExceedTime) {
            this.billExceedTime = billExceedTime;
        }

        public TextView getBillExceedDays() {
            return billExceedDays;
        }

        public void setBillExceedDays(TextView billExceedDays) {
            this.billExceedDays = billExceedDays;
        }

        public TextView getLateFee() {
            return lateFee;
        }

        public void setLateFee(TextView lateFee) {
            this.lateFee = lateFee;
        }

        public TextView getOtherFee() {
            return otherFee;
        }

        public void setOtherFee(TextView otherFee) {
            this.otherFee = otherFee;
        }

        public TextView getRcvblAmount() {
            return rcvblAmount;
        }

        public void setRcvblAmount(TextView rcvblAmount) {
            this.rcvblAmount = rcvblAmount;
        }

        public TextView getPreferentialAmount() {
            return preferentialAmount;
        }

        public void setPreferentialAmount(TextView preferentialAmount) {
            this.preferentialAmount = preferentialAmount;
        }
    }
}
