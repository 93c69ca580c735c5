/*
 * Presents a database cursor's rows in a sorted order without copying the cursor. Each row is read
 * into a MeterDataBean in the shared APP.mSearchMeterList, and that list is sorted by meter code
 * or by last read time. Every move is then mapped back to the row's original index. The
 * constructor reads and then sorts; after that, all moves go through moveToPosition, which tracks
 * mPos and moves the wrapped cursor to the mapped row. Because the list is static, building
 * another instance clears and refills the entries this one maps through.
 */
package cn.lansavio.embc.reading.utils;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.MeterDataBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * SORT_ALL, or any other value besides 1 and 2, leaves the list in cursor order and makes list
 * positions equal cursor positions.
 */
public class SortCursor extends CursorWrapper {

	public static final int SORT_ALL = 0;
	public static final int SORT_BY_METER_CODE = 1;
	public static final int SORT_BY_LAST_READING = 2;
	private static final String LOGTAG = "SortCursor";

	/**
	 * Kept separately so that reads in initSortList and the remapped moves act directly on the
	 * wrapped cursor rather than going through this class's overrides.
	 */
	private Cursor mCursor;

	private int mSortType;
	/**
	 * List position of this wrapper: -1 before the first entry and the list size after the last
	 * one, set only by moveToPosition.
	 */
	private int mPos;

	/**
	 * 
	 * @param cursor
	 *            传进来的数据游标
	 * @param sortType
	 *            排序类型 0 1 2
	 */
	public SortCursor(Cursor cursor, int sortType) {
		// The wrapped cursor must be stored before initSortList runs, since that method reads
		// every row from mCursor.
		super(cursor);
		mSortType = sortType;
		mPos = -1;
		mCursor = cursor;

		// 从游标读取数据到列表
		initSortList();
		// 对列表排序
		executeSortList();
	}

