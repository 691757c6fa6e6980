package com.melvolor.SwipeListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows can be swiped sideways to reveal a menu of buttons (built for every row by
 * the {@link SwipeMenuCreator}); tapping a button calls the {@link OnMenuItemClickListener} with
 * the row position and the button index. Only one row is open at a time.
 */
public class SwipeMenuListView extends ListView {

	/** Swipe to the left to open; the menu sits at the right end of the row. */
	public static final int DIRECTION_LEFT = 1;
	/** Swipe to the right to open; the menu sits at the left end of the row. */
	public static final int DIRECTION_RIGHT = -1;

	/** Called with the row position and the index of the tapped menu item. */
	public interface OnMenuItemClickListener {
		/** @return true to keep the menu open, false to close it */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * The direction values are used as signs: +1 or -1 multiplies dx and the menu width.
	 */
	private int direction = DIRECTION_LEFT;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;

	private final int touchSlop;
	private float downX, downY;
	private boolean swiping, vertical;
	private SwipeRow touchedRow;
	/**
	 * At most one open row, and it is null when none is.
	 */
	private SwipeRow openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeDirection(int direction) {
		this.direction = direction;
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The current row views are about to be replaced, so the open row is closed without
		// animation.
		closeOpenRow(false);
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
	}

	private void closeOpenRow(boolean animate) {
		if (openRow != null) {
			openRow.setOpen(false, animate);
			openRow = null;
		}
	}

	// ---- touch handling ----

	private void onDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = vertical = false;
		// Off any item pointToPosition gives -1, and getChildAt then returns null. Header and
		// footer views are not SwipeRows either.
		View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
		touchedRow = child instanceof SwipeRow ? (SwipeRow) child : null;
		// Touching the open row itself keeps it open so it can be dragged shut.
		if (openRow != null && openRow != touchedRow) {
			closeOpenRow(true);
		}
		if (touchedRow != null) {
			// Records the current shift, so dragging an open row continues from where it stands.
			touchedRow.startDrag();
		}
	}

