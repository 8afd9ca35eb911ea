/*
 * Builds a full-screen detail view for one advertiser from ExchangeDataService.mAdvertisers and
 * wires its buttons. The constructor either finishes the hosting activity when no data exists or
 * calls setInteraction. setInteraction fills the text fields, starts the icon load, shows a
 * loading overlay for one animation run, and fills a list with the advertisers that follow the
 * current one. Tapping a list item reaches click, which looks the advertiser up by name, moves
 * mPosition and runs setInteraction again over the same view. The context must be an Activity,
 * since it is cast for finish.
 */
package com.solsalio.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsalio.Controller.ExchangeDataService;
import com.solsalio.Controller.ListClickListener;
import com.solsalio.Controller.ReportThread;
import com.solsalio.Model.AdvertiserConfig;
import com.solsalio.Public.DeviceManager;
import com.solsalio.Public.DownloadAgent;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.RetriveImageThread;

import java.util.ArrayList;
import java.util.List;

public class PearlCurtain implements ListClickListener {
	/**
	 * Fixed at 9 in the constructor and passed as the type to every report, the list and the
	 * download.
	 */
	public int mType;
    public int mItemCount;
	public ViewGroup view;
	ListView listView;
	public Context context;
	/**
	 * Index into ExchangeDataService.mAdvertisers of the advertiser shown; it must be in range
	 * when setInteraction runs, since it is read with get.
	 */
	public int mPosition;
	AdvertiserAdapter mAdapter;
	boolean hasTag;
	Context mContext;
	/**
	 * Loaded once in showPb and reused on later calls.
	 */
	Animation anim;

	public PearlCurtain(Context context, ViewGroup view,int position) {
		this.mType=9;
		mPosition=position;
		this.context = context;
		this.view = view;
		mContext = context;
		// With no data the activity is finished and no view is set up, so the fields below stay
		// unset.
		if (!ExchangeDataService.hasData()) {
			((Activity) context).finish();
		} else {
			if(DeviceManager.isScreenPortrait(mContext))
				mItemCount=ExchangeConstants.CURTAIN_PEARL_COUNT_VERTICAL;
			else
				mItemCount=ExchangeConstants.CURTAIN_PEARL_COUNT_HORIZEN;
			setInteraction();
		}
	}
	
	public void showPb(){
		ScrollView sv = (ScrollView) view.findViewById(ResourceManager.IdMapper.ScrollView());
    	ImageView pb=(ImageView)view.findViewById(ResourceManager.IdMapper.pb());
    	pb.setBackgroundResource(ResourceManager.DrawableMapper.exchange_loading());
    	pb.setVisibility(View.VISIBLE);
    	sv.setVisibility(View.GONE);
    	
    	if(anim==null)
    		anim = AnimationUtils.loadAnimation(mContext,ResourceManager.DrawableMapper.exchange_progressbar());
		anim.setInterpolator(new LinearInterpolator());
		// The listener is set again on each call; when the run ends hidePb swaps the scroll view
		// back in, so the content stays hidden for one animation cycle.
		anim.setAnimationListener(new Animation.AnimationListener() {  
		           public void onAnimationStart(Animation animation) {	 
		           }  
		           
		           public void onAnimationRepeat(Animation animation) {  
		     }  
		           
		           public void onAnimationEnd(Animation animation) {		        	  
		        	 hidePb();
		           }  
		       });
    	pb.startAnimation(anim);		
	}
	
	void hidePb(){
		
		ImageView pb = (ImageView) view.findViewById(ResourceManager.IdMapper.pb());
		pb.setVisibility(View.GONE);
    	
    	ScrollView sv = (ScrollView) view.findViewById(ResourceManager.IdMapper.ScrollView());
    	sv.setVisibility(View.VISIBLE);
	}

