/*
 * Builds a reading-settings panel that reads and writes options on the shared FBReaderApp
 * instance: base font size, window brightness, page background color and line spacing.
 * onCreateView inflates the layout, sets each control from the current option values, then
 * attaches listeners that write a new value and ask the reader's view widget to redraw. The six
 * checkmark images and three line-spacing backgrounds act as the panel's own record of which
 * choice is active. Handlers that change text metrics call clearTextCaches before repaint, while
 * background handlers call reset before repaint.
 */
package com.alvara.sheguan.shuku;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solbeno.app.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.util.ZLColor;

public class TestFragmentOne extends Fragment {

    /**
     * Two tappable font-size controls: layoutFontJia lowers the base font size and layoutFontJian
     * raises it, each in steps of 2.
     */
    private RelativeLayout layoutFontJia, layoutFontJian;
    /**
     * Process-wide reader instance from FBReaderApp.Instance(); every control in this panel reads
     * and writes options through it.
     */
    private FBReaderApp myFBReaderApp;
    private TextView textFont;
    private SeekBar lightSeekBar;
    /**
     * Window attributes of the hosting activity, fetched once and then changed in place by the
     * brightness slider before each setAttributes call.
     */
    private WindowManager.LayoutParams lp;
    /**
     * Tap targets for the six background colors, paired by index with bgcolorImg1 to bgcolorImg6.
     */
    private RelativeLayout layoutBgcolor1, layoutBgcolor2, layoutBgcolor3, layoutBgcolor4, layoutBgcolor5, layoutBgcolor6;
    /**
     * Checkmarks for the six background colors; exactly one is made VISIBLE when a color is
     * chosen, and isShown() on it is used as the test for "already selected".
     */
    private ImageView bgcolorImg1, bgcolorImg2, bgcolorImg3, bgcolorImg4, bgcolorImg5, bgcolorImg6;
    /**
     * Three line-spacing choices mapped to LineSpaceOption values 14, 17 and 20; the selected one
     * gets the book_line_jianju background and the others book_line_jianju_bgwhite.
     */
    private RelativeLayout layoutBgline1, layoutBgline2, layoutBgline3;

