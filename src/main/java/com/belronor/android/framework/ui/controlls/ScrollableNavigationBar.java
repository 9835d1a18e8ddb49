/*
 * Horizontally scrollable tab bar that registers with the Navigator and highlights the tab whose
 * destination it reports. Tabs and divider images are interleaved in contentHolder, and
 * tabDestinations maps each tab index to its destination. A tab click asks the navigator to
 * navigate; the selection changes only in onNavigation. There a Scroller slides the selection
 * drawable from the old tab to the new one, drawn behind the tabs in dispatchDraw and advanced
 * through computeScroll. Arrow buttons page the scroll view, and they fade in or out as the scroll
 * position reaches either end.
 */
package com.belronor.android.framework.ui.controlls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.belronor.android.framework.ui.utils.ComponentsProvider;
import com.belronor.android.framework.ui.utils.Navigator;
import com.talvivan.android.weather.R;

public class ScrollableNavigationBar extends FrameLayout implements Navigator.OnNavigationListener {
	
	/**
	 * Marks that no tab is selected, both before the first tab is added and after resetTabs.
	 */
	private static final int INVALID_TAB = -1;

	protected static final String TAG = ScrollableNavigationBar.class.getSimpleName();

	private int scrollToLeftSrc = R.drawable.navigation_bar_scroll_to_left;
	
	private int scrollToRightSrc = R.drawable.navigation_bar_scroll_to_right;
	
	private LayoutInflater inflater;
	
	private View mainHolder;
	
	private LinearLayout contentHolder;
	
	protected HorizontalScrollView scroll;
	
	private ImageView scrollToLeftButton;
	private ImageView scrollToRightButton;
	
	private Animation inRight;
	private Animation outRight;
	private Animation inLeft;
	private Animation outLeft;
	
	private boolean showScrollButtons;

	/**
	 * Largest scroll offset, set in onLayout; handleScrollChanged compares against it to detect
	 * the right end.
	 */
	private int maxScrollX;
	
	private int curSelectedTabIndex = INVALID_TAB;

	/**
	 * Highlight drawn behind the selected tab during the slide animation. Its bounds are set in
	 * onLayout and its x position comes from the scroller.
	 */
	private Drawable selection;
	
	private int tabWidth;
	
	/**
	 * Its current X is the highlight's left edge in content coordinates while a slide runs.
	 */
	private Scroller scroller;
	
	private boolean animationInProgress;
	
	/**
	 * Key is the tab index and value is the destination. Several tabs may share one destination,
	 * as the edit-mode placeholders do.
	 */
	private SparseIntArray tabDestinations = new SparseIntArray(8);
	
	private Navigator navigator;
	
	public ScrollableNavigationBar(final Context context) {
		super(context);
		
		init();
	}

	public ScrollableNavigationBar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		
		initFromAttributes(context, attrs, defStyle);
		
