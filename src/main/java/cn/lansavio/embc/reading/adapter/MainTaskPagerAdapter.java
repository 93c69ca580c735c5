/*
 * Builds one ViewPager page per Task on the main screen, each showing a donut progress, the task
 * name and a counts line. instantiateItem inflates a page, adds it to the container and returns
 * the view itself as the page key. isViewFromObject compares that key by identity, and destroyItem
 * removes the same view. Tapping a page for a task not yet downloaded opens MainActivity's
 * download dialog; other pages open one of two reading screens chosen by a user preference. The
 * task list is held by reference, so changes the caller makes to it appear on the next rebuild.
 */
package cn.lansavio.embc.reading.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.MainActivity;
import cn.lansavio.embc.reading.activity.read.MetersListActivity;
import cn.lansavio.embc.reading.activity.read.PointListActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.Task;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.network.Network;
import cn.lansavio.embc.reading.utils.Constants;

import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.ArrayList;

public class MainTaskPagerAdapter extends PagerAdapter {

    private ArrayList<Task> tasks;
    private MainActivity activity;
    private APP app;
    private User user;
    private Network network;

    public MainTaskPagerAdapter(ArrayList<Task> tasks, MainActivity activity) {
        this.tasks = tasks;
        this.activity = activity;
        this.app = (APP) activity.getApplication();
        // The user and network are taken from the application once, when the adapter is built.
        this.user = app.getCurrentUser();
        this.network = app.getNetwork();
    }

    //任务的数量
    @Override
    public int getCount() {
        return tasks.size();
    }

    //视图是否一样
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    //视图移动之后删除
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes notifyDataSetChanged destroy and
        // re-create all pages, so updated task counts are redrawn.
        return POSITION_NONE;
    }

    //滑动到不需要显示的组时 删除组
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    //初始化界面
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Task task = tasks.get(position);
        //下载状态
        final int downloadStatus = task.getDownloadStatus();
        final int totalNum = task.getTotalNum();
        final int readNum = task.getReadNum();
        final int uploadNum = task.getUploadNum();
        final String taskIdStr = task.getTaskId();
        final String taskNameStr = task.getTaskName();

        // Inflated without a parent; the view gets its layout params when addView attaches it to
        // the container.
        LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(
                R.layout.main_task_progress, null, false);
        DonutProgress progress = view.findViewById(R.id.main_task_progress);
        TextView progressText = view.findViewById(R.id.main_task_progress_text);
        TextView taskFinish = view.findViewById(R.id.main_task_task_finish);
        TextView taskName = view.findViewById(R.id.main_task_task_name);
        taskName.setText(taskNameStr);
        if (downloadStatus == Constants.TASK_NOT_DOWNLOAD) {
            progressText.setText(activity.getString(R.string.activity_main_viewpager_not_download));
            view.setOnClickListener(new View.OnClickListener() {//下载
                @Override
                public void onClick(View v) {
                    activity.showDownloadDialog(taskIdStr, taskNameStr);
                }
            });
            // INVISIBLE rather than GONE keeps the space of the counts line, so the page layout
            // does not shift.
            taskFinish.setVisibility(View.INVISIBLE);
        } else {
            // The percentage is an integer and truncated: 7 read of 9 gives 700 / 9 = 77. A task
            // with no meters shows as full, which also avoids dividing by zero.
            if (totalNum > 0) {
                progress.setProgress(100 * readNum / totalNum);
            } else {
                progress.setProgress(100);
            }
            taskFinish.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {//抄表
                @Override
                public void onClick(View v) {
                    // The preference is read at tap time: true opens MetersListActivity and false
                    // opens PointListActivity, each with the task id and name as extras.
                    if (app.getPreferenceUtils().getReadOldOrNew()) {
                        Intent intent = new Intent(activity, MetersListActivity.class);
                        intent.putExtra(Constants.EXTRA_TASK_ID, taskIdStr);
                        intent.putExtra(Constants.EXTRA_TASK_NAME, taskNameStr);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, PointListActivity.class);
                        intent.putExtra(Constants.EXTRA_TASK_ID, taskIdStr);
                        intent.putExtra(Constants.EXTRA_TASK_NAME, taskNameStr);
                        activity.startActivity(intent);
                    }
                }
            });
            taskFinish.setText(
                    activity.getString(R.string.activity_main_viewpager_read_all_upload, readNum, totalNum, uploadNum));
        }
        // The page has to be added here; destroyItem later removes this same view object.
        container.addView(view);
        return view;
    }


}
