/*
 * Builds an app download dialog for one advertiser entry, filling a portrait or landscape layout
 * with its description, developer, name, optional file size, detail text and icon. The confirm
 * button sends a report with a page level derived from the ad type, starts a download agent and
 * closes the dialog; the cancel button only closes it. The ad type lives in the static mType,
 * which getCustomeDialog writes and getPageLevel reads, so the confirm handler re-sets it before
 * use.
 */
package com.solsalio.View;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsalio.Controller.ReportThread;
import com.solsalio.Model.AdvertiserConfig;
import com.solsalio.Public.DeviceManager;
import com.solsalio.Public.DownloadAgent;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.R;
import com.solsalio.Public.RetriveImageThread;
import com.solsalio.View.ResourceManager.IdMapper;

public class DownloadDialog {
	/**
	 * Static, so it holds the layout id chosen by the most recent dialog build for every caller.
	 */
	static int download_dialog_id;
	static int mType;
	// Maps the ad type that opened the dialog to the page level sent with the report
	static int getPageLevel(Context mContext){
		// Types 4, 5 and 7 give level 3; every other value, including ones outside 0 to 9, gives
		// 2. For example, type 5 yields 3 and type 12 falls through to the final return of 2.
		switch (mType) {
		case 0:
		case 1:
			return 2;
		case 2:
		case 3:
			return 2;
		case 4:
		case 5:
			return 3;
		case 6:
			return 2;
		case 7:
			return 3;
		case 8:
			return 2;
		case 9:
			return 2;
		}
		return 2;
		
	}
	public static AlertDialog getCustomeDialog(final Context mContext,final AdvertiserConfig advertiser,final int type,final int touchPosition){
		mType = type;
		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setInverseBackgroundForced(true);
		final AlertDialog aDialog = ab.create();
		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Landscape screens get the landscape layout; portrait uses the default one.
		if(!DeviceManager.isScreenPortrait(mContext))
			download_dialog_id=R.layout("exchange_download_dialog_landscape");
		else
			download_dialog_id=R.layout("exchange_download_dialog");
		View view = li.inflate(download_dialog_id, null);
		// Zero spacing keeps the dialog from padding around the inflated layout.
		aDialog.setView(view, 0, 0, 0, 0);
		
		
		TextView downloadTitle=(TextView)view.findViewById(IdMapper.download_popup_title());
		downloadTitle.setText(advertiser.adDescription);
		TextView developer=(TextView)view.findViewById(IdMapper.dev());
		developer.setText("开发："+advertiser.provider);
		TextView appname=(TextView)view.findViewById(IdMapper.appname());
		appname.setText("名称："+advertiser.adName);
		TextView size=(TextView)view.findViewById(IdMapper.size());
		// When sizes are hidden, the view is set to GONE so it takes no room in the layout.
		if(ExchangeConstants.show_size)
			size.setText(ExchangeConstants.getFileSizeDescription(advertiser.fileSize));
		else
			size.setVisibility(View.GONE);

		TextView detail=(TextView)view.findViewById(IdMapper.des0());
		detail.setText(advertiser.adDetail);
		ImageView photo=(ImageView)view.findViewById(IdMapper.photo());
		// The icon loads on its own thread, so the dialog is returned before the image arrives.
		new RetriveImageThread(mContext,photo,advertiser.adIconUrl).start();
		
		Button okBut=(Button)view.findViewById(IdMapper.ok());
		okBut.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mType is static and reset by every getCustomeDialog call, so it is set back to this
				// dialog's type before the page level and the report read it.
				mType = type;
				int pageLevel=getPageLevel(mContext);
				new ReportThread(3,mContext, advertiser, mType,pageLevel,touchPosition).start();
				new DownloadAgent(mContext, advertiser.apk, "正在下载应用",
				"正在下载应用"+advertiser.adName, "", advertiser,type,touchPosition);
				// Cancel comes after the report and download are started.
				aDialog.cancel();
			}
		});

		Button cancelBut=(Button)view.findViewById(IdMapper.cancel());
		cancelBut.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				aDialog.cancel();
				
			}
		});
		
		
		// The window must come from the already-created dialog; the height is stretched to fill
		// the screen.
		WindowManager.LayoutParams params = aDialog.getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		aDialog.getWindow().setAttributes(params);
		// The dialog is returned unshown, so the caller must call show().
		return aDialog;
	}
	
	

}