	/** Decides on the first real movement whether this gesture swipes the touched row. */
	private boolean checkSwipe(MotionEvent ev) {
		// The decision holds for the rest of the gesture once it is made.
		if (swiping || vertical || touchedRow == null || !touchedRow.hasMenu()) {
			return swiping;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// A tie goes to vertical, and the list scrolls.
		if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
			vertical = true;
		} else if (Math.abs(dx) > touchSlop) {
			// With LEFT (1), dx -30 gives -30 < 0, which opens. With RIGHT (-1), dx +30 gives -30,
			// which also opens.
			boolean opening = dx * direction < 0;
			// A move in the closing direction counts only when the row is already open.
			if (opening || touchedRow.isOpen()) {
				swiping = true;
				// Keeps parent views from taking the sideways gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return swiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				// Intercepting sends the rest of the gesture to onTouchEvent, and the children get
				// a cancel.
				if (checkSwipe(ev)) {
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				boolean wasSwiping = swiping;
				if (checkSwipe(ev)) {
					if (!wasSwiping) {
						// Sent once, when the swipe starts, so the list drops its press or scroll.
						cancelListTouch(ev);
					}
					// dx is measured from the down point, not from the last move.
					touchedRow.drag(ev.getX() - downX);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					boolean open = touchedRow.endDrag();
					// openRow is set only here, after a drag ends.
					openRow = open ? touchedRow : null;
					touchedRow = null;
					return true;
				}
				touchedRow = null;
				break;
		}
		return super.onTouchEvent(ev);
	}

	/** Stops the list's own press/scroll handling once a row swipe has begun. */
	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		// The copy is recycled; ev itself belongs to the caller.
		cancel.recycle();
	}

	private void onMenuItemClicked(SwipeRow row, int index) {
		boolean keepOpen = onMenuItemClickListener != null
				&& onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
		if (!keepOpen) {
			row.setOpen(false, true);
			// The open row is cleared only if it is this row.
			if (openRow == row) {
				openRow = null;
			}
		}
	}

	// ---- row view ----

	/**
	 * A row: the menu buttons at one end, and the adapter's row view above them, moved sideways to
	 * reveal them.
	 */
	private class SwipeRow extends FrameLayout {
		private final SwipeMenu menu;
		private final int menuWidth;
		private final LinearLayout menuView;
		private View contentView;
		private int position;
		private boolean open;
		private float dragStartShift;

		SwipeRow(Context context) {
			super(context);
			menu = new SwipeMenu();
			// Without a creator the menu is empty and the row never swipes.
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			menuView = new LinearLayout(context);
			// Hidden while the row is closed, so it does not show through the content.
			menuView.setVisibility(INVISIBLE);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			int width = 0;
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView button = new ImageView(context);
				button.setBackground(item.getBackground());
				button.setImageDrawable(item.getIcon());
				button.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuItemClicked(SwipeRow.this, index);
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
				// For example, two items 90 px wide give a menuWidth of 180.
				width += item.getWidth();
			}
			menuWidth = width;
			// The menu is added before the content, which the FrameLayout then draws over it.
			addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
					direction == DIRECTION_LEFT ? Gravity.END : Gravity.START));
		}

		void setContentView(View view) {
			// The adapter may return the same recycled view, which then stays in place.
			if (view != contentView) {
				if (contentView != null) {
					removeView(contentView);
				}
				contentView = view;
				addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Rows are always shown closed, including recycled ones.
			setOpen(false, false);
		}

		boolean hasMenu() {
			return menuWidth > 0;
		}

		boolean isOpen() {
			return open;
		}

		void startDrag() {
			// Cancelled first, so the shift read is where the content stands now.
			contentView.animate().cancel();
			dragStartShift = contentView.getTranslationX();
		}

		/** Follows the finger, keeping the shift between closed and fully open. */
		void drag(float dx) {
			menuView.setVisibility(VISIBLE);
			float shift = dragStartShift + dx;
			// With LEFT and a width of 180, the limit is -180 and the shift stays in [-180, 0];
			// with RIGHT it stays in [0, 180].
			float limit = -direction * menuWidth;
			contentView.setTranslationX(limit < 0 ? Math.max(limit, Math.min(0, shift)) : Math.min(limit, Math.max(0, shift)));
		}

		/** Opens the row if it was swiped more than half way, closes it otherwise. */
		boolean endDrag() {
			// With a width of 180, a shift of more than 90 px opens the row.
			setOpen(Math.abs(contentView.getTranslationX()) > menuWidth / 2f, true);
			return open;
		}

		void setOpen(boolean open, boolean animate) {
			this.open = open;
			float target = open ? -direction * menuWidth : 0;
			contentView.animate().cancel();
			if (animate) {
				menuView.setVisibility(VISIBLE);
				// The end action reads the current open flag. A cancelled animation skips the end
				// action, leaving visibility to the later call.
				contentView.animate().translationX(target).setDuration(200).withEndAction(new Runnable() {
					@Override
					public void run() {
						menuView.setVisibility(SwipeRow.this.open ? VISIBLE : INVISIBLE);
					}
				}).start();
			} else {
				contentView.setTranslationX(target);
				menuView.setVisibility(open ? VISIBLE : INVISIBLE);
			}
		}
	}

	// ---- adapter wrapper ----

	/** Wraps every row view of the caller's adapter in a {@link SwipeRow}. */
	private class SwipeMenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		SwipeMenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only SwipeRows are reused; anything else gets a new row.
			SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
			// A recycled row now shows another item, so it no longer counts as open.
			if (row == openRow) {
				openRow = null;
			}
			// The wrapped adapter gets the row's previous content view to reuse, and the row as
			// parent.
			row.setContentView(adapter.getView(position, row.contentView, row));
			// Kept for the menu click callback.
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go to the wrapped adapter, so its data changes reach the list.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through, so a recycled row's content view always matches the item's
			// type.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
