/*
 * Turns taps and long presses on text into word lookups. dispatchTouchEvent turns each down into a
 * delayed long-press message and each up into an immediate click message, both carrying the
 * character offset under the finger, and posts them to one handler. The handler expands that
 * offset into an English word with findWordStart and findWordEnd, selects the word and passes it
 * to the matching listener. The moved flag and the static touchEnabled switch are shared between
 * dispatch and the handler, and touchEnabled is shared by every instance. simulateClick needs
 * setListView to have been called first.
 */
package com.evbedor.category.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewDebug;
import android.widget.EditText;
import android.widget.ListView;

import com.evbedor.category.utils.SpannableUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtractWordEditText extends EditText {

	/**
	 * Has two roles: the pixel drift allowed before a press counts as moved, and the most
	 * characters scanned on each side of the touched offset.
	 */
	private static final int MAX_SCAN_DISTANCE = 20;
	private Adapter adapter;
	private ListView listView;
	/**
	 * Static, so one switch covers every instance; within this class only simulateClick writes it,
	 * setting it false.
	 */
	public static boolean touchEnabled = true;

	public ExtractWordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ExtractWordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		String en = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.kekeclient_", "en");
		String cn = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.kekeclient_", "cn");
	}

	public ExtractWordEditText(Context context) {
		super(context);
		initView(context);

	}

	private void initView(Context context) {
		setGravity(Gravity.TOP);
		setBackgroundColor(Color.TRANSPARENT);
		setHighlightColor(0x884b9dff);
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
	}

	@Override
	@ViewDebug.ExportedProperty(category = "focus")
	public boolean isFocused() {
		return super.isFocused();
	}

	@Override
	public boolean getDefaultEditable() {
		return false;
	}

	private int downX, downY;
	/**
	 * Codes that tell the two message kinds apart on the shared handler, so
	 * removeMessages(longPressWhat) cancels only a pending long press.
	 */
	private final int clickWhat=0,longPressWhat=1;
	/**
	 * Also read by the handler, so a long-press message that is still delivered after the finger
	 * drifted does nothing.
	 */
	boolean moved; 
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		Layout layout = getLayout();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			moved = false;
			if (touchEnabled&&longPressWordListener!=null) {
				// 500毫秒后，调用长按回调函数
				Message longMsg = createWordMessage(handler, event, getCharOffset(event, layout));
				longMsg.what=longPressWhat;
				handler.sendMessageDelayed(longMsg,500);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: down at (100,50), move to (125,50) gives 25 > 20, so moved is set and the
			// pending long press is removed; the !moved test makes this happen once per gesture.
			if(!moved&&(Math.abs(downX - x) > MAX_SCAN_DISTANCE || Math.abs(downY - y) > MAX_SCAN_DISTANCE)){
				moved = true;
				handler.removeMessages(longPressWhat);// 移除掉长按回调
			}
			break;
		case MotionEvent.ACTION_UP:
			// An up within 500 ms cancels the long press, so a quick tap yields only a click; the
			// click is sent whether or not the finger moved.
			handler.removeMessages(longPressWhat);// 移除掉长按回调
			if (clickWordListener!=null) {
				// 使用handler，将点击事件付给调用点击函数
				Message clickMsg = createWordMessage(handler, event, getCharOffset(event, layout));
				clickMsg.what=clickWhat;
				handler.sendMessage(clickMsg);
			}else 
				if (touchEnabled&&event.getEventTime() - event.getDownTime() < 120&&longPressWordListener!=null) {
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			handler.removeMessages(longPressWhat);// 移除掉长按回调
			break;
		}
		// super.dispatchTouchEvent is never called, so the stock cursor and scroll handling never
		// runs; returning false declines the gesture.
		return touchEnabled;
	}
	
	/**
	 * 模拟点击。
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 */
	public void simulateClick(float x, float y) {
		// Sends a down/up pair with the same downTime to the list, so it sees a tap at (x, y) in
		// its own coordinates.
		this.requestFocus();
		this.setFocusable(false);
		touchEnabled = false;

		long downTime = SystemClock.uptimeMillis();
		MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent upEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
		listView.dispatchTouchEvent(downEvent);
		listView.dispatchTouchEvent(upEvent);
	}

	

	
	/**
	 * 打包信息
	 */
	public Message createWordMessage(Handler handler, Object touchEvent, int curOff) {
		// Taken from the handler when there is one, so sending it reaches handleMessage.
		Message msg = handler != null ? handler.obtainMessage() : new Message();
		// A copy, since the framework recycles the event once dispatch returns.
		msg.obj = MotionEvent.obtain((MotionEvent) touchEvent);
		Bundle bundle = new Bundle();
		bundle.putInt("wordCurOff", curOff);
		msg.setData(bundle);
		return msg;
	}

	/**
	 * 通过触屏的坐标位置来计算到底是哪个字符位置
	 */
	public int getCharOffset(MotionEvent event, Layout layout) {
		// Adding scrollY maps the touch into layout coordinates: y=210 with scrollY=0 gives layout
		// y 200. It needs a laid-out view, because the layout must not be null.
		return layout.getOffsetForHorizontal(layout.getLineForVertical(getScrollY() + (int) event.getY() - 10), // 竖直方向向上偏移10像素
				(int) event.getX());
	}

	/**
	 * 匹配左右字符，找到英单词为止
	 */
	public String getWordAt(int curOff) {
		String selectStr = "";
		int start = findWordStart(curOff);
		int end = findWordEnd(curOff);
		// When the touched character is not a letter or apostrophe, both ends equal curOff, the
		// text is empty and nothing is selected.
		if (start >= 0 && end >= 0) {
			selectStr = getEditableText().subSequence(start, end).toString();
			if (!"".equals(selectStr)) {
				setFocusableInTouchMode(true);
				requestFocus();
				Selection.setSelection(getEditableText(), start, end);
			}
		}
		return selectStr;
	}

	/**
	 * 左匹配
	 */
	public int findWordStart(int curOff) {
		String text = getEditableText().toString();
		if (curOff < text.length()) {// 防止范围越界
			int min = curOff - MAX_SCAN_DISTANCE < 0 ? 0 : curOff - MAX_SCAN_DISTANCE;
			// Matches one character that is not a letter or apostrophe, so find() being true marks
			// a word boundary.
			Pattern wordPattern = Pattern.compile("[^'A-Za-z]");
			String first = text.charAt(curOff) + "";
			Matcher m = wordPattern.matcher(first);// 初始字符匹配
			if (!m.find()) {// 如果没有匹配到空格之类的字符
				String substring = text.subSequence(min, curOff).toString();
				int i;
				for (i = substring.length() - 1; i >= 0; i--) {// 向前遍历
					String c = substring.charAt(i) + "";
					m = wordPattern.matcher(c);
					if (m.find()) {
						break;
					}
				}
				// Example: "say hello" with curOff=6 gives substring "say he"; the boundary is at
				// i=3, so ++i=4 and curOff=6-(6-4)=4. With no boundary, i ends at -1 and the start
				// becomes min, so a longer word is cut at 20 characters.
				curOff = curOff - (substring.length() - ++i);// 匹配到单词起始位置
			}
		}
		return curOff;
	}

	/**
	 * 寻找单词由始而终右匹配
	 */
	public int findWordEnd(int curOff) {
		String text = getEditableText().toString();
		if (curOff < text.length()) {// 防止范围越界
			// Within 20 characters of the end the window is clamped to the text length.
			int max = curOff > text.length() - MAX_SCAN_DISTANCE ? text.length() : curOff + MAX_SCAN_DISTANCE;
			Pattern wordPattern = Pattern.compile("[^'A-Za-z]");
			String first = text.charAt(curOff) + "";
			Matcher m = wordPattern.matcher(first);
			if (!m.find()) {// 校验空格
				String substring = text.subSequence(curOff, max).toString();
				int i;
				for (i = 0; i < substring.length(); i++) {// 扫描
					String c = substring.charAt(i) + "";
					m = wordPattern.matcher(c);
					if (m.find()) {
						break;
					}
				}
				// The end is exclusive: in "hello world" with curOff=1 the scan stops at the space
				// at i=4, giving end 5 and the word "hello".
				curOff = curOff + i; // 匹配到单词结束位置
			}
		}
		return curOff;
	}

	/**
	 * 单词点击事件
	 */
	public interface OnClickWordListener {
		public void onClickWord(String content, ExtractWordEditText editText, float x, float y);
	}
	/**
	 * 单词长击事件
	 */
	public interface OnLongPressWordListener {
		public void onLongPressWord(String content, ExtractWordEditText editText, float x, float y);
	}

	public interface Adapter {
		public void bind(ExtractWordEditText editText);
	}
	OnClickWordListener clickWordListener;//点击事件监听
	OnLongPressWordListener longPressWordListener;//长按事件监听

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case clickWhat:
				MotionEvent event = (MotionEvent) msg.obj;
				Bundle bundle = msg.getData();
				String word = getWordAt(bundle.getInt("wordCurOff"));
				clickWordListener.onClickWord(word, ExtractWordEditText.this, event.getRawX(), event.getRawY());
				break;
			case longPressWhat:
				// Checked again when the message is delivered, in case moved was set after it was
				// queued.
				if (!moved) {
					word = getWordAt(msg.getData().getInt("wordCurOff"));
					event = (MotionEvent) msg.obj;
					longPressWordListener.onLongPressWord(word, ExtractWordEditText.this, event.getRawX(), event.getRawY());
				}
				break;
			}
		}
	};

	/**
	 * 绑定当前视图到列表视图中
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * 设置单词点击监听器
	 */
	public void setOnClickWordListener(OnClickWordListener clickWordListener) {
		this.clickWordListener = clickWordListener;
	}
	/**
	 * 设置单词长击监听器
	 */
	public void setOnLongPressWordListener(OnLongPressWordListener longPressWordListener) {
		this.longPressWordListener = longPressWordListener;
	}

	/**
	 * 设备适配器，绑定视图数据
	 */
	public void setAdapter(Adapter adapter) {
		// bind runs at once with this view.
		this.adapter = adapter;
		if (this.adapter != null)
			this.adapter.bind(this);
	}

	/**
	 * 添加文本一行
	 */
	public void appendLine(CharSequence cs) {
		// The newline comes first, so on empty text the first line starts with a blank line.
		append("\n");
		append(cs);
	}

	/**
	 * 添加图片
	 * 
	 * @param d
	 *            一个可绘制的图片
	 */
	public void appendImage(Drawable d) {
		append(SpannableUtils.setImage("i", 0, 1, d));
	}

	/**
	 * 插入一行图片
	 * 
	 * @param d
	 *            图片
	 * @param where
	 *            插入点位置
	 */
	public void insertImage(Drawable d, int where) {
		SpannableString image = SpannableUtils.setImage("i", 0, 1, d);
		// Both inserts use the same position, so the image ends up before the newline.
		getEditableText().insert(where, "\n");
		getEditableText().insert(where, image);
	}

}
