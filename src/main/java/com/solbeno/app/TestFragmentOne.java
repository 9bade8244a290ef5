/*
 * Builds a reader settings panel over the shared FBReaderApp instance, covering base font size,
 * window brightness, one of six background colours and one of three line spacings. onCreateView
 * inflates the layout, fetches the app singleton and reads the current options to mark the active
 * choices. It then wires listeners that write a new option value, clear text caches or reset the
 * view widget, and repaint. Brightness starts from the system setting but is applied only to the
 * host activity's window, through the cached attributes in lp.
 */
package com.solbeno.app;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.util.ZLColor;

public class TestFragmentOne extends Fragment{
	/**
	 * Shared reader application, assigned in onCreateView before any listener is registered; every
	 * listener reads and writes options through it.
	 */
	private FBReaderApp myFBReaderApp;
	/**
	 * Shows a size step computed by getSystemFontSize, not the raw font size option.
	 */
	private TextView textFont;
	/**
	 * Window attributes of the host activity, captured once in onCreateView and then changed in
	 * place by the seek bar listener.
	 */
	private WindowManager.LayoutParams lp;
	/**
	 * Two font size buttons, six colour swatches and three line spacing buttons.
	 */
	private RelativeLayout layoutFontJia, layoutFontJian,layoutBgcolor1,layoutBgcolor2,layoutBgcolor3,layoutBgcolor4,layoutBgcolor5,
	layoutBgcolor6,layoutBgline1,layoutBgline2,layoutBgline3;
	private SeekBar lightSeekBar;
	/**
	 * Check marks, one per colour swatch; each swatch listener leaves only its own mark visible.
	 */
	private ImageView bgcolorImg1,bgcolorImg2,bgcolorImg3,bgcolorImg4,bgcolorImg5,
	bgcolorImg6;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_book_controller, container,false);
		myFBReaderApp = (FBReaderApp)FBReaderApp.Instance();
		textFont=(TextView) view.findViewById(R.id.changefont_tv_num);
		// Sets the starting step, e.g. a base size of 40 displays (40-30)/2+1 = 6.
		textFont.setText(String.valueOf(getSystemFontSize()));
		layoutFontJia=(RelativeLayout) view.findViewById(R.id.font_layout_plus);
		layoutFontJia.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int fontSize=myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.getValue();
				// Grows by 2 only while the result stays below 60, e.g. 56 becomes 58 (step 15),
				// and at 58 the click does nothing.
				if(fontSize+2<60)
				{
				myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.setValue(fontSize+2);
				textFont.setText(String.valueOf(getSystemFontSize()));
				// Caches are cleared before the repaint so the new size is used instead of text
				// prepared at the old one.
				myFBReaderApp.clearTextCaches();
				myFBReaderApp.getViewWidget().repaint();
				}
			}
		});
		
		layoutFontJian=(RelativeLayout) view.findViewById(R.id.font_layout_mius);
		layoutFontJian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int fontSize=myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.getValue();
				// Shrinks by 2 only if the result is at least 30, e.g. 32 becomes 30 (step 1), and
				// at 30 the click does nothing.
				if(fontSize-2>=30)
				{
					myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.setValue(fontSize-2);
					textFont.setText(String.valueOf(getSystemFontSize()));
					myFBReaderApp.clearTextCaches();
					myFBReaderApp.getViewWidget().repaint();
					}
			}
		});
		
		
		lightSeekBar = (SeekBar)view.findViewById(R.id.seekbar);
		// Maps 0-255 to 0-100, e.g. 128*100/255 = 50 with integer division. The listener is not
		// attached yet, so this call does not change the window brightness.
		lightSeekBar.setProgress(getSystemBrightness() * 100 / 255); // 系统亮度为0-255，进度条为0-100
		// Must be assigned before the listener is attached, because onProgressChanged writes into
		// lp.
		lp = getActivity().getWindow().getAttributes();

		// 为SeekBar设置监听
		lightSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		
		layoutBgcolor1=(RelativeLayout) view.findViewById(R.id.bgcolor_ly1);
		bgcolorImg1=(ImageView) view.findViewById(R.id.bgcolor_ok1);
		layoutBgcolor2=(RelativeLayout) view.findViewById(R.id.bgcolor_ly2);
		bgcolorImg2=(ImageView) view.findViewById(R.id.bgcolor_ok2);
		layoutBgcolor3=(RelativeLayout) view.findViewById(R.id.bgcolor_ly3);
		bgcolorImg3=(ImageView) view.findViewById(R.id.bgcolor_ok3);
		layoutBgcolor4=(RelativeLayout) view.findViewById(R.id.bgcolor_ly4);
		bgcolorImg4=(ImageView) view.findViewById(R.id.bgcolor_ok4);
		layoutBgcolor5=(RelativeLayout) view.findViewById(R.id.bgcolor_ly5);
		bgcolorImg5=(ImageView) view.findViewById(R.id.bgcolor_ok5);
		layoutBgcolor6=(RelativeLayout) view.findViewById(R.id.bgcolor_ly6);
		bgcolorImg6=(ImageView) view.findViewById(R.id.bgcolor_ok6);
		layoutBgline1=(RelativeLayout) view.findViewById(R.id.bgline_ly1);
		layoutBgline2=(RelativeLayout) view.findViewById(R.id.bgline_ly2);
		layoutBgline3=(RelativeLayout) view.findViewById(R.id.bgline_ly3);	
		
		// Matches the current background colour by its toString text against fixed strings. This
		// only works while ZLColor's toString yields exactly these forms; if none match, every
		// check mark keeps its visibility from the layout.
		if(myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.getValue().toString().equals("ZLColor(240, 240, 240)")){
			bgcolorImg1.setVisibility(View.VISIBLE);
			bgcolorImg2.setVisibility(View.GONE);
			bgcolorImg3.setVisibility(View.GONE);
			bgcolorImg4.setVisibility(View.GONE);
			bgcolorImg5.setVisibility(View.GONE);
			bgcolorImg6.setVisibility(View.GONE);
		}
		else if(myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.getValue().toString().equals("ZLColor(231, 220, 201)")){
			bgcolorImg2.setVisibility(View.VISIBLE);
			bgcolorImg1.setVisibility(View.GONE);
			bgcolorImg3.setVisibility(View.GONE);
			bgcolorImg4.setVisibility(View.GONE);
			bgcolorImg5.setVisibility(View.GONE);
			bgcolorImg6.setVisibility(View.GONE);
		}
		else if(myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.getValue().toString().equals("ZLColor(201, 231, 231)")){
			bgcolorImg3.setVisibility(View.VISIBLE);
			bgcolorImg1.setVisibility(View.GONE);
			bgcolorImg2.setVisibility(View.GONE);
			bgcolorImg4.setVisibility(View.GONE);
			bgcolorImg5.setVisibility(View.GONE);
			bgcolorImg6.setVisibility(View.GONE);
		}
		else if(myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.getValue().toString().equals("ZLColor(211, 223, 199)")){
			bgcolorImg4.setVisibility(View.VISIBLE);
			bgcolorImg1.setVisibility(View.GONE);
			bgcolorImg2.setVisibility(View.GONE);
			bgcolorImg3.setVisibility(View.GONE);
			bgcolorImg5.setVisibility(View.GONE);
			bgcolorImg6.setVisibility(View.GONE);
		}
		else if(myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.getValue().toString().equals("ZLColor(231, 205, 205)")){
			bgcolorImg5.setVisibility(View.VISIBLE);
			bgcolorImg1.setVisibility(View.GONE);
			bgcolorImg2.setVisibility(View.GONE);
			bgcolorImg3.setVisibility(View.GONE);
			bgcolorImg4.setVisibility(View.GONE);
			bgcolorImg6.setVisibility(View.GONE);
		}
		else if(myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.getValue().toString().equals("ZLColor(255, 244, 194)")){
			bgcolorImg6.setVisibility(View.VISIBLE);
			bgcolorImg1.setVisibility(View.GONE);
			bgcolorImg2.setVisibility(View.GONE);
			bgcolorImg3.setVisibility(View.GONE);
			bgcolorImg4.setVisibility(View.GONE);
			bgcolorImg5.setVisibility(View.GONE);
		}
		// Spacing values 14, 17 and 20 highlight buttons one to three. Any other value highlights
		// the first button without changing the option itself.
		if(myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.getValue()==14){
			layoutBgline1.setBackgroundResource(R.drawable.book_line_jianju);
			layoutBgline2.setBackgroundResource(R.drawable.book_line_jianju_bgwhite);
			layoutBgline3.setBackgroundResource(R.drawable.book_line_jianju_bgwhite);
		}else if(myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.getValue()==17){
			layoutBgline2.setBackgroundResource(R.drawable.book_line_jianju);
			layoutBgline1.setBackgroundResource(R.drawable.book_line_jianju_bgwhite);
			layoutBgline3.setBackgroundResource(R.drawable.book_line_jianju_bgwhite);
		}else if(myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.getValue()==20){
			layoutBgline3.setBackgroundResource(R.drawable.book_line_jianju);
			layoutBgline1.setBackgroundResource(R.drawable.book_line_jianju_bgwhite);
			layoutBgline2.setBackgroundResource(R.drawable.book_line_jianju_bgwhite);
		}else{
			layoutBgline1.setBackgroundResource(R.drawable.book_line_jianju);
			layoutBgline2.setBackgroundResource(R.drawable.book_line_jianju_bgwhite);
			layoutBgline3.setBackgroundResource(R.drawable.book_line_jianju_bgwhite);
		}
		layoutBgcolor1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing when this swatch's mark is already shown, so an already selected
				// colour is not reapplied.
				if(!bgcolorImg1.isShown()){
					// When the profile name is "defaultDark", the "day" action runs and
					// FBConstants.fbreader is notified first. Because getColorProfile() is only
					// read afterwards, the colour is written to whichever profile is active after
					// that action.
					if(myFBReaderApp.ViewOptions.ColorProfileName.getValue().equals("defaultDark")){
						myFBReaderApp.runAction("day");
					    FBConstants.fbreader.changeNightStatus();
					}
					bgcolorImg1.setVisibility(View.VISIBLE);
					bgcolorImg2.setVisibility(View.GONE);
					bgcolorImg3.setVisibility(View.GONE);
					bgcolorImg4.setVisibility(View.GONE);
					bgcolorImg5.setVisibility(View.GONE);
					bgcolorImg6.setVisibility(View.GONE);
					// The wallpaper is set to an empty value before the colour is stored. The
					// widget is then reset and repainted, and changeLayout is called last.
					myFBReaderApp.ViewOptions.getColorProfile().WallpaperOption.setValue("");
					myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.setValue(new ZLColor(240, 240, 240));
					myFBReaderApp.getViewWidget().reset();
		        	myFBReaderApp.getViewWidget().repaint();
		        	FBConstants.fbreader.changeLayout();
				}
			}
		});
		// Repeats the first swatch's steps with its own colour. This colour must stay identical to
		// the string checked in onCreateView, or the mark will not be restored when the panel is
		// created again.
		layoutBgcolor2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!bgcolorImg2.isShown()){
					if(myFBReaderApp.ViewOptions.ColorProfileName.getValue().equals("defaultDark")){
						myFBReaderApp.runAction("day");
					    FBConstants.fbreader.changeNightStatus();
					}
					bgcolorImg2.setVisibility(View.VISIBLE);
					bgcolorImg1.setVisibility(View.GONE);
					bgcolorImg3.setVisibility(View.GONE);
					bgcolorImg4.setVisibility(View.GONE);
					bgcolorImg5.setVisibility(View.GONE);
					bgcolorImg6.setVisibility(View.GONE);
					myFBReaderApp.ViewOptions.getColorProfile().WallpaperOption.setValue("");
					myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.setValue(new ZLColor(231, 220, 201));
					myFBReaderApp.getViewWidget().reset();
		        	myFBReaderApp.getViewWidget().repaint();
		        	FBConstants.fbreader.changeLayout();
				}
			}
		});
		// Same steps for the third swatch; its ZLColor arguments must match the third string
		// compared in onCreateView.
		layoutBgcolor3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!bgcolorImg3.isShown()){
					if(myFBReaderApp.ViewOptions.ColorProfileName.getValue().equals("defaultDark")){
						myFBReaderApp.runAction("day");
					    FBConstants.fbreader.changeNightStatus();
					}
					bgcolorImg3.setVisibility(View.VISIBLE);
					bgcolorImg2.setVisibility(View.GONE);
					bgcolorImg1.setVisibility(View.GONE);
					bgcolorImg4.setVisibility(View.GONE);
					bgcolorImg5.setVisibility(View.GONE);
					bgcolorImg6.setVisibility(View.GONE);
					myFBReaderApp.ViewOptions.getColorProfile().WallpaperOption.setValue("");
					myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.setValue(new ZLColor(201, 231, 231));
					myFBReaderApp.getViewWidget().reset();
		        	myFBReaderApp.getViewWidget().repaint();
		        	FBConstants.fbreader.changeLayout();
				}
			}
		});
		layoutBgcolor4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!bgcolorImg4.isShown()){
					if(myFBReaderApp.ViewOptions.ColorProfileName.getValue().equals("defaultDark")){
						myFBReaderApp.runAction("day");
					    FBConstants.fbreader.changeNightStatus();
					}
					bgcolorImg4.setVisibility(View.VISIBLE);
					bgcolorImg2.setVisibility(View.GONE);
					bgcolorImg3.setVisibility(View.GONE);
					bgcolorImg1.setVisibility(View.GONE);
					bgcolorImg5.setVisibility(View.GONE);
					bgcolorImg6.setVisibility(View.GONE);
					myFBReaderApp.ViewOptions.getColorProfile().WallpaperOption.setValue("");
					myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.setValue(new ZLColor(211, 223, 199));
					myFBReaderApp.getViewWidget().reset();
		        	myFBReaderApp.getViewWidget().repaint();
		        	FBConstants.fbreader.changeLayout();
				}
			}
		});
		// Same steps for the fifth swatch, whose colour pairs with the fifth string compared in
		// onCreateView.
		layoutBgcolor5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!bgcolorImg5.isShown()){
					if(myFBReaderApp.ViewOptions.ColorProfileName.getValue().equals("defaultDark")){
						myFBReaderApp.runAction("day");
					    FBConstants.fbreader.changeNightStatus();
					}
					bgcolorImg5.setVisibility(View.VISIBLE);
					bgcolorImg2.setVisibility(View.GONE);
					bgcolorImg3.setVisibility(View.GONE);
					bgcolorImg4.setVisibility(View.GONE);
					bgcolorImg1.setVisibility(View.GONE);
					bgcolorImg6.setVisibility(View.GONE);
					myFBReaderApp.ViewOptions.getColorProfile().WallpaperOption.setValue("");
					myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.setValue(new ZLColor(231, 205, 205));
					myFBReaderApp.getViewWidget().reset();
		        	myFBReaderApp.getViewWidget().repaint();
		        	FBConstants.fbreader.changeLayout();
				}
			}
		});
		// Last swatch; as with the others, the mark is updated before the option is written and
		// the widget redrawn.
		layoutBgcolor6.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!bgcolorImg6.isShown()){
					if(myFBReaderApp.ViewOptions.ColorProfileName.getValue().equals("defaultDark")){
						myFBReaderApp.runAction("day");
					    FBConstants.fbreader.changeNightStatus();
					}
					bgcolorImg6.setVisibility(View.VISIBLE);
					bgcolorImg5.setVisibility(View.GONE);
					bgcolorImg2.setVisibility(View.GONE);
					bgcolorImg3.setVisibility(View.GONE);
					bgcolorImg4.setVisibility(View.GONE);
					bgcolorImg1.setVisibility(View.GONE);
					myFBReaderApp.ViewOptions.getColorProfile().WallpaperOption.setValue("");
					myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.setValue(new ZLColor(255, 244, 194));
					myFBReaderApp.getViewWidget().reset();
		        	myFBReaderApp.getViewWidget().repaint();
		        	FBConstants.fbreader.changeLayout();
				}
			}
		});
		
		layoutBgline1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the colour swatches there is no guard, so clicking the selected spacing
				// again repeats the cache clear and repaint.
				myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.setValue(14);
				myFBReaderApp.clearTextCaches();
				myFBReaderApp.getViewWidget().repaint();
				layoutBgline1.setBackgroundResource(R.drawable.book_line_jianju);
				layoutBgline2.setBackgroundResource(R.drawable.book_line_jianju_bgwhite);
				layoutBgline3.setBackgroundResource(R.drawable.book_line_jianju_bgwhite);
			}
		});
		layoutBgline2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Middle spacing value 17, matching the second case checked in onCreateView.
				myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.setValue(17);
				myFBReaderApp.clearTextCaches();
				myFBReaderApp.getViewWidget().repaint();
				layoutBgline2.setBackgroundResource(R.drawable.book_line_jianju);
				layoutBgline1.setBackgroundResource(R.drawable.book_line_jianju_bgwhite);
				layoutBgline3.setBackgroundResource(R.drawable.book_line_jianju_bgwhite);
			}
		});
		layoutBgline3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Spacing 20 pairs with the third button, mirroring the onCreateView check.
				myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.setValue(20);
				myFBReaderApp.clearTextCaches();
				myFBReaderApp.getViewWidget().repaint();
				layoutBgline3.setBackgroundResource(R.drawable.book_line_jianju);
				layoutBgline1.setBackgroundResource(R.drawable.book_line_jianju_bgwhite);
				layoutBgline2.setBackgroundResource(R.drawable.book_line_jianju_bgwhite);
			}
		});
		return view;
	}
	
	/**
	 * Only onProgressChanged acts. It ignores fromUser, so any progress change made after
	 * attachment, including programmatic ones, changes the window brightness.
	 */
	SeekBar.OnSeekBarChangeListener seekBarChangeListener=new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// 当进度发生来改变
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Converts progress 0-100 to a 0-1 window brightness with a floor of 0.2, e.g.
			// progress 10 gives 0.1, which is raised to 0.2, and progress 75 gives 0.75.
			float f = (float) progress / 100;
			if (f < 0.2) {
				f = 0.2f;
			}
			lp.screenBrightness = f;
			// Changes to lp take effect only once they are written back to the window here.
			getActivity().getWindow().setAttributes(lp);
		}
	};
	
	/**
	 * Reads the system brightness (0-255), used only to place the slider; it returns 0 when the
	 * setting is missing, which puts the slider at its start.
	 */
	private int getSystemBrightness() {
		int systemBrightness = 0;
		try {
			systemBrightness = Settings.System.getInt(getActivity().getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return systemBrightness;
	}
	
	private int getSystemFontSize(){
		int font=myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.getValue();
		// Turns an even base size into a step with integer division, e.g. 30 gives 1 and 58 gives
		// 15; an odd size such as 31 also gives 1.
		return (font-30)/2+1;		
	}

}
