/*
 * Drives a verification-code button through a countdown: each tick disables it, grays it and shows
 * the seconds left; when the timer finishes it is re-enabled.
 */
package cn.lansavio.embc.reading.utils;

import android.os.CountDownTimer;
import android.widget.Button;

import cn.lansavio.embc.reading.R;

public class TimeCount extends CountDownTimer {
	private Button button;
	private float textSize;
	
	
	public TimeCount(long millisInFuture, long countDownInterval,Button button) {
		super(millisInFuture, countDownInterval);
		this.button=button;
		textSize=button.getTextSize();
	}



	@Override
	public  void onFinish() {// 计时完毕
		button.setText("获取验证码");
		button.setClickable (true);
		button.setBackgroundResource(R.drawable.button_blue_round_corner);
		
	}

	@Override
	public  void onTick(long millisUntilFinished) {// 计时过程
		button.setClickable (false);//防止重复点击
		// Integer division truncates, so 59500 ms remaining shows as 59 seconds.
		button.setText("重新获取("+millisUntilFinished/1000+"秒)");
		button.setBackgroundResource(R.drawable.button_gray_round_corner);
		
	}

}
