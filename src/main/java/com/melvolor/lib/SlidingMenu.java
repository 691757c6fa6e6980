package com.melvolor.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu container: the menu (behind view) lies under the content (above view), and the content
 * slides right to show the menu, leaving behindOffset pixels of it visible. The content can be
 * dragged from its left margin or anywhere, as the touch mode says.
 */
public class SlidingMenu extends FrameLayout {

	/** Drag starts only from the left margin of the content. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Drag starts anywhere on the content. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** The content cannot be dragged. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIMATION_MS = 250;

	/** Called when the menu has been opened. */
	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout behindView;
	private final FrameLayout aboveView;
	private final View fadeView;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private float behindScrollScale = 0.33f;
	private float fadeDegree = 0.33f;
	private boolean fadeEnabled = true;
	private boolean slidingEnabled = true;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean menuShowing;
	/** Current slide of the content, 0 (closed) to getMenuWidth() (open). */
	private float offset;
	private Runnable stepRunnable;

	private final int touchSlop;
	private final int marginWidth;
	private float downX, downY, downOffset;
	private boolean dragging, tracking;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 48 dp in pixels, for example 96 px at density 2.
		marginWidth = (int) (48 * getResources().getDisplayMetrics().density);
		behindView = new FrameLayout(context);
		aboveView = new FrameLayout(context);
		// Clickable, so touches on the content are taken by it and never reach the menu
		// underneath.
		aboveView.setClickable(true);
		aboveView.setBackgroundColor(Color.WHITE);
		fadeView = new View(context);
		fadeView.setBackgroundColor(Color.BLACK);
		fadeView.setAlpha(0f);
		// The order of addView is the drawing order: menu at the bottom, then the fade over the
		// menu, then the content on top.
		addView(behindView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(fadeView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(aboveView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
		applyOffset();
	}

	/** Sets the view shown above the menu (the screen content). */
	public void setContent(View view) {
		aboveView.removeAllViews();
		aboveView.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Sets the menu view, shown behind the content. */
	public void setMenu(View view) {
		behindView.removeAllViews();
		behindView.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Width of the content still visible when the menu is open. */
	public void setBehindOffsetRes(int resId) {
		int pixels = getResources().getDimensionPixelSize(resId);
		behindOffset = pixels;
		LayoutParams params = (LayoutParams) behindView.getLayoutParams();
		// The right margin makes the menu exactly as wide as the open slide, getMenuWidth().
		params.rightMargin = pixels;
		behindView.setLayoutParams(params);
		// Reapplies the open or closed state with the new width.
		snapTo(menuShowing);
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = ContextCompat.getDrawable(getContext(), resId);
		invalidate();
	}

	/** How far the menu moves with the content: 0 keeps it still, 1 moves it with the content. */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
		applyOffset();
	}

	/** Darkness of the closed menu, 0 to 1, used while fading is enabled. */
	public void setFadeDegree(float degree) {
		fadeDegree = Math.max(0f, Math.min(1f, degree));
		applyOffset();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
		applyOffset();
	}

	/** With sliding disabled the content cannot be dragged; show/toggle still work. */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		if (mode != TOUCHMODE_MARGIN && mode != TOUCHMODE_FULLSCREEN && mode != TOUCHMODE_NONE) {
			throw new IllegalStateException("TouchMode must be TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE");
		}
		touchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		setMenuShowing(true, true);
	}

	public void showContent() {
		setMenuShowing(false, true);
	}

	public void toggle() {
		setMenuShowing(!menuShowing, true);
	}

	private void setMenuShowing(boolean show, boolean animate) {
		menuShowing = show;
		// Before layout the width is 0 and there is nothing to animate, so the state is snapped.
		// onSizeChanged snaps it again once the view is measured.
		if (animate && getWidth() > 0) {
			animateTo(show ? getMenuWidth() : 0);
		} else {
			snapTo(show);
		}
	}

	private int getMenuWidth() {
		// For example, 1080 px wide with behindOffset 200 gives 880. It is never negative.
		return Math.max(0, getWidth() - behindOffset);
	}

	private void snapTo(boolean open) {
		offset = open ? getMenuWidth() : 0;
		applyOffset();
	}

	private void animateTo(final float target) {
		final float start = offset;
		final long startTime = SystemClock.uptimeMillis();
		// Stops any running animation so two runnables never move the offset at once.
		removeCallbacks(stepRunnable);
		stepRunnable = new Runnable() {
			@Override
			public void run() {
				float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ANIMATION_MS);
				// Quadratic ease-out: at t = 0.5 the content has covered 0.75 of the way.
				float eased = 1f - (1f - t) * (1f - t);
				offset = start + (target - start) * eased;
				applyOffset();
				// The last step runs at t = 1, so the offset lands exactly on target.
				if (t < 1f) {
					postOnAnimation(this);
				}
			}
		};
		post(stepRunnable);
	}

	/** Moves the content by the current offset, and the menu and its fade along with it. */
	private void applyOffset() {
		if (aboveView == null) {
			return;
		}
		int menuWidth = getMenuWidth();
		aboveView.setTranslationX(offset);
		float hidden = menuWidth - offset;
		// Parallax: when closed, the menu sits menuWidth × scale to the left, for example 880 ×
		// 0.33 ≈ 290 px. When open it sits at 0.
		behindView.setTranslationX(-hidden * behindScrollScale);
		// With no width yet, the fade follows the open or closed state.
		float openFraction = menuWidth > 0 ? offset / menuWidth : (menuShowing ? 1f : 0f);
		// The fade is strongest when closed (fadeDegree) and 0 when fully open.
		fadeView.setAlpha(fadeEnabled ? fadeDegree * (1f - openFraction) : 0f);
		// An invisible menu neither draws nor receives touches while it is fully covered.
		behindView.setVisibility(offset > 0 || menuShowing ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change stops the animation and snaps to the slide for the new width.
		removeCallbacks(stepRunnable);
		snapTo(menuShowing);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowDrawable != null && shadowWidth > 0 && offset > 0) {
			// The shadow is drawn just left of the content's edge, shadowWidth pixels wide.
			int left = (int) offset - shadowWidth;
			shadowDrawable.setBounds(left, 0, (int) offset, getHeight());
			shadowDrawable.draw(canvas);
		}
	}

	// ---- dragging ----

	private boolean canStartDrag(float x) {
		if (!slidingEnabled) {
			return false;
		}
		if (menuShowing) {
			// the visible strip of the content closes the menu
			return x >= offset;
		}
		switch (touchModeAbove) {
			case TOUCHMODE_FULLSCREEN:
				return true;
			case TOUCHMODE_MARGIN:
				return x <= marginWidth;
			default:
				return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragging = false;
				tracking = canStartDrag(ev.getX());
				downX = ev.getX();
				downY = ev.getY();
				downOffset = offset;
				// a tap on the visible content while the menu is open is taken by the menu
				return tracking && menuShowing;
			case MotionEvent.ACTION_MOVE:
				if (tracking && startDragIfMoved(ev)) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				break;
		}
		return false;
	}

	private boolean startDragIfMoved(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// The drag starts only after a horizontal move past the slop that is larger than the
		// vertical move. A vertical move past the slop gives the gesture up, so lists can still
		// scroll.
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			dragging = true;
			removeCallbacks(stepRunnable);
			// Keeps the parents from taking the gesture once the drag has started.
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (Math.abs(dy) > touchSlop) {
			tracking = false;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Untracked gestures return false so they fall through.
		if (!tracking) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragging || startDragIfMoved(ev)) {
					// Measured from the offset at touch-down and clamped to 0..getMenuWidth().
					offset = Math.max(0, Math.min(getMenuWidth(), downOffset + ev.getX() - downX));
					applyOffset();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					// Releasing past halfway opens the menu; at width 880 that means an offset
					// above 440.
					setMenuShowing(offset > getMenuWidth() / 2f, true);
				} else if (menuShowing) {
					showContent();
				}
				tracking = dragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					// A cancelled drag animates back to the state it started from.
					setMenuShowing(menuShowing, true);
				}
				tracking = dragging = false;
				return true;
		}
		return true;
	}
}
