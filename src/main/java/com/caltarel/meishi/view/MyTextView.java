/*
 * Draws text on a white background, breaking it into lines with a Paint and spreading the letters
 * of each line that does not end a paragraph so the line fills maxWidth, all shifted by scrollY.
 * setText splits the text into lines and adds up height, onDraw walks the lines, and drawLine
 * places each character, skipping lines whose starting point lies outside the visible rectangle.
 * startScroll runs a background thread that posts a message every 10 ms to scrollHandler, which
 * moves scrollY on the handler's thread by a step that shrinks as scrollRemaining counts down.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

public class MyTextView extends View {
	/**
	 * One entry per drawn line; the last piece of each paragraph ends in a newline, which drawLine
	 * uses to skip letter spacing.
	 */
	ArrayList<String> lines = new ArrayList<String>();
	private static final int MSG_SCROLL = 1000;
	/**
	 * Added to each line's y when drawing; lowering it moves the text up.
	 */
	public float scrollY;
	int scrollStep = 8;// 滚动速率
	/**
	 * Built with the no-argument Handler constructor, so messages run on the thread that created
	 * the view.
	 */
	Handler scrollHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SCROLL:
				// The step follows the remaining count: above 70 it moves 9 px per message, 21 to
				// 25 moves 3, and 1 to 5 moves 1; at 0 the last step is kept.
				if (scrollRemaining > 70) {
					scrollStep = 9;
				} else if (scrollRemaining > 65) {
					scrollStep = 8;
				} else if (scrollRemaining > 60) {
					scrollStep = 7;
				} else if (scrollRemaining > 55) {
					scrollStep = 6;
				} else if (scrollRemaining > 50) {
					scrollStep = 6;
				} else if (scrollRemaining > 45) {
					scrollStep = 5;
				} else if (scrollRemaining > 40) {
					scrollStep = 5;
				} else if (scrollRemaining > 35) {
					scrollStep = 4;
				} else if (scrollRemaining > 30) {
					scrollStep = 4;
				} else if (scrollRemaining > 25) {
					scrollStep = 3;
				} else if (scrollRemaining > 20) {
					scrollStep = 3;
				} else if (scrollRemaining > 15) {
					scrollStep = 2;
				} else if (scrollRemaining > 10) {
					scrollStep = 2;
				} else if (scrollRemaining > 5) {
					scrollStep = 1;
				} else if (scrollRemaining > 0) {
					scrollStep = 1;
				}
				int speed = msg.arg1;
				// A positive arg1 lowers scrollY and a negative one raises it, each counting
				// scrollRemaining down by one, which is what ends the posting loop; arg1 0 changes
				// nothing.
				if (speed > 0) {
					scrollRemaining--;
					scrollY -= scrollStep;
				} else if (speed < 0) {
					scrollRemaining--;
					scrollY += scrollStep;
				}
				invalidate();
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * One-based number of the next line to draw; reset in each onDraw and advanced by drawLine.
	 */
	int lineIndex = 1;
	boolean initialized;
	Canvas canvas;
	Rect visibleRect;
	Context context;
	Paint paint;
	String text;
	/**
	 * Messages left in the current scroll, shared by the posting thread and the handler; only the
	 * handler decrements it.
	 */
	int scrollRemaining;
	/**
	 * Grows by lineHeight + lineSpacing per line in setText and is not reset there, so each call
	 * adds to the earlier total.
	 */
	public int height;
	float lineSpacing;
	float lineHeight;
	float maxWidth;
	float paddingTop;
	float paddingRight;
	float paddingLeft;
	float paddingBottom;
	private WindowManager windowManager;
	private int viewWidth;
	private int viewHeight;
	private int viewPadding;

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.canvas = canvas;
		super.onDraw(canvas);
		lineIndex = 1;
		canvas.drawColor(Color.WHITE);
		// Visible band in content coordinates: scrollY -300 with a height of 800 spans y 300 to
		// 1100.
		visibleRect = new Rect(0, (int) -scrollY, getWidth(), (int) (getHeight() + -scrollY));
		// lines stays empty, and nothing is drawn, until a setText with non-blank text.
		for (int i = 0; i < lines.size(); i++) {
			if (lines.size() == 1) {
				if (lineIndex == 1) {
					drawLine(lines.get(i), paddingLeft, paddingTop + lineHeight);
				} else {
					drawLine(lines.get(i), paddingLeft,
							paddingTop + lineSpacing * (lineIndex - 1) + lineIndex
									* lineHeight);
				}
			} else {
				if (lineIndex == 1) {
					drawLine(lines.get(i), paddingLeft, paddingTop + lineHeight);
				} else {
					drawLine(lines.get(i), paddingLeft,
							paddingTop + lineSpacing * (lineIndex - 1) + lineIndex
									* lineHeight);
				}
			}

		}
	}

	public void setText(String text) {
		// Null or blank text returns early and keeps the earlier lines and height.
		if (text == null || "".equals(text.trim())) {
			return;
		}
		String[] paragraphs = text.split("\n");
		lines = new ArrayList<String>();
		for (String p : paragraphs) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(p);
			// 逐行计算
			while (strBuilder.length() > 0) {
				// With measureForwards true, breakText returns how many leading characters fit
				// within maxWidth.
				int wordsLen = paint.breakText(strBuilder.toString(), true,
						maxWidth, null);
				String line = strBuilder.substring(0, wordsLen);
				strBuilder.delete(0, wordsLen);
				// Marks the last piece of a paragraph, so it is drawn left-aligned without letter
				// spacing.
				if (strBuilder.length() == 0) {
					line += "\n";
				}
				lines.add(line);
				height += lineHeight + lineSpacing;
			}
		}
		// Drops the spacing after the last line and adds vertical padding: 3 lines of 40 with
		// spacing 10 give 150 - 10 = 140 before padding.
		height -= lineSpacing;
		height += paddingTop + paddingBottom;
	}

	private void drawLine(String str, float left, float top) {
		lineIndex++;
		boolean endWithLineBreak = str.endsWith("\n");
		if (endWithLineBreak) {
			str = str.replace("\n", "");
		}
		float widthOfWords = paint.measureText(str);
		float space = maxWidth - widthOfWords;
		// The leftover width is shared per character: maxWidth 300, a text width of 270 and 10
		// characters add 3 px after each one.
		float letterSpacing = endWithLineBreak ? 0 : space / (str.length());
		float x = left;
		// Only the line's left baseline point is tested, so a partly visible line is drawn only
		// when that point is inside.
		if (!visibleRect.contains((int) x, (int) top))
			return;
		for (int i = 0; i < str.length(); i++) {
			// Draws one character at a time so each gets its own x; adding scrollY turns content y
			// into view y.
			canvas.drawText(str, i, i + 1, x, scrollY + top, paint);
			x += paint.measureText(str, i, i + 1) + letterSpacing;
		}
	}

	// 开始滚动, 传入要滚动的绝对距离
	public void startScroll(float from, float to,int time) {
		// Only the sign of from - to matters: positive posts arg1 1 (scrollY falls), negative
		// posts -1, and equal values start a thread that posts nothing.
		final float last = from - to;
		// time is the number of messages, capped at 90, about 0.9 s of posting at 10 ms apart.
		if (time > 90) {
			scrollRemaining = 90; // 滚动线程终止条件
		} else {
			scrollRemaining = time; // 滚动线程终止条件
		}
		new Thread() {
			@Override
			public void run() {
				if (last > 0) {
					// Keeps posting until the handler has counted scrollRemaining down to 0.
					while (scrollRemaining > 0) {
						Message msg = new Message();
						msg.what = MSG_SCROLL;
						msg.arg1 = 1;
						scrollHandler.sendMessage(msg);
						try {
							Thread.sleep(10); // 滚动速度
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else if (last < 0) {
					while (scrollRemaining > 0) {
						Message msg = new Message();
						msg.what = MSG_SCROLL;
						msg.arg1 = -1;
						scrollHandler.sendMessage(msg);
						try {
							Thread.sleep(10); // 滚动速度
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
		}.start();
	}

}
