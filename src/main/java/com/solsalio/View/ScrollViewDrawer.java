/*
 * Adds a sliding drawer of advertiser tiles to a given layout once advertiser data arrives. The
 * constructor sets the side and content layout from the type, then starts GetDataThread with this
 * object as listener; dataReceived builds the drawer through setInteraction only on success.
 * setInteraction fills a horizontal strip with one tile per advertiser and wraps it with a handle
 * button in a BasePanel, optionally with a dimming layer behind it. The panel callbacks swap the
 * easing used for the next slide and report advertisers when the drawer opens.
 */
package com.solsalio.View;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsalio.Controller.ExchangeDataRequestListener;
import com.solsalio.Controller.ExchangeDataService;
import com.solsalio.Controller.GetDataThread;
import com.solsalio.Controller.ReportThread;
import com.solsalio.Model.AdvertiserConfig;
import com.solsalio.Public.DeviceManager;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.R;
import com.solsalio.Public.RetriveImageThread;
import com.solsalio.View.ResourceManager.DrawableMapper;
import com.solsalio.interpolator.BounceInterpolator;
import com.solsalio.interpolator.EasingType;
import com.solsalio.interpolator.ElasticInterpolator;

import java.util.List;

public class ScrollViewDrawer implements BasePanel.OnPanelListener,
		ExchangeDataRequestListener {
	/**
	 * Created in setInteraction, so null until data has been received.
	 */
	public BasePanel panel;
	public int mPosition;
	/**
	 * mPosition picks the side (0 top, any other value bottom), and mContentId the layout inflated
	 * as drawer content.
	 */
	public int mContentId;
	public View mBottomContent;
	public View mHandleContent;
	public ViewGroup mFatherLayout;
	public int mType;
	Context mContext;
	AdvertiserAdapter mAdapter;
	ListView listView;
	/**
	 * Caps how many advertisers onPanelOpened reports; nothing in this class raises it above its
	 * starting value, 0 by default.
	 */
	public int mItemCount;

	public ScrollViewDrawer(Context context, ViewGroup fatherLayout, int type) {
		mContext = context;
		mFatherLayout = fatherLayout;
		mType = type;

		getLandingPageSwitcher();

		new GetDataThread(mContext, this).start();
	}

	public void getLandingPageSwitcher() {
		switch (mType) {
		// Only type 10 is handled; for any other type both fields keep 0, read later as top
		// placement and as the layout id.
		case 10:
			mPosition = 1;
			mContentId = R.layout("exchange_scroll_view_list");
			break;
		}
	}

	void setInteraction(ViewGroup _father_layout, final int _content_id,
			int slid_button_position) {
		int position = slid_button_position == 0 ? RelativeLayout.ALIGN_PARENT_TOP
				: RelativeLayout.ALIGN_PARENT_BOTTOM;
		panel = new BasePanel(mContext, slid_button_position, false);
		// Id 0 selects the interpolator pair in onPanelOpened and onPanelClosed; the elastic
		// easing set here matches the one onPanelClosed uses for id 0.
		panel.setId(0);
		panel.setOnPanelListener(this);
		panel.setInterpolator(new ElasticInterpolator(EasingType.Type.OUT,1.0f, 1.0f));

		Button handlerBut = new Button(mContext);
		handlerBut
				.setBackgroundDrawable(mContext
						.getResources()
						.getDrawable(
								slid_button_position == 0 ? DrawableMapper.exchange_top_switcher_collapsed_background()
										: DrawableMapper.exchange_bottom_switcher_collapsed_background()));
		// The handle height is TAG_HEIGHT converted from dp.
		RelativeLayout.LayoutParams botButLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				DeviceManager.dpToPix(ExchangeConstants.TAG_HEIGHT,mContext));

		panel.mHandle = handlerBut;
		mHandleContent = handlerBut;

		mBottomContent = View.inflate(mContext, _content_id, null);

		LinearLayout scrollList = (LinearLayout) mBottomContent
				.findViewById(R.id("horizontalScrolView_list_id"));

		List<AdvertiserConfig> data = ExchangeDataService.mAdvertisers;

		for (final AdvertiserConfig advertiser : data) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout view = (LinearLayout) inflater.inflate(
					R.layout("exchange_scroll_view_list_item"), null);

			view.setOrientation(LinearLayout.VERTICAL);

			ImageView photo = (ImageView) view.findViewById(R.id("appIcon"));
			    new RetriveImageThread(mContext, photo, advertiser.adIconUrl,true).start();
			
			  // always reports focus so the marquee keeps scrolling
			  TextView appname = new TextView(mContext){
			    	@Override
			    	public boolean isFocused(){
			    		return true;
			    	}
	            };
				appname.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				appname.setFocusable(true);
				appname.setSingleLine(true);
				appname.setMarqueeRepeatLimit(Animation.INFINITE);
				appname.setGravity(Gravity.CENTER);
				appname.setTextColor(Color.BLACK);
				appname.setTypeface(Typeface.DEFAULT_BOLD);
				
				appname.setText(advertiser.adName);
				appname.setPadding(0, 0, 0, 5);
				// The name width is 80 and the tile width below is 120, both raw pixels with no dp
				// conversion.
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity=Gravity.CENTER_HORIZONTAL;
				view.addView(appname,lp);

			view.setBackgroundResource(R.drawable("exchange_landscape_background_selector"));
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent e) {
					View itemView = v
							.findViewById(R.id("exchange_scroll_view_item_id"));
					// With no item view found, nothing changes, but the event is still consumed,
					// since the listener returns true.
					if (itemView != null)
						switch (e.getAction()) {
						case MotionEvent.ACTION_DOWN:
							itemView.setBackgroundResource(R.drawable("exchange_landscape_background_clicked"));
							break;
						case MotionEvent.ACTION_UP:
							// ACTION_UP shows the download dialog for this tile's advertiser and
							// has no break, so it falls through to reset the background as CANCEL
							// and OUTSIDE do.
							AlertDialog dialog = DownloadDialog
									.getCustomeDialog(mContext, advertiser,
											mType, 0);
							dialog.show();
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							itemView.setBackgroundResource(R.drawable("exchange_landscape_background"));
							break;
						}

					return true;
				}
			});
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					120, LinearLayout.LayoutParams.WRAP_CONTENT);

			layoutParams.width = 120;
			layoutParams.setMargins(5, 0, 5, 0);
			scrollList.addView(view, layoutParams);
		}

		// The content starts hidden and is handed to the panel as mContent.
		mBottomContent.setVisibility(View.GONE);
		panel.mContent = mBottomContent;

		RelativeLayout.LayoutParams botContentLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		botContentLayout.addRule(position);

		// Child order depends on the side: content before handle at the top, handle before content
		// at the bottom.
		if (slid_button_position == 0) {
			panel.addView(mBottomContent, botContentLayout);
			panel.addView(handlerBut, botButLayout);
		} else {
			panel.addView(handlerBut, botButLayout);
			panel.addView(mBottomContent, botContentLayout);
		}

		// Called after mHandle, mContent and both children are in place.
		panel.setListener();
		RelativeLayout relativeFatherLayout = new RelativeLayout(mContext);
		relativeFatherLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		relativeFatherLayout.setBackgroundColor(Color.TRANSPARENT);

		// The overlay is added to the wrapper before the panel, so the panel draws above it; the
		// panel keeps it for showBlur.
		if (ExchangeConstants.blur_switcher) {
			RelativeLayout blurLayout = getBlur(relativeFatherLayout);
			panel.blurLayout = blurLayout;
		}

		RelativeLayout.LayoutParams bottomLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomLayout.addRule(position);
		relativeFatherLayout.addView(panel, bottomLayout);

		_father_layout.addView(relativeFatherLayout);
	}

	@Override
	public void onPanelClosed(BasePanel panel) {
		int id = panel.getId();
		if (id == 0) {
			// After closing, id 0 returns to elastic easing and other ids to bounce, the reverse
			// of onPanelOpened, so opening and closing use alternate curves.
			panel.setInterpolator(new ElasticInterpolator(EasingType.Type.OUT,1.0f, 1.0f));
		} else {
			panel.setInterpolator(new BounceInterpolator(EasingType.Type.OUT));
		}

		panel.mHandle.setVisibility(View.VISIBLE);

	}

	@Override
	public void onPanelOpened(BasePanel panel, View handle) {
		int id = panel.getId();
		if (id == 0) {
			panel.setInterpolator(new BounceInterpolator(EasingType.Type.OUT));
		} else {
			panel.setInterpolator(new ElasticInterpolator(EasingType.Type.OUT,1.0f, 1.0f));
		}
		

		panel.mHandle.setVisibility(View.VISIBLE);
		panel.showBlur();
		// Reports the first mItemCount advertisers with action 0; subList needs mItemCount between
		// 0 and the list size, which the clamp in dataReceived keeps.
		new ReportThread(
				0, mContext,
				ExchangeDataService.mAdvertisers.subList(0, mItemCount),
				mType, 2, 0).start();
	}

	/**
	 * Makes a hidden full-size black layer at alpha 200 of 255 with id 100, adds it to the
	 * container and returns it.
	 */
	public RelativeLayout getBlur(ViewGroup container) {
		RelativeLayout layout = new RelativeLayout(mContext);
		layout.setId(100);
		layout.setVisibility(View.GONE);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);

		layout.setBackgroundColor(Color.argb(200, 0, 0, 0));

		container.addView(layout);

		return layout;
	}

	public void dataReceived(int res) {
		// A result of 0 means the request failed; only a log line is written and no drawer is
		// built.
		if (res == 0) {
			Log.i(ExchangeConstants.LOG_TAG, "failed to get request data");
		} else {
			int size=ExchangeDataService.mAdvertisers.size();
			// Clamps to the advertiser count, so 8 with 5 advertisers becomes 5 and subList in
			// onPanelOpened stays in range.
			mItemCount=mItemCount>size?size:mItemCount;
			setInteraction(mFatherLayout, mContentId, mPosition);
		}
	}
}