		init();
	}

	/**
	 * Passes defStyle 0, so only the XML attributes and the field defaults decide the arrow
	 * drawables. The one-argument constructor keeps the defaults.
	 */
	public ScrollableNavigationBar(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Returns a TabIndicator only for an indicatable tab, and null otherwise. The tab layout must
	 * contain navigation_bar_item_text, plus navigation_bar_item_indicator when indicatable.
	 */
	public TabIndicator addTab(final int destination, final String tabTitle, final boolean indicatable) {
		
		View tab;
		if (indicatable) {
			// Inflated without a parent, so the layout params are supplied when initTab adds the
			// tab.
			tab = this.inflater.inflate(R.layout.navigation_bar_indicatable_tab, null);
		} else {
			tab = this.inflater.inflate(R.layout.navigation_bar_tab, null);
		} 
		
		initTab(tab, destination, tabTitle);
		
		return (indicatable) ? new TabIndicator((ImageView) tab.findViewById(R.id.navigation_bar_item_indicator)) : null; 
	}

	/**
	 * Drops tabs, dividers and the mapping together, so tab indices restart at 0 and the next
	 * added tab becomes selected.
	 */
	public void resetTabs() {
		this.tabDestinations.clear();
		this.contentHolder.removeAllViews();
		this.curSelectedTabIndex = INVALID_TAB;
	}
	
	private void initTab(final View tab, final int destination, final String tabTitle) {
		// Counted before any view is added, so the new tab gets the next index, e.g. 2 when two
		// tabs already exist.
		final int newTabIndex = getTabCount();
		
		// A divider goes before every tab except the first, which keeps tabs at the even child
		// positions.
		if (newTabIndex > 0) {
			final ImageView separator = new ImageView(getContext());
			separator.setImageResource(R.drawable.navigation_bar_tab_divider);
			
			this.contentHolder.addView(separator, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		
		tab.setOnClickListener(new TabClickListener(newTabIndex));
		
		final TextView text = (TextView) tab.findViewById(R.id.navigation_bar_item_text);
		text.setText(tabTitle);
		
		this.contentHolder.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0F));
		
		this.tabDestinations.put(newTabIndex, destination);
		
		// The first tab added is always selected; a later one takes the selection when the
		// navigator says its destination is active.
		if (this.curSelectedTabIndex == INVALID_TAB
				|| (this.navigator != null && this.navigator.isDestinationActive(destination))) {
			onNavigation(destination);
		}
	}

	// Tabs are separated by divider views, so each tab occupies every second child
	private int getTabCount() {
		// n tabs give 2n - 1 children, so e.g. 5 children give (5 + 1) / 2 = 3 tabs, and no
		// children give 0.
		return (this.contentHolder.getChildCount() + 1) / 2;
	}
	
	private View getTab(final int tabIndex) {
		// Skips the dividers; tab 2 is child 4. An index past the end returns null.
		return this.contentHolder.getChildAt(tabIndex * 2);
	}
	
	private void initFromAttributes(final Context context, final AttributeSet attrs, final int defStyle) {
		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ScrollableNavigationBar, defStyle, 0);

		this.scrollToLeftSrc = attributes.getResourceId(R.styleable.ScrollableNavigationBar_scrollToLeft_src, this.scrollToLeftSrc);
		this.scrollToRightSrc = attributes.getResourceId(R.styleable.ScrollableNavigationBar_srollToRight_src, this.scrollToRightSrc);
		
		attributes.recycle();
	}
	
	private void init() {
		// The decelerate interpolator makes the highlight slow down as it reaches the new tab.
		this.scroller = new Scroller(getContext(), new DecelerateInterpolator());
		
		// The in and out animations are paired by side: the right arrow slides in from and out to
		// the right, and the left arrow from and out to the left.
		this.inRight = AnimationUtils.makeInAnimation(getContext(), false);
		this.outRight = AnimationUtils.makeOutAnimation(getContext(), true);
		
		this.inLeft = AnimationUtils.makeInAnimation(getContext(), true);
		this.outLeft = AnimationUtils.makeOutAnimation(getContext(), false);
		
		this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mainHolder = this.inflater.inflate(R.layout.navigation_bar, null);
		addView(this.mainHolder);

		this.selection = getResources().getDrawable(R.drawable.navigation_bar_tab_selected);
		
		this.contentHolder = (LinearLayout) findViewById(R.id.navigation_bar_content_holder);
		
		this.scroll = (HorizontalScrollView) findViewById(R.id.navigation_bar_scroll);
		this.scroll.setScrollListener(new HorizontalScrollView.OnScrollListener() {
			
			@Override
			public void onScroll(final int l, final int t, final int oldl, final int oldt) {
				handleScrollChanged(l);
			}
		});
		
		this.scrollToLeftButton = (ImageView) findViewById(R.id.navigation_bar_scroll_to_left_button); 
		this.scrollToLeftButton.setImageResource(this.scrollToLeftSrc);
		this.scrollToLeftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScrollableNavigationBar.this.scroll.pageScroll(View.FOCUS_LEFT);
			}
		});
		
		this.scrollToRightButton = (ImageView) findViewById(R.id.navigation_bar_scroll_to_right_button); 
		this.scrollToRightButton.setImageResource(this.scrollToRightSrc);
		this.scrollToRightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScrollableNavigationBar.this.scroll.pageScroll(View.FOCUS_RIGHT);
			}
		});
		
		// Placeholder tabs for the layout preview. No navigator exists here, so only the first one
		// is selected.
		if (isInEditMode()) {
			addTab(0, "Tab1", false);
			addTab(0, "Tab2", false);
			addTab(0, "Tab3", false);
			addTab(0, "Tab4", false);
			addTab(0, "Tab5", false);
			addTab(0, "Tab6", false);
			addTab(0, "Tab7", false);
		} else {
			// Outside edit mode the context must implement ComponentsProvider. Registering here
			// means onNavigation can arrive as soon as the view is built.
			this.navigator = ((ComponentsProvider) getContext()).getNavigator();
			this.navigator.registerNavigationListener(this);
		}
	}
	
	/**
	 * A click on the already selected tab is ignored. Otherwise only the navigator is asked; the
	 * bar waits for its onNavigation callback to move the selection.
	 */
	protected void handleItemClick(final int index, final View item) {
		if (this.curSelectedTabIndex != index) {
			final int destinationTab = this.tabDestinations.get(index);
			
			this.navigator.navigateTo(destinationTab, null);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Arrows are shown only when the tab row is wider than the visible scroll area.
		if (this.contentHolder.getWidth() <= this.scroll.getWidth()) {
			this.scrollToLeftButton.setVisibility(View.GONE);
			this.scrollToRightButton.setVisibility(View.GONE);
			
			this.showScrollButtons = false;
		} else {
			this.showScrollButtons = true;
			handleScrollChanged(this.scroll.getScrollX());
		}
		
		// The highlight takes its width and height from the first tab, placed at the scroll view's
		// top within this frame.
		final View tab = getTab(0);
		if (tab != null) {
			this.tabWidth = tab.getWidth();
			
			final int topOffset = this.mainHolder.getTop() + this.scroll.getTop();
			this.selection.setBounds(0, topOffset, this.tabWidth, topOffset + tab.getHeight());
			
			// E.g. content 600px wide in a 400px scroll view gives 200, the offset at which the
			// row is fully scrolled right.
			this.maxScrollX = this.contentHolder.getWidth() - this.scroll.getWidth();
		}
	}
	
	@Override
	public void computeScroll() {
	    // While the scroller runs, each invalidate draws another frame with a new offset. After
	    // the scroller finishes, one last pass ends the animation.
	    if (this.animationInProgress && this.scroller.computeScrollOffset()) {
			invalidate();
		} else if (this.animationInProgress && this.scroller.isFinished()) {
			this.animationInProgress = false;

			// The tab gets its selected state only once the highlight has arrived. The old tab was
			// cleared when the slide started.
			getTab(this.curSelectedTabIndex).setSelected(true);
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (this.animationInProgress) {
			
			// Subtracting the scroll offset turns the content-space X into this frame's space, so
			// the highlight stays under the tabs while the row is scrolled.
			final int translateX = this.scroller.getCurrX() - this.scroll.getScrollX(); 
			if (translateX < getWidth() || translateX > -this.tabWidth) { 
				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				canvas.translate(translateX, 0);
				this.selection.draw(canvas);
				canvas.restore();
			}	
		}
		
		// Children are drawn after the highlight, so the highlight appears behind the tab content.
		super.dispatchDraw(canvas);
	}
	
	/**
	 * With maxScrollX 200: offset 0 hides left and shows right, 200 shows left and hides right,
	 * and 120 shows both.
	 */
	protected void handleScrollChanged(final int scrollX) {
		if (this.showScrollButtons) {
			if (scrollX == 0) {
				hideScrollToLeft();
				showScrollToRight();
			} else if (scrollX == this.maxScrollX) {
				showScrollToLeft();
				hideScrollToRight();
			} else {
				showScrollToLeft();
				showScrollToRight();
			}
		}
	}

	private void hideScrollToLeft() {
		// The visibility check keeps the animation from restarting on every scroll event while the
		// button is already hidden.
		if (this.scrollToLeftButton.getVisibility() != View.INVISIBLE) {
			this.scrollToLeftButton.startAnimation(this.outLeft);
			this.scrollToLeftButton.setVisibility(View.INVISIBLE);
		}
	}

	private void hideScrollToRight() {
		if (this.scrollToRightButton.getVisibility() != View.INVISIBLE) {
			this.scrollToRightButton.startAnimation(this.outRight);
			this.scrollToRightButton.setVisibility(View.INVISIBLE);
		}
	}

	private void showScrollToLeft() {
		// The button is made visible before its animation starts, so the slide-in is actually
		// drawn.
		if (this.scrollToLeftButton.getVisibility() != View.VISIBLE) {
			this.scrollToLeftButton.setVisibility(View.VISIBLE);
			this.scrollToLeftButton.startAnimation(this.inLeft);
		}
	}

	private void showScrollToRight() {
		if (this.scrollToRightButton.getVisibility() != View.VISIBLE) {
			this.scrollToRightButton.setVisibility(View.VISIBLE);
			this.scrollToRightButton.startAnimation(this.inRight);
		}
	}
	
	@Override
	public void onNavigation(final int destination) {
		
		// Finds the first tab, in index order, whose destination matches. A destination with no
		// tab leaves the selection unchanged.
		final int indexOfTabIndex = this.tabDestinations.indexOfValue(destination); 
		if (indexOfTabIndex >= 0) {
			
			final int tabIndex = this.tabDestinations.keyAt(indexOfTabIndex);
			
			// Remembers whether a slide was already running, so a new one can start from the
			// highlight's current position rather than jump.
			final boolean continueAnimation = this.animationInProgress;
			this.animationInProgress = true;
			
			int oldLeft = 0;
			if (this.curSelectedTabIndex != INVALID_TAB) {
				final View currentSelection = getTab(this.curSelectedTabIndex);
				currentSelection.setSelected(false);
				
				// Without a previous selection the highlight starts from x = 0.
				oldLeft = currentSelection.getLeft();
			}
			
			this.curSelectedTabIndex = tabIndex;
			
			final View newSelection = getTab(this.curSelectedTabIndex);
			
			if (continueAnimation) {
				oldLeft = this.scroller.getCurrX();
			}
			
			// The distance is the new left minus the start, e.g. from 0 to a tab at 240px the
			// highlight moves by +240.
			this.scroller.startScroll(oldLeft, 0, newSelection.getLeft() - oldLeft, 0);
			invalidate();
		}
	}
	
	private class TabClickListener implements OnClickListener {
		
		private final int index;

		/**
		 * Captures the tab's index when the tab is added. The index stays valid until resetTabs
		 * clears the tabs.
		 */
		private TabClickListener(final int tabIndex) {
			this.index = tabIndex;
		}

		@Override
		public void onClick(View v) {
			handleItemClick(this.index, v);
		}
	}
	
	/**
	 * Handle returned by addTab for showing, changing or hiding the badge image of one indicatable
	 * tab.
	 */
	public static class TabIndicator {
		private ImageView indicator;
		
		public TabIndicator(final ImageView indicator) {
			this.indicator = indicator;
		}

		public void setIndicator(final int image) {
			this.indicator.setVisibility(View.VISIBLE);
			this.indicator.setImageResource(image);
		}
		
		public void setIndicator(final Drawable image) {
			this.indicator.setVisibility(View.VISIBLE);
			this.indicator.setImageDrawable(image);
		}
		
		public void hideIndicator() {
			this.indicator.setVisibility(View.GONE);
		}
		
	}
}
