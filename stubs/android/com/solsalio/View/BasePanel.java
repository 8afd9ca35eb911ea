// Stand-in for the ad SDK's sliding panel (com.solsalio): the handle shows or hides the content, no animation.
package com.solsalio.View;

import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

public class BasePanel extends RelativeLayout {
	public interface OnPanelListener {
		void onPanelClosed(BasePanel panel);

		void onPanelOpened(BasePanel panel, View handle);
	}

	public View mHandle;
	public View mContent;
	public View blurLayout;
	private OnPanelListener mListener;

	public BasePanel(Context context, int position, boolean animate) {
		super(context);
	}

	public void setOnPanelListener(OnPanelListener listener) {
		mListener = listener;
	}

	public void setInterpolator(Interpolator interpolator) {
	}

	public void setListener() {
		mHandle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean open = mContent.getVisibility() != View.VISIBLE;
				mContent.setVisibility(open ? View.VISIBLE : View.GONE);
				if (!open && blurLayout != null)
					blurLayout.setVisibility(View.GONE);
				if (mListener == null)
					return;
				if (open)
					mListener.onPanelOpened(BasePanel.this, mHandle);
				else
					mListener.onPanelClosed(BasePanel.this);
			}
		});
	}

	public void showBlur() {
		if (blurLayout != null)
			blurLayout.setVisibility(View.VISIBLE);
	}
}
