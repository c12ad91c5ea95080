package jp.meldaza.lcall;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.meldaza.lcall.util.Utils;

/**
 * Tab bar where items share the width equally inside side margins. One indicator view sits under
 * the selected item and slides between items.
 */
public class UcallTab extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    private static final int ANIMATION_DURATION = 200;
    private static final int SELECTION_DELAY = 250;
    private static final int LAYOUT_MP = FrameLayout.LayoutParams.MATCH_PARENT;
    private static final int LAYOUT_WC = FrameLayout.LayoutParams.WRAP_CONTENT;

    int selectedIndex;
    int marginDp;
    int marginPx;
    int itemWidth;
    int itemHeight;
    LinearLayout tabItemsContainer;
    View indicator;
	final ArrayList<UcallTabItem> items = new ArrayList<UcallTabItem>();
	boolean isViewInitialized;
	OnTabSelectedListener listener;
	Handler handler;
	Runnable indicatorLayoutRunnable;

	public UcallTab(Context context) {
        super(context);
        initMargin(context);
    }

    public UcallTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMargin(context);
    }

    public UcallTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMargin(context);
    }

    void initMargin(Context context) {
    	marginDp = 4;
    	// marginPx is applied on both sides of the item container and of the indicator. Item
    	// widths are computed without it.
    	marginPx = (int)Utils.convertDpToPixel(marginDp, context);
    }

	@Override
	public void onClick(View button) {
		// The tag is the item's index, set in UcallTabItem's constructor.
		int index = (Integer)button.getTag();
		// Must run before selectedIndex changes: the animation starts from the old selectedIndex
		// position.
		moveIndicator(index);
        tabBackgroundMove(index);
		int oldIndex = selectedIndex;
		selectedIndex = index;
		// Re-tapping the selected tab skips unselected(), but the listener still fires with index
		// == oldIndex.
		if (index != oldIndex) items.get(oldIndex).unselected();
		if (listener != null) {
			listener.onTabSelected(index, oldIndex);
		}
	}

	public void tabBackgroundMove(int index){

	}

	public void moveIndicator(int index) {
		// Before the first indicator layout nothing moves, and the item's selected() fade is
		// skipped too.
		if (!isViewInitialized) return;
		int from = selectedIndex * itemWidth;
		int to = index * itemWidth;
		// Offsets are absolute pixels from the layout position. For example, with itemWidth 354,
		// moving from tab 0 to tab 2 animates 0 to 708.
		TranslateAnimation animation = new TranslateAnimation(from, to, indicator.getTop(), indicator.getTop());
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(ANIMATION_DURATION);
		// translationX is cleared first and fillAfter holds the end offset, so the indicator stays
		// under the new tab.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		indicator.setTranslationX(0);
		indicator.startAnimation(animation);
		items.get(index).selected();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the touch is not consumed and the button's click still fires.
		return false;
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}

	public void selectTab(int index) {
		// Routed through onClick so a programmatic selection animates and notifies the listener
		// like a tap.
		onClick(items.get(index).button);
	}

	public UcallTabItem addItem(int title, int icon, int selectedIcon) {
		// The first item creates the indicator before the container, so the indicator is drawn
		// beneath the items. It stays hidden until updateIndicatorLayout runs.
		if (items.size() == 0) {
			handler = new Handler();
			indicatorLayoutRunnable = new Runnable() {
				public void run() {
					updateIndicatorLayout();
				}
			};

			indicator = new View(getContext());
			indicator.setBackgroundResource(R.drawable.tab_selected_bg);
			indicator.setVisibility(View.GONE);
			addView(indicator);

			tabItemsContainer = new LinearLayout(getContext());
			LayoutParams lp = new LayoutParams(LAYOUT_MP, LAYOUT_MP);
			lp.gravity = Gravity.START|Gravity.TOP;
			lp.setMargins(marginPx, 0, marginPx, 0);
			tabItemsContainer.setLayoutParams(lp);
			addView(tabItemsContainer);
		}
		// The index is the item's 0-based position, taken before it is added.
		UcallTabItem item = new UcallTabItem(getContext(), title, icon, selectedIcon, items.size());
		items.add(item);
		tabItemsContainer.addView(item.getView());
		return item;
	}
		
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed && items.size() > 0) {
			// Integer division drops the remainder. For example, width 1080 with marginPx 8 and 3
			// items gives (1080 - 16) / 3 = 354.
			itemWidth = (r - l - marginPx * 2) / items.size();
			itemHeight = b - t;
	        // Posted, so the indicator's layout params change after this layout pass rather than
	        // inside it.
	        handler.post(indicatorLayoutRunnable);

			if (items.size() > 0) items.get(selectedIndex).selected();
		}
		
		
		super.onLayout(changed, l, t, r, b);
	}
	
	/**
	 * Runs once the item size is known. It places the indicator under selectedIndex and enables
	 * moveIndicator.
	 */
	void updateIndicatorLayout() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)indicator.getLayoutParams();
		lp.gravity = Gravity.START|Gravity.TOP;
		lp.setMargins(marginPx, 0, marginPx, 0);
        lp.width = itemWidth;
		lp.height = itemHeight;
		indicator.setLayoutParams(lp);
		indicator.setTranslationX(itemWidth * selectedIndex);
        indicator.setVisibility(View.VISIBLE);
        isViewInitialized = true;
	}
	
	public class UcallTabItem {
		public int title;
		public int icon;
		public int selectedIcon;

		Context context;
		Button button;
		TextView textView;
		ImageView imageView;
		TextView selectedTextView;
		ImageView selectedImageView;
		View view;

		public UcallTabItem(Context context, int title, int icon, int selectedIcon, int index) {
    		this.context = context;
    		this.title = title;
    		this.icon = icon;
        	this.selectedIcon = selectedIcon;

    		view = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
    		// Width 0 with weight 1 makes every item take an equal share of the container.
    		view.setLayoutParams(new LinearLayout.LayoutParams(0, LAYOUT_MP, 1));

        	textView = view.findViewById(R.id.title);
        	textView.setText(title);
        	
        	selectedTextView = view.findViewById(R.id.titleSelected);
        	selectedTextView.setText(title);

            imageView = view.findViewById(R.id.icon);
        	imageView.setImageResource(icon);

        	selectedImageView = view.findViewById(R.id.iconSelected);
        	selectedImageView.setImageResource(selectedIcon);

        	button = view.findViewById(R.id.button);
        	button.setOnClickListener(UcallTab.this);
        	button.setOnTouchListener(UcallTab.this);
        	button.setTag(index);
    	}
		
		/**
		 * Crossfades from the normal views to the selected ones. Alphas are reset first, so a
		 * repeat call restarts the fade. unselected() does the reverse.
		 */
		public void selected() {
			imageView.setAlpha(1f);
			imageView.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
			selectedImageView.setAlpha(0f);
			selectedImageView.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
			textView.setAlpha(1f);
			textView.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
			selectedTextView.setAlpha(0f);
			selectedTextView.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
		}
		
		public void unselected() {
			imageView.setAlpha(0f);
			imageView.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
			selectedImageView.setAlpha(1f);
			selectedImageView.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
			textView.setAlpha(0f);
			textView.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
			selectedTextView.setAlpha(1f);
			selectedTextView.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
		}
		
		public View getView() {
			return view;
		}
	}

	public interface OnTabSelectedListener {
		void onTabSelected(int index, int oldIndex);
	} 

}