    /**
     * Inflates testpopwindow_one, syncs every control with the reader's current options and wires
     * the click and slider listeners. No option is written during setup; writes happen only inside
     * the listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.testpopwindow_one, container, false);
        myFBReaderApp = (FBReaderApp) FBReaderApp.Instance();

        textFont = (TextView) view.findViewById(com.alvara.sg.R.id.changefont_tv_num);//字号
        // Label shows the current base-style font size, for example "字号 18" when FontSizeOption
        // holds 18.
        textFont.setText("字号 " + (myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.getValue() + ""));
        layoutFontJia = (RelativeLayout) view.findViewById(R.id.font_ly_jia);//字号减小
        layoutFontJia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is read fresh on each tap rather than cached, so changes made
                // elsewhere to FontSizeOption are respected.
                int fontSize = myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.getValue();
                // Lower bound: a step is taken only if the result stays at or above 5, so from 6
                // the tap does nothing, and from 7 it goes to 5.
                if((fontSize-2) >= 5) {
                    myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.setValue(fontSize-2);
                    textFont.setText("字号 " + (myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.getValue() + ""));
                    // Cached text layout depends on font size, so caches are dropped before
                    // repaint; otherwise the page would redraw with the old metrics.
                    myFBReaderApp.clearTextCaches();
                    myFBReaderApp.getViewWidget().repaint();
                }
            }
        });

        layoutFontJian = (RelativeLayout) view.findViewById(R.id.font_ly_jian);//字号增大
        layoutFontJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int fontSize = myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.getValue();
                // Upper bound: the step is taken only if the result is at most 144, so 143 stays
                // 143 and 142 becomes 144.
                if((fontSize+2) <= 144) {
                    myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.setValue(fontSize+2);
                    textFont.setText("字号" + (myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.getValue() + ""));
                    myFBReaderApp.clearTextCaches();
                    myFBReaderApp.getViewWidget().repaint();
                }
            }
        });

        textFont.setText("字号 " + (myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.getValue() + ""));

        lightSeekBar = (SeekBar)view.findViewById(com.alvara.sg.R.id.seekbar);
        // Maps the system brightness (0 to 255) onto the 0 to 100 slider with integer division,
        // for example 128 * 100 / 255 = 50. If the setting cannot be read, getSystemBrightness
        // returns 0 and the slider starts at 0.
        lightSeekBar.setProgress(getSystemBrightness() * 100 / 255); // 系统亮度为0-255，进度条为0-100
        // Brightness is applied through this window's attributes only, so the system-wide
        // brightness setting is never written.
        lp = getActivity().getWindow().getAttributes();
        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               // Converts progress to the 0.0 to 1.0 range that screenBrightness expects, for
               // example progress 65 gives 0.65.
               float brightness =  (float)progress / 100;
                // Floor of 0.2 keeps the screen from going fully dark: progress 0 to 20 all give
                // 0.2, and progress 10 gives 0.1 before clamping.
                if(brightness < 0.2) brightness = 0.2f;
                lp.screenBrightness = brightness;
                // Changes to lp take effect only once it is handed back to the window, so
                // setAttributes runs on every progress change.
                getActivity().getWindow().setAttributes(lp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        layoutBgcolor1 = (RelativeLayout)view.findViewById(com.alvara.sg.R.id.bgcolor_ly1);
        bgcolorImg1 = (ImageView) view.findViewById(com.alvara.sg.R.id.bgcolor_ok1);
        layoutBgcolor2 = (RelativeLayout)view.findViewById(com.alvara.sg.R.id.bgcolor_ly2);
        bgcolorImg2 = (ImageView) view.findViewById(com.alvara.sg.R.id.bgcolor_ok2);
        layoutBgcolor3 = (RelativeLayout)view.findViewById(com.alvara.sg.R.id.bgcolor_ly3);
        bgcolorImg3 = (ImageView) view.findViewById(com.alvara.sg.R.id.bgcolor_ok3);
        layoutBgcolor4 = (RelativeLayout)view.findViewById(com.alvara.sg.R.id.bgcolor_ly4);
        bgcolorImg4 = (ImageView) view.findViewById(com.alvara.sg.R.id.bgcolor_ok4);
        layoutBgcolor5 = (RelativeLayout)view.findViewById(com.alvara.sg.R.id.bgcolor_ly5);
        bgcolorImg5 = (ImageView) view.findViewById(com.alvara.sg.R.id.bgcolor_ok5);
        layoutBgcolor6 = (RelativeLayout)view.findViewById(com.alvara.sg.R.id.bgcolor_ly6);
        bgcolorImg6 = (ImageView) view.findViewById(com.alvara.sg.R.id.bgcolor_ok6);

        layoutBgline1 = (RelativeLayout)view.findViewById(com.alvara.sg.R.id.bgline_ly1);
        layoutBgline2 = (RelativeLayout)view.findViewById(com.alvara.sg.R.id.bgline_ly2);
        layoutBgline3 = (RelativeLayout)view.findViewById(com.alvara.sg.R.id.bgline_ly3);

        // Picks the checkmark to show by comparing the background color's toString() with fixed
        // strings, so it depends on ZLColor formatting as "ZLColor(r, g, b)". If no string
        // matches, none of these branches runs and all six images keep the visibility set in the
        // layout.
        if( myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.getValue().toString().equals("ZLColor(240, 240, 240)")) {
            bgcolorImg1.setVisibility(View.VISIBLE);
            bgcolorImg2.setVisibility(View.GONE);
            bgcolorImg3.setVisibility(View.GONE);
            bgcolorImg4.setVisibility(View.GONE);
            bgcolorImg5.setVisibility(View.GONE);
            bgcolorImg6.setVisibility(View.GONE);
        } else if(myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.getValue().toString().equals("ZLColor(231, 220, 201)")) {
            bgcolorImg2.setVisibility(View.VISIBLE);
            bgcolorImg1.setVisibility(View.GONE);
            bgcolorImg3.setVisibility(View.GONE);
            bgcolorImg4.setVisibility(View.GONE);
            bgcolorImg5.setVisibility(View.GONE);
            bgcolorImg6.setVisibility(View.GONE);
        } else if(myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.getValue().toString().equals("ZLColor(201, 231, 231)")) {
            bgcolorImg3.setVisibility(View.VISIBLE);
            bgcolorImg1.setVisibility(View.GONE);
            bgcolorImg2.setVisibility(View.GONE);
            bgcolorImg4.setVisibility(View.GONE);
            bgcolorImg5.setVisibility(View.GONE);
            bgcolorImg6.setVisibility(View.GONE);
        } else if(myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.getValue().toString().equals("ZLColor(211, 223, 199)")) {
            bgcolorImg4.setVisibility(View.VISIBLE);
            bgcolorImg1.setVisibility(View.GONE);
            bgcolorImg2.setVisibility(View.GONE);
            bgcolorImg3.setVisibility(View.GONE);
            bgcolorImg5.setVisibility(View.GONE);
            bgcolorImg6.setVisibility(View.GONE);
        } else if(myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.getValue().toString().equals("ZLColor(231, 205, 205)")) {
            bgcolorImg5.setVisibility(View.VISIBLE);
            bgcolorImg1.setVisibility(View.GONE);
            bgcolorImg2.setVisibility(View.GONE);
            bgcolorImg3.setVisibility(View.GONE);
            bgcolorImg4.setVisibility(View.GONE);
            bgcolorImg6.setVisibility(View.GONE);
        } else if(myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.getValue().toString().equals("ZLColor(255, 244, 194)")) {
            bgcolorImg6.setVisibility(View.VISIBLE);
            bgcolorImg1.setVisibility(View.GONE);
            bgcolorImg2.setVisibility(View.GONE);
            bgcolorImg3.setVisibility(View.GONE);
            bgcolorImg4.setVisibility(View.GONE);
            bgcolorImg5.setVisibility(View.GONE);
        }

        // Highlights the line-spacing button that matches LineSpaceOption. Any value other than
        // 14, 17 or 20 falls to the else branch, which highlights the first button without
        // changing the option.
        if(myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.getValue() == 14) {
            layoutBgline1.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju);
            layoutBgline2.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju_bgwhite);
            layoutBgline3.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju_bgwhite);
        } else if(myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.getValue() == 17){
            layoutBgline2.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju);
            layoutBgline1.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju_bgwhite);
            layoutBgline3.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju_bgwhite);
        } else if(myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.getValue() == 20){
            layoutBgline3.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju);
            layoutBgline1.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju_bgwhite);
            layoutBgline2.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju_bgwhite);
        }else {
            layoutBgline1.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju);
            layoutBgline2.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju_bgwhite);
            layoutBgline3.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju_bgwhite);
        }

        layoutBgcolor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShown() is true only when this checkmark and all its ancestors are visible, so
                // tapping the color that is already selected does nothing.
                if(!bgcolorImg1.isShown()) {
                    // When the color profile name equals "defaultDark", the "day" action runs
                    // first, so the new background is written to the profile that
                    // getColorProfile() returns after that action.
                    if(myFBReaderApp.ViewOptions.ColorProfileName.getValue().equals("defaultDark")) {
                        myFBReaderApp.runAction("day");
                    }
                    bgcolorImg1.setVisibility(View.VISIBLE);
                    bgcolorImg2.setVisibility(View.GONE);
                    bgcolorImg3.setVisibility(View.GONE);
                    bgcolorImg4.setVisibility(View.GONE);
                    bgcolorImg5.setVisibility(View.GONE);
                    bgcolorImg6.setVisibility(View.GONE);
                    // Wallpaper is set to an empty string before the solid color is stored, so the
                    // chosen color is not hidden behind a wallpaper image.
                    myFBReaderApp.ViewOptions.getColorProfile().WallpaperOption.setValue("");
                    myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.setValue(
                            new ZLColor(240, 240, 240));
                    // reset() is called before repaint() so the widget redraws from the changed
                    // color profile instead of from a page it already rendered.
                    myFBReaderApp.getViewWidget().reset();
                    myFBReaderApp.getViewWidget().repaint();
                }
            }
        });
        layoutBgcolor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the first color: skip if already selected, leave "defaultDark" via
                // the "day" action, move the checkmark, clear the wallpaper, store the color, then
                // reset and repaint.
                if(!bgcolorImg2.isShown()) {
                    if(myFBReaderApp.ViewOptions.ColorProfileName.getValue().equals("defaultDark")) {
                        myFBReaderApp.runAction("day");
                    }
                    bgcolorImg2.setVisibility(View.VISIBLE);
                    bgcolorImg1.setVisibility(View.GONE);
                    bgcolorImg3.setVisibility(View.GONE);
                    bgcolorImg4.setVisibility(View.GONE);
                    bgcolorImg5.setVisibility(View.GONE);
                    bgcolorImg6.setVisibility(View.GONE);
                    myFBReaderApp.ViewOptions.getColorProfile().WallpaperOption.setValue("");
                    // These RGB values must stay identical to the "ZLColor(231, 220, 201)" string
                    // checked at setup, or the checkmark will not be restored when the panel is
                    // rebuilt.
                    myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.setValue(
                            new ZLColor(231, 220, 201));
                    myFBReaderApp.getViewWidget().reset();
                    myFBReaderApp.getViewWidget().repaint();
                }
            }
        });
        layoutBgcolor3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!bgcolorImg3.isShown()) {
                    if(myFBReaderApp.ViewOptions.ColorProfileName.getValue().equals("defaultDark")) {
                        myFBReaderApp.runAction("day");
                    }
                    bgcolorImg3.setVisibility(View.VISIBLE);
                    bgcolorImg2.setVisibility(View.GONE);
                    bgcolorImg1.setVisibility(View.GONE);
                    bgcolorImg4.setVisibility(View.GONE);
                    bgcolorImg5.setVisibility(View.GONE);
                    bgcolorImg6.setVisibility(View.GONE);
                    myFBReaderApp.ViewOptions.getColorProfile().WallpaperOption.setValue("");
                    // Must match the "ZLColor(201, 231, 231)" string used at setup to restore the
                    // third checkmark.
                    myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.setValue(
                            new ZLColor(201, 231, 231));
                    myFBReaderApp.getViewWidget().reset();
                    myFBReaderApp.getViewWidget().repaint();
                }
            }
        });
        layoutBgcolor4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!bgcolorImg4.isShown()) {
                    if(myFBReaderApp.ViewOptions.ColorProfileName.getValue().equals("defaultDark")) {
                        myFBReaderApp.runAction("day");
                    }
                    bgcolorImg4.setVisibility(View.VISIBLE);
                    bgcolorImg2.setVisibility(View.GONE);
                    bgcolorImg3.setVisibility(View.GONE);
                    bgcolorImg1.setVisibility(View.GONE);
                    bgcolorImg5.setVisibility(View.GONE);
                    bgcolorImg6.setVisibility(View.GONE);
                    myFBReaderApp.ViewOptions.getColorProfile().WallpaperOption.setValue("");
                    // Must match the "ZLColor(211, 223, 199)" string used at setup to restore the
                    // fourth checkmark.
                    myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.setValue(
                            new ZLColor(211, 223, 199));
                    myFBReaderApp.getViewWidget().reset();
                    myFBReaderApp.getViewWidget().repaint();
                }
            }
        });
        layoutBgcolor5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!bgcolorImg5.isShown()) {
                    if(myFBReaderApp.ViewOptions.ColorProfileName.getValue().equals("defaultDark")) {
                        myFBReaderApp.runAction("day");
                    }
                    bgcolorImg5.setVisibility(View.VISIBLE);
                    bgcolorImg2.setVisibility(View.GONE);
                    bgcolorImg3.setVisibility(View.GONE);
                    bgcolorImg4.setVisibility(View.GONE);
                    bgcolorImg1.setVisibility(View.GONE);
                    bgcolorImg6.setVisibility(View.GONE);
                    myFBReaderApp.ViewOptions.getColorProfile().WallpaperOption.setValue("");
                    // Must match the "ZLColor(231, 205, 205)" string used at setup to restore the
                    // fifth checkmark.
                    myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.setValue(
                            new ZLColor(231, 205, 205));
                    myFBReaderApp.getViewWidget().reset();
                    myFBReaderApp.getViewWidget().repaint();
                }
            }
        });
        layoutBgcolor6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!bgcolorImg6.isShown()) {
                    if(myFBReaderApp.ViewOptions.ColorProfileName.getValue().equals("defaultDark")) {
                        myFBReaderApp.runAction("day");
                    }
                    bgcolorImg6.setVisibility(View.VISIBLE);
                    bgcolorImg5.setVisibility(View.GONE);
                    bgcolorImg2.setVisibility(View.GONE);
                    bgcolorImg3.setVisibility(View.GONE);
                    bgcolorImg4.setVisibility(View.GONE);
                    bgcolorImg1.setVisibility(View.GONE);
                    myFBReaderApp.ViewOptions.getColorProfile().WallpaperOption.setValue("");
                    // Must match the "ZLColor(255, 244, 194)" string used at setup to restore the
                    // sixth checkmark.
                    myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.setValue(
                            new ZLColor(255, 244, 194));
                    myFBReaderApp.getViewWidget().reset();
                    myFBReaderApp.getViewWidget().repaint();
                }
            }
        });

        // Line-spacing taps have no "already selected" guard: each tap rewrites the option, clears
        // text caches and repaints, even if the value is unchanged.
        layoutBgline1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 14 is one of the three values the setup code recognizes; changing it here
                // requires the matching change in the check that restores the highlight.
                myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.setValue(14);
                // Line spacing changes text layout, so caches are cleared before repaint, in the
                // same way as the font-size handlers.
                myFBReaderApp.clearTextCaches();
                myFBReaderApp.getViewWidget().repaint();
                layoutBgline1.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju);
                layoutBgline2.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju_bgwhite);
                layoutBgline3.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju_bgwhite);
            }
        });
        layoutBgline2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 17 must match the value checked at setup to highlight the second button.
                myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.setValue(17);
                myFBReaderApp.clearTextCaches();
                myFBReaderApp.getViewWidget().repaint();
                layoutBgline2.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju);
                layoutBgline1.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju_bgwhite);
                layoutBgline3.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju_bgwhite);
            }
        });
        layoutBgline3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 20 must match the value checked at setup to highlight the third button.
                myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.setValue(20);
                myFBReaderApp.clearTextCaches();
                myFBReaderApp.getViewWidget().repaint();
                layoutBgline3.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju);
                layoutBgline1.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju_bgwhite);
                layoutBgline2.setBackgroundResource(com.alvara.sg.R.drawable.book_line_jianju_bgwhite);
            }
        });

        return view;
    }

    /**
     * Reads the system SCREEN_BRIGHTNESS setting from the activity's content resolver. If the
     * setting is missing, the exception's stack trace is printed and 0 is returned, so callers get
     * a value in 0 to 255 or the fallback 0, never an exception.
     */
    private int getSystemBrightness() {
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(getActivity().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }
}
