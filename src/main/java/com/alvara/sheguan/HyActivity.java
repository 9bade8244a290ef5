/*
 * Two-page intro pager with a row of dot indicators. onCreate inflates both page layouts into
 * mImageViews and mPageViewList in the same order. setHD then builds one dot per page and attaches
 * MyAdapter, which serves those views by position. When a page is selected, its dot turns white
 * and the others green. The skip handlers and the second page's hy_next text all close the
 * activity. initView must run before setHD because setHD uses the adapter it creates.
 */
package com.alvara.sheguan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.sg.R;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.ShowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

public class HyActivity extends FinalActivity
{
	private static final String TAG = "HyActivity";

	private Context mContext = null;

	private ShowAlertDialog mDialog = null;

	private boolean flag = false;

	private FinalBitmap mFinalBitmap;

	@ViewInject(id = R.id.hy_myviewpager_hd)
	private MyViewPager mViewPager;

	private MyAdapter mMyAdapter;

	/**
	 * Indexed by pager position; mPageViewList holds the same views in the same order and sets the
	 * page and dot counts.
	 */
	public View[] mImageViews;
	public List<View> mPageViewList = new ArrayList<View>();

	@ViewInject(id = R.id.hy_viewGroup_hd)
	private ViewGroup mGroup;

	/**
	 * One dot per page, created in setHD; setImageBackground relies on setHD having filled it.
	 */
	private ImageView[] tips;

	private TextView mTextSkip;
	
	/**
	 * Takes a View so it matches the signature a layout onClick attribute requires; it closes the
	 * guide, as btnLeft does.
	 */
	public void btnSkip(View v){
		finish();
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hy);

		// Set before initView, which builds the dialog and loader with it.
		mContext = HyActivity.this;
		initView();
		
		mImageViews = new View[2];
		RelativeLayout mView1= (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_hy1, null);
		mImageViews[0] = mView1;
		mPageViewList.add(mView1);

		RelativeLayout mView2= (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_hy2, null);
		// Looked up inside the second page's own layout, so only the last page has this skip text.
		mTextSkip = (TextView) mView2.findViewById(R.id.hy_next);
		mTextSkip.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				finish();
			}
		});

		
		mImageViews[1] = mView2;
		mPageViewList.add(mView2);
		// Runs after both pages are added, because it sizes the dots and the adapter count from
		// mPageViewList.
		setHD();

	}

	public void btnLeft(View v)
	{
		finish();
	}

	private void initView()
	{


		mDialog = new ShowAlertDialog(mContext);
		mFinalBitmap = FinalBitmap.create(mContext);
		mFinalBitmap.configDisplayer(new Displayer()
		{

			@Override
			public void loadFailDisplay(View imageView, Bitmap bitmap)
			{
			}

			@Override
			public void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig bdc)
			{
				ImageView image = (ImageView) imageView;
				image.setImageBitmap(bitmap);
			}
		});

		mMyAdapter = new MyAdapter();

		mViewPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener()
		{

			public void onSingleTouch(View view)
			{

			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageSelected(int position)
			{
				if (mPageViewList.size() > 0)
				{

					// Wraps the position into the page range; with two pages, position 3 maps to
					// dot 1. The adapter only yields 0 and 1, so here it is the identity.
					int item = position % mPageViewList.size();

					setImageBackground(item);
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				Log.e("onPageScrolled", position + "/" + positionOffset + "/" + positionOffsetPixels);

			}

			public void onPageScrollStateChanged(int state)
			{

			}
		});
	}

	@SuppressWarnings("deprecation")
	private void setImageBackground(int selectItems)
	{
		for (int i = 0; i < tips.length; i++)
		{
			if (i == selectItems)
			{
				tips[i].setBackgroundResource(R.drawable.bg_white);
			}
			else
			{
				tips[i].setBackgroundResource(R.drawable.bg_green);
			}
		}
	}

	@SuppressLint("NewApi")
	private void setHD()
	{

		// With no pages, neither the dots nor the adapter are set up.
		if (mPageViewList.size() > 0)
		{
			tips = new ImageView[mPageViewList.size()];

			Log.e("kkkkk", tips.length + "");
			// Drops dots from any earlier call so they are not duplicated.
			mGroup.removeAllViews();
			for (int i = 0; i < tips.length; i++)
			{
				ImageView imageView = new ImageView(mContext);
				// Dot size and margins scale with Constants.width: at 720 each dot is 18 px with 9
				// px on each side, leaving 18 px between dots.
				imageView.setLayoutParams(new ViewGroup.LayoutParams(Constants.width / 40, Constants.width / 40));
				tips[i] = imageView;

				if (i == 0)
				{
					tips[i].setBackgroundResource(R.drawable.bg_white);
				}
				else
				{
					tips[i].setBackgroundResource(R.drawable.bg_green);
				}
				// These LinearLayout params, passed to addView, replace the ones set on the
				// ImageView above.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(Constants.width / 40, Constants.width / 40));
				layoutParams.leftMargin = Constants.width / 80;
				layoutParams.rightMargin = Constants.width / 80;
				mGroup.addView(imageView, layoutParams);
			}
			Log.e("mImageViews.length", mMyAdapter.getCount() + "");
			mViewPager.setAdapter(mMyAdapter);
			// Page 0 matches dot 0, which the loop already made white.
			mViewPager.setCurrentItem(0);
			mMyAdapter.notifyDataSetChanged();
			mMyAdapter.notifyDataSetChanged();
		}
	}

	public class MyAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			return mPageViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page view itself as the key, so identity comparison
			// suffices.
			return view == object;
		}

		/**
		 * Removes the view at that exact index; the count equals the array length, so position
		 * stays in range.
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((MyViewPager) container).removeView(mImageViews[position]);
		}

		/**
		 * Adds the view at a wrapped index but returns the unwrapped one; the two agree because
		 * getCount matches mImageViews.length.
		 */
		@Override
		public Object instantiateItem(View container, final int position)
		{
			try
			{
				((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
			}
			catch (Exception e)
			{

			}
			return mImageViews[position];
		}
	}

	
}