	/**
	 * 从游标读取数据，填充搜索列表
	 */
	public void initSortList() {
		Log.i(LOGTAG, "56 SortCursor initSortList");
		// The list is cleared first so that rows from an earlier cursor cannot mix with this one's
		// and break the order-to-row mapping.
		APP.mSearchMeterList.clear();
		// The loop leaves the wrapped cursor past its last row; mPos stays -1, so a caller must
		// move before reading.
		if (mCursor != null && mCursor.moveToFirst()) {
			Log.i(LOGTAG, mCursor.getCount() + "");
			int i = 0;
			do {
				i++;

				MeterDataBean bean = new MeterDataBean();
				// meter_code is the one column that must exist: getColumnIndexOrThrow throws
				// IllegalArgumentException if it is missing.
				bean.setMeterCode(mCursor.getString(mCursor
						.getColumnIndexOrThrow("meter_code")));
				bean.setCumulateGasStr(mCursor.getString(mCursor
						.getColumnIndex("cumulate_gas")));

				bean.setCurReadingStr(mCursor.getString(mCursor
						.getColumnIndex("current_reading")));

				bean.setCustAddrDetail(mCursor.getString(mCursor
						.getColumnIndex("meter_address")));

				bean.setLastReadingStr(mCursor.getString(mCursor
						.getColumnIndex("last_reading")));

				bean.setLastReadTime(mCursor.getString(mCursor
						.getColumnIndex("last_read_time")));

				bean.setMeterProtocol(mCursor.getString(mCursor
						.getColumnIndex("meter_protocol")));

				bean.setPublicCode(mCursor.getString(mCursor
						.getColumnIndex("public_code")));

				bean.setReadState(mCursor.getInt(mCursor
						.getColumnIndex("read_state")));

				bean.setReadType(mCursor.getString(mCursor
						.getColumnIndex("read_type")));

				bean.setRemainGasStr(mCursor.getString(mCursor
						.getColumnIndex("remain_gas")));

				bean.setUploadState(mCursor.getInt(mCursor
						.getColumnIndex("upload_state")));

				bean.setUserCode(mCursor.getString(mCursor
						.getColumnIndex("user_code")));

				bean.setUserName(mCursor.getString(mCursor
						.getColumnIndex("user_name")));

				bean.setUserUsageTag(mCursor.getString(mCursor
						.getColumnIndex("user_usage_tag")));

				bean.setHasPaid(mCursor.getInt(mCursor
						.getColumnIndex("has_paid")));

				bean.setRecordId(mCursor.getString(mCursor
						.getColumnIndex("record_id")));

				bean.setPointId(mCursor.getString(mCursor
						.getColumnIndex("point_id")));

				bean.setTaskId(mCursor.getString(mCursor
						.getColumnIndex("task_id")));

				bean.setNewMsgFlag(mCursor.getString(mCursor
						.getColumnIndex("new_msg_flag")));

				bean.setPointName(mCursor.getString(mCursor
						.getColumnIndex("point_name")));

				bean.setPicPath(mCursor.getString(mCursor
						.getColumnIndex("pic_path")));

				bean.setPicPath2(mCursor.getString(mCursor
						.getColumnIndex("pic_path2")));

				bean.setPicPath3(mCursor.getString(mCursor
						.getColumnIndex("pic_path3")));

				bean.setPicPath4(mCursor.getString(mCursor
						.getColumnIndex("pic_path4")));

				bean.setWorkRemark(mCursor.getString(mCursor
						.getColumnIndex("work_remark")));

				bean.setFlowReading(mCursor.getString(mCursor
						.getColumnIndex("flow_reading")));

				bean.setUserMobile(mCursor.getString(mCursor
						.getColumnIndex("user_mobile")));

				bean.setContactMobile(mCursor.getString(mCursor
						.getColumnIndex("contact_mobile")));

				bean.setNewContactMobile(mCursor.getString(mCursor
						.getColumnIndex("new_contact_mobile")));

				bean.setNewUserMobile(mCursor.getString(mCursor
						.getColumnIndex("new_user_mobile")));

				bean.setUnReadType(mCursor.getString(mCursor
						.getColumnIndex("unread_type")));

				bean.setGuessReading(mCursor.getString(mCursor
						.getColumnIndex("guess_reading")));

				bean.setCumulateBuyGas(mCursor.getString(mCursor
						.getColumnIndex("cumulate_buy_gas")));

				bean.setLastBuyGas(mCursor.getString(mCursor
						.getColumnIndex("last_buy_gas_date")));

				bean.setMeterId(mCursor.getString(mCursor
						.getColumnIndex("meter_id")));

				// The current record time is read as a long, unlike most other columns, which are
				// read as strings.
				bean.setCurRecTime(mCursor.getLong(mCursor
						.getColumnIndex("current_rec_time")));

				bean.setCustId(mCursor.getString(mCursor
						.getColumnIndex("cust_id")));

				bean.setControllerReading(mCursor.getString(mCursor
						.getColumnIndex("controller_reading")));

				bean.setBalanceStr(mCursor.getString(mCursor
						.getColumnIndex("balance")));

				bean.setOrdersStr(mCursor.getString(mCursor
						.getColumnIndex("orders")));

				bean.setMeterRemark(mCursor.getString(mCursor
						.getColumnIndex("meter_remark")));

				bean.setIcMeterType(mCursor.getString(mCursor
						.getColumnIndex("ic_meter_type")));

				bean.setGasCustType(mCursor.getString(mCursor
						.getColumnIndex("gas_cust_type")));

				bean.setGasPropType(mCursor.getString(mCursor
						.getColumnIndex("gas_prop_type")));

				bean.setLastWorkRemark(mCursor.getString(mCursor
						.getColumnIndex("last_work_remark")));

				bean.setInstallDate(mCursor.getString(mCursor
						.getColumnIndex("install_data")));

				bean.setStartFireDate(mCursor.getString(mCursor
						.getColumnIndex("start_fire_time")));

				bean.setChangeDate(mCursor.getString(mCursor
						.getColumnIndex("change_data")));

				bean.setCustLabelStr(mCursor.getString(mCursor
						.getColumnIndex("custLabel")));

				bean.setLastScStateStr(mCursor.getString(mCursor
						.getColumnIndex("last_sc_state")));

				bean.setLastScTimeStr(mCursor.getString(mCursor
						.getColumnIndex("last_sc_time")));

				bean.setExistScTask(mCursor.getString(mCursor
						.getColumnIndex("exist_sc_task")));

				bean.setScTaskId(mCursor.getString(mCursor
						.getColumnIndex("sc_task_id")));

				bean.setLastPaymentMethod(mCursor.getString(mCursor
						.getColumnIndex("last_payment_method")));

				bean.setLongtimeNotUseGas(mCursor.getString(mCursor
						.getColumnIndex("longtime_not_use_gas")));

				bean.setRegionCode(mCursor.getString(mCursor
						.getColumnIndex("regionCode")));

				bean.setRegionName(mCursor.getString(mCursor
						.getColumnIndex("community")));

				// 记录从1开始的原始顺序
				bean.setOrder(i);

				// The order set just above is the only link back to the cursor row, so it must
				// survive sorting unchanged.
				APP.mSearchMeterList.add(bean);

			} while (mCursor.moveToNext());
		} else {
			// An empty or null cursor leaves the list empty, which makes every later
			// moveToPosition fall into its out-of-range branch.
			Log.i("TAG", "mCursor == null || !mCursor.moveToFirst()");
		}

	}