	private void setInteraction() {
		listView = (ListView) view.findViewById(ResourceManager.IdMapper.list());
		// A transparent cache color hint keeps the list background from being painted over while
		// scrolling.
		listView.setCacheColorHint(Color.argb(0, 255, 255, 255));

		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		int contentHeight=0;
		// The list height is one row plus 10dp: 130dp in portrait and 80dp in landscape, converted
		// to pixels.
		if(DeviceManager.isScreenPortrait(mContext))
			contentHeight=DeviceManager.dpToPix(120+10, mContext);
		else
			contentHeight=DeviceManager.dpToPix(70+10, mContext);
		layout.height = contentHeight;
	
		listView.setLayoutParams(layout);
        
		// Runs on every call, including each jump from a list tap.
		showPb();

		final AdvertiserConfig advertiser = ExchangeDataService.mAdvertisers.get(mPosition);

		ImageView icon = (ImageView) view.findViewById(ResourceManager.IdMapper.appIcon0());
		new RetriveImageThread(context, icon, advertiser.adIconUrl).start();

		TextView name = (TextView) view.findViewById(ResourceManager.IdMapper.name0());
		name.setText(advertiser.adName);

		TextView size = (TextView) view.findViewById(ResourceManager.IdMapper.size0());
		size.setText(ExchangeConstants.getFileSizeDescription(advertiser.fileSize));

		TextView des = (TextView) view.findViewById(ResourceManager.IdMapper.content0());
		des.setText(advertiser.adDescription);

		TextView developer = (TextView) view.findViewById(ResourceManager.IdMapper.dev());
		// Both labels carry a fixed prefix before the provider and the name.
		developer.setText("开发：" + advertiser.provider);

		TextView appname = (TextView) view.findViewById(ResourceManager.IdMapper.appname());
		appname.setText("名称：" + advertiser.adName);

		TextView detail = (TextView) view.findViewById(ResourceManager.IdMapper.des0());
		detail.setText(advertiser.adDetail);

		// header placeholder, then the items after the current one, wrapping around to the start
		List<AdvertiserConfig> adList=new ArrayList<AdvertiserConfig>();
		adList.add(new AdvertiserConfig());
        // Example: with 7 advertisers, mItemCount 4 and mPosition 5, f1 is 6 and f2 is clamped
        // from 8 to 6. l1 is then 3-1-1=1, so the row becomes placeholder, 6, 0, 1, which is
        // start entries after the placeholder; l1 stops at the last advertiser when there are few.
        int start=mItemCount-1;
		int f1=mPosition+1;
		int f2=mPosition+start;
		if (f2 > ExchangeDataService.mAdvertisers.size() - 1){
			f2 = ExchangeDataService.mAdvertisers.size() - 1;
		}
		int l1 = Math.min(start - (f2 - f1 + 1) - 1, ExchangeDataService.mAdvertisers.size() - 1);
		int l2 = 0;
		for (int i = f1; i <= f2; i++) {
			adList.add(ExchangeDataService.mAdvertisers.get(i));
		}
		for (int i = l2; i <= l1; i++) {
			adList.add(ExchangeDataService.mAdvertisers.get(i));
		}
		// Reports the first mItemCount advertisers (all of them when there are fewer), not the
		// rotated ones in the row.
		new ReportThread(
				0, mContext,
				ExchangeDataService.mAdvertisers.subList(0,Math.min(mItemCount, ExchangeDataService.mAdvertisers.size())),
				mType, 2, 0).start();
		
		// Only the placeholder is left when no other advertiser was added. With mItemCount 1, for
		// example, start is 0, f2 equals mPosition and is below f1, and l1 is -1, so both loops
		// skip; the list is then built without a header.
		boolean header=true;
		if(adList.size()==1){
			header=false;
			adList.remove(0);
		}			
        AdvertiserList advertiserList = new AdvertiserList(listView, mContext, ResourceManager.LayoutMapper.exchange_normal_banner(), header,
				adList,mType);
        // List taps come back through click on this object.
        advertiserList.advertiserListener=this;
		
		Button backBut = (Button) view.findViewById(ResourceManager.IdMapper.back());
		backBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((Activity) context).finish();
			}
		});

		Button moreBut = (Button) view.findViewById(ResourceManager.IdMapper.more());
		// With exactly one advertiser the button is hidden; otherwise it opens
		// ListCurtainActivity, resolved by name at run time.
		if (ExchangeDataService.hasData() && ExchangeDataService.mAdvertisers.size() == 1) {
			moreBut.setVisibility(View.GONE);
		} else {
			moreBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Class<?> activityClass;
					try {
						activityClass = Class
								.forName("com.solsalio.View.ListCurtainActivity");
						Intent i = new Intent(context, activityClass);
						context.startActivity(i);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
		}

		Button downloadBut = (Button) view.findViewById(ResourceManager.IdMapper.download());
		downloadBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Reports action 3 for this single advertiser, then hands its apk to a
				// DownloadAgent; the advertiser is the one captured when this listener was set.
				new ReportThread(
						3, context,
						advertiser, mType, 2, 0).start();

				new DownloadAgent(context,
						advertiser.apk, "正在下载应用",
						"正在下载应用" + advertiser.adName, "", advertiser,
						mType, 0);
				
			}
		});
	}
	
	/**
	 * Finds the first advertiser whose adName equals the tapped one; with no match index stays 0,
	 * so the first advertiser is shown. setInteraction then rebuilds everything, adding new
	 * listeners and starting new reports and image loads.
	 */
	void jumpToItem(AdvertiserConfig advertiser){
		int index=0;
		for (int i = 0; i < ExchangeDataService.mAdvertisers.size(); i++) {
			if(advertiser.adName.equals(ExchangeDataService.mAdvertisers.get(i).adName)){
				index=i;
				break;
			}
		}
		mPosition=index;
		setInteraction();
	}

	@Override
	public void click(AdvertiserConfig advertiser) {
		jumpToItem(advertiser);
	}
}
