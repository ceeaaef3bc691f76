/*
 * Draws the 27 labels A to Z and # in equal slots down the view. A finger press or drag is mapped
 * from its height to one label, and the attached ListView scrolls to the position that its
 * adapter's SectionIndexer gives for the section equal to that label. setListView must be called
 * before the first touch, because jumpTo reads listView directly.
 */
package com.zenverix.xiaoshutong.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 联系人列表右侧的字母索引 A-Z、#：按到或滑到一个字母时，列表跳到该字母的第一个联系人
 * (列表的适配器是SectionIndexer，分组就是这些字母)
 */
public class Sidebar extends View {
	private static final String[] SECTIONS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private Paint paint;
	private ListView listView;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets height/27 of the view. Its baseline sits at the bottom of its slot,
		// raised by the descent, so descenders stay inside the slot. For a 540 px view the slots
		// are 20 px, and "C" (i = 2) has its baseline at 60 minus the descent.
		float height = (float) getHeight() / SECTIONS.length;
		for (int i = 0; i < SECTIONS.length; i++) {
			canvas.drawText(SECTIONS[i], getWidth() / 2f, height * (i + 1) - paint.descent(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			// The touch height becomes a slot index by truncation. With a 540 px view, y = 45
			// gives 2.25, which is 2, so "C" is chosen. A drag above or below the view is clamped
			// to "A" or "#" on the next line.
			int index = (int) (event.getY() / getHeight() * SECTIONS.length);
			jumpTo(SECTIONS[Math.max(0, Math.min(index, SECTIONS.length - 1))]);
		}
		// Returning true for every action keeps the MOVE events coming after the DOWN.
		return true;
	}

	private void jumpTo(String letter) {
		ListAdapter adapter = listView.getAdapter();
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		// Matching uses equals, so the adapter's sections must be Strings equal to the labels. A
		// label with no matching section does nothing, and if several sections match, the last one
		// decides the selection.
		for (int i = 0; i < sections.length; i++) {
			if (letter.equals(sections[i])) {
				listView.setSelection(indexer.getPositionForSection(i));
			}
		}
	}
}
