// Stand-in for the FBReader engine's reader activity: shows the book's title and file (no EPUB rendering) in the reader's options, with the app's settings panels below.
package org.geometerplus.android.fbreader;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solbeno.app.FBConstants;
import com.solbeno.app.TestFragmentOne;
import com.solbeno.app.TestFragmentTwo;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.options.ColorProfile;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;

import bean.BaseBookEntity;
import bean.ConstantValue;

/**
 * The intent must carry a BaseBookEntity under ConstantValue.BASEBOOK, or onCreate fails on the
 * title lookup. While the activity is alive it is both FBConstants.fbreader and the app's view
 * widget. Every redraw hook (reset, repaint, changeNightStatus, changeLayout) only reapplies the
 * current profile's background, the day or night text colour, and the base style's size and line
 * space.
 */
public class FBReader extends FragmentActivity implements ZLViewWidget {
	private FBReaderApp myFBReaderApp;
	private TextView myTextView;
	private int myPanelOneId;
	private int myPanelTwoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myFBReaderApp = FBReaderApp.Instance();
		if (myFBReaderApp == null) {
			myFBReaderApp = new FBReaderApp(Paths.systemInfo(this), new BookCollectionShadow());
		}
		BaseBookEntity book = (BaseBookEntity) getIntent().getSerializableExtra(ConstantValue.BASEBOOK);

		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		myTextView = new TextView(this);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		myTextView.setPadding(padding, padding, padding, padding);
		myTextView.setText((book.getTitle() != null ? book.getTitle() + "\n" : "") + book.getBook_path()
				+ (book.isPreReader() ? "\n试读" : ""));
		column.addView(myTextView);
		// Panel containers keep their ids across a re-creation, so restored panels find them again.
		myPanelOneId = savedInstanceState == null ? View.generateViewId() : savedInstanceState.getInt("panelOne");
		myPanelTwoId = savedInstanceState == null ? View.generateViewId() : savedInstanceState.getInt("panelTwo");
		FrameLayout panelOne = new FrameLayout(this);
		panelOne.setId(myPanelOneId);
		column.addView(panelOne);
		FrameLayout panelTwo = new FrameLayout(this);
		panelTwo.setId(myPanelTwoId);
		column.addView(panelTwo);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(column);
		setContentView(scroll);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(myPanelOneId, new TestFragmentOne())
					.add(myPanelTwoId, new TestFragmentTwo()).commit();
		}

		myFBReaderApp.setViewWidget(this);
		FBConstants.fbreader = this;
		applyOptions();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("panelOne", myPanelOneId);
		outState.putInt("panelTwo", myPanelTwoId);
	}

	@Override
	protected void onDestroy() {
		FBConstants.fbreader = null;
		myFBReaderApp.setViewWidget(null);
		super.onDestroy();
	}

	/** Called after the colour profile switched between day and night. */
	public void changeNightStatus() {
		applyOptions();
	}

	/** Called after the background changed. */
	public void changeLayout() {
		applyOptions();
	}

	@Override
	public void reset() {
		applyOptions();
	}

	@Override
	public void repaint() {
		applyOptions();
	}

	/** Shows the text in the current profile's background, font size (px) and line space (tenths of a line). */
	private void applyOptions() {
		ZLColor background = myFBReaderApp.ViewOptions.getColorProfile().BackgroundOption.getValue();
		myTextView.setBackgroundColor(Color.rgb(background.Red, background.Green, background.Blue));
		boolean night = ColorProfile.NIGHT.equals(myFBReaderApp.ViewOptions.ColorProfileName.getValue());
		myTextView.setTextColor(night ? Color.LTGRAY : Color.BLACK);
		myTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.getValue());
		myTextView.setLineSpacing(0,
				myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.getValue() / 10f);
		myTextView.requestLayout();
	}
}
