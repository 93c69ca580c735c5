/*
 * Base dialog bound to a BaseActivity that drops the title bar and, each time a layout id is set
 * as content, resizes its window to 85% of the screen width with height wrapping the content.
 */
package cn.lansavio.embc.reading.activity.base;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;

import cn.lansavio.embc.reading.application.APP;

public class BaseDialog extends Dialog {

    protected BaseActivity context;
    protected APP app;

    public BaseDialog(BaseActivity context) {
        super(context);
        this.context = context;
        this.app = (APP) context.getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting the window feature must come before content is set, so it runs here ahead of
        // subclass setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        setDefaultSize();
    }

    protected void setDefaultSize() {
        //获取尺寸
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y; //获得宽度和高度尺寸

        //设置宽度为屏幕的85%
        getWindow().setLayout((int) (width * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
