package cn.lansavio.embc.reading.activity.dialog;

import android.widget.PopupWindow;

/**
 * Base of the app's popup windows; each subclass sets its own content, size and focus.
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow() {
        super();
    }
}