	/**
	 * 执行排序
	 */
	protected void executeSortList() {
		// 如果只有一条数据 不需要排序

		if (APP.mSearchMeterList == null || APP.mSearchMeterList.size() <= 1) {
			// Zero or one entries are already in order, so each entry's order already matches its
			// index.
			return;
		}

		if (mSortType == SORT_BY_METER_CODE) {
			List<MeterDataBean> num_list = new ArrayList<MeterDataBean>();
			List<MeterDataBean> char_list = new ArrayList<MeterDataBean>();

			for (int i = 0; i < APP.mSearchMeterList.size(); i++) {

				Log.i(LOGTAG, "i=" + i);
				Log.i(LOGTAG,
						"DOWAApp.mRosterInfoList.get(i)="
								+ APP.mSearchMeterList.get(i));
				Log.i(LOGTAG,
						"DOWAApp.mRosterInfoList.get(i).getMeterCode()="
								+ APP.mSearchMeterList.get(i).getMeterCode());

				// Codes are split by Utils.isNumeric so that only the numeric group is sorted; the
				// non-numeric group keeps its cursor order.
				if (!Utils.isNumeric(APP.mSearchMeterList.get(i).getMeterCode())) {
					char_list.add(APP.mSearchMeterList.get(i));
				} else {
					num_list.add(APP.mSearchMeterList.get(i));
				}
			}

			// 排序 num_list
			ComparatorEx comp = new ComparatorEx();
			// Collections.sort is stable, so codes that compare equal keep their cursor order.
			Collections.sort(num_list, comp);

			Log.i(LOGTAG, "排序后的 列表 DOWAApp.mRosterInfoList.size()="
					+ num_list.size());

			for (int i = 0; i < num_list.size(); i++) {

				Log.i(LOGTAG,
						"DOWAApp.mRosterInfoList.get(i).getMeterCode()="
								+ num_list.get(i).getMeterCode());
			}

			// 数字表号在前，非数字表号在后
			APP.mSearchMeterList.clear();
			// Numeric codes come first, in ascending value, and non-numeric codes follow in cursor
			// order.
			APP.mSearchMeterList.addAll(num_list);

			APP.mSearchMeterList.addAll(char_list);

			Log.i("TAG", "排序后的size1- " + APP.mSearchMeterList.size());

		} else if (mSortType == SORT_BY_LAST_READING) {
			// 使用ComparatorEx进行排序
			ComparatorEx comp = new ComparatorEx();
			// Last read times are compared as strings, so the order is chronological only when all
			// times share one fixed-width format. A meter never read (null time) comes first.
			Collections.sort(APP.mSearchMeterList, comp);

			Log.i(LOGTAG, "上次抄表时间排序的 列表 DOWAApp.mRosterInfoList.size()="
					+ APP.mSearchMeterList.size());

			for (int i = 0; i < APP.mSearchMeterList.size(); i++) {

				Log.i(LOGTAG,
						"DOWAApp.mRosterInfoList.get(i).getMeterCode()="
								+ APP.mSearchMeterList.get(i).getMeterCode());
			}
			
			Log.i("TAG", "排序后的size2- " + APP.mSearchMeterList.size());

		}
	}

	/**
	 * 按排序类型比较两条表具数据
	 */
	public class ComparatorEx implements Comparator {

		@Override
		public int compare(Object object1, Object object2) {
			MeterDataBean entry1 = (MeterDataBean) object1;
			MeterDataBean entry2 = (MeterDataBean) object2;

			// The comparison is chosen by the outer instance's mSortType, so the comparator works
			// only while it is attached to this cursor.
			switch (mSortType) {
			case SORT_BY_METER_CODE:
				return compareMeterCode(entry1, entry2);
			case SORT_BY_LAST_READING:
				return compareLastReading(entry1, entry2);

			default:
				// Returning 0 treats all entries as equal, so the stable sort leaves the list
				// unchanged.
				return 0;
			}
		}

		protected int compareLastReading(MeterDataBean entry1,
				MeterDataBean entry2) {
			
			// A null time becomes "", which is never greater than any string, so entries with no
			// time sort first.
			String lastReadTime1 = entry1.getLastReadTime() == null ? "" : entry1.getLastReadTime();
			String lastReadTime2 = entry2.getLastReadTime() == null ? "" : entry2.getLastReadTime();
			
			Log.i("TAG", "compareLastReading-" + entry1.getLastReadTime() +"/"+ entry2.getLastReadTime());
			
			return lastReadTime1.compareTo(lastReadTime2);
		}

