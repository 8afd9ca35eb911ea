/*
 * Keeps one overlay view floating above other apps through the system WindowManager, using a
 * single set of layout parameters that the constructor builds once and later calls edit in place.
 * Callers place the view with refreshView, which adds it on the first call and updates its layout
 * on later ones, and take it off with removeView. The viewAdded flag decides which WindowManager
 * call each of these makes.
 */
package com.melroria.dao;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 悬浮窗口数据层，无业务逻辑
 */
public class FloatWindowDao {
	/** 当前实例的上下文 */
	private Context context;

	/** 窗口管理器 */
	private WindowManager mWm = null;

	/** 窗口当前的参数 */
	private WindowManager.LayoutParams mParams = null;

	/** 视图是否已添加到窗口 */
	private boolean viewAdded = false;
	
	private static final String TAG = "FloatWindow";

	public FloatWindowDao(Context context) {
		
		//浮动窗口按钮  
        //WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE: 窗口不能获取输入焦点,即按键不会连接到浮动窗口  
        //WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL: 窗口外的触摸事件传给后面的窗口
		this.context=context;
		mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// 设置好位置显示的角度，和尺寸
		mParams = new WindowManager.LayoutParams();
		mParams.type = WindowManager.LayoutParams.TYPE_PHONE;// 窗口置顶
		mParams.format = PixelFormat.RGBA_8888;
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;// 可以不被捕捉，响应事件穿透
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height= WindowManager.LayoutParams.WRAP_CONTENT;

		mParams.setTitle(TAG);
		// With a top-left origin, x and y are pixel offsets from the screen's top-left corner.
		mParams.gravity = Gravity.LEFT | Gravity.TOP;// 设置显示的起点
	}
//分辨率信息
	public int getScreenHeight(){
		return mWm.getDefaultDisplay().getHeight();
	}
//位置信息
	public int getPosX() {
		return mParams.x;
	}

	public int getPosY() {
		return mParams.y;
	}
//更新view
	public void refreshView(View view) {
		refresh(view);
	}

	public void refreshView(int x,int y,View view)
	{
		mParams.x = x;
		mParams.y = y;
		refresh(view);	
	}

	private void refresh(View view) {
		// One flag covers the single view, so the same view should go here and to removeView;
		// WindowManager rejects addView for a view that is already added, which is why the flag is
		// checked first.
		if (viewAdded == true) {
			mWm.updateViewLayout(view, mParams);
		} else {
			mWm.addView(view, mParams);
			viewAdded = true;
		}

	}
	//移除悬浮窗
	public void removeView(View view)
	{
		if (viewAdded == true) {
			mWm.removeView(view);
			viewAdded = false;
		}
	}

}