		protected int compareMeterCode(MeterDataBean entry1, MeterDataBean entry2) {
			String num1 = entry1.getMeterCode();
			String num2 = entry2.getMeterCode();
			//升序
			long n1 = 0; long n2 = 0;
			// Both codes are parsed in one try block: if num1 fails, n2 is never parsed, and both
			// stay 0.
			try{
				n1 = Long.parseLong(num1);
				n2 = Long.parseLong(num2);
			}catch(NumberFormatException e){//解析失败时未解析的值按0比较
				e.printStackTrace();
				Log.i("TAG", "e-" + e.getMessage());
			}
			// The codes are compared by numeric value, not as text: "9" against "12" gives 9 < 12,
			// so "9" sorts first, whereas a string comparison would put "12" first.
			return Long.valueOf(n1).compareTo(Long.valueOf(n2));
		}
	}

	/**
	 * 调用该方法返回数据库中根据标签查询后的搜索列表
	 * 
	 * @return
	 */
	public List<MeterDataBean> getSearchMeterList() {
		// This returns the shared static list itself, so later changes made through it, or by
		// another SortCursor, are visible to this cursor's mapping.
		return APP.mSearchMeterList;
	}

	/**
	 * 这个方法获取指定position数据在游标中的实际position
	 * 
	 * @param position
	 * @return
	 */
	protected int getRelativePos(int position) {
		// 所有需要操作游标的方法都需要先获取真实的position

		// 我们从SQL语句中获取的实际数据没有经过排序
		// 列表中每条数据记录着它在游标中的原始顺序

		// 先初始化为参数的position
		int relativePos = position;
		// 如果我们设置了排序
		if (mSortType == SORT_BY_METER_CODE || mSortType == SORT_BY_LAST_READING) {
			// 原始顺序从1开始，游标位置从0开始
			relativePos = APP.mSearchMeterList.get(position).getOrder() - 1;
		}

		// For example, with a sort set, position 0 holding order 3 returns 2; unsorted, position 0
		// returns 0.
		return relativePos;
	}

	/**
	 * Every move override delegates here, so this is the only place where mPos and the wrapped
	 * cursor's row are kept in step.
	 */
	@Override
	public boolean moveToPosition(int position) {
		// 验证新位置的合法性

		if (position >= 0 && position < APP.mSearchMeterList.size()) {
			// 赋值新的位置
			mPos = position;

			// With a sort, order minus 1 is the wrapped row. For example, list entry 0
			// with order 3 reads cursor row 2.
			int oldPos = getRelativePos(position);
			// oldPos就是真实数据在游标中的位置
			// 将原始的游标移动到这个位置
			return mCursor.moveToPosition(oldPos);
		} else {
			// 位置不合法时，mPos停在列表头部之前或尾部之后
			if (position < 0) {
				mPos = -1;
			}
			// Clamping mPos keeps moveToNext and moveToPrevious able to step back into range from
			// just outside it.
			if (position >= APP.mSearchMeterList.size()) {
				mPos = APP.mSearchMeterList.size();
			}
			// An out-of-range position is passed through unmapped, so the wrapped cursor also ends
			// up before the first or after the last row and returns false.
			return mCursor.moveToPosition(position);
		}
	}

	@Override
	// 下面的方法都是相同的处理，只是指定了参数position
	public boolean moveToFirst() {
		Log.v(LOGTAG, "ThreadMsgSortCursor---------->moveToFirst------");
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		Log.v(LOGTAG, "ThreadMsgSortCursor---------->moveToLast------");
		// getCount is inherited from the wrapped cursor; it equals the list size because each
		// cursor row was added to the list once.
		return moveToPosition(getCount() - 1);
	}

	@Override
	public boolean moveToNext() {
		Log.v(LOGTAG, "ThreadMsgSortCursor---------->moveToNext------mPos="+mPos);
		// Moves are relative to mPos, the sorted list position, and never to the wrapped cursor's
		// own position.
		return moveToPosition(mPos + 1);
	}

	@Override
	public boolean moveToPrevious() {
		Log.v(LOGTAG, "ThreadMsgSortCursor---------->moveToPrevious------");
		return moveToPosition(mPos - 1);
	}

	@Override
	public boolean move(int offset) {
		Log.v(LOGTAG, "ThreadMsgSortCursor---------->move------");
		return moveToPosition(mPos + offset);
	}

	@Override
	public int getPosition() {
		// This reports the sorted position, which differs from the wrapped cursor's position
		// whenever a sort has reordered the rows.
		return mPos;
	}


	/**
	 * Only the wrapped cursor is closed here; APP.mSearchMeterList keeps its entries until the
	 * next SortCursor is built.
	 */
	public void closeWrapped(){
		Log.v(LOGTAG, "ThreadMsgSortCursor---------->close------");
		mCursor.close();
	}
}
