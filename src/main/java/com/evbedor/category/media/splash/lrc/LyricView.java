/*
 * Draws caption lines centred in the view, with the current line in a larger coloured paint and
 * the lines above and below stacked outward until they leave the view. time holds each line's end
 * time, as LyricManager fills it. updateindex picks the current line from the playback position
 * and steps drifty so the text scrolls up by one line spacing over the line's duration. During a
 * seek drag, LyricManager writes driftx, drifty and showprogress; onDraw turns drifty into
 * dragLineOffset, which updateplayer reads back.
 */
package com.evbedor.category.media.splash.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evbedor.category.R;
import com.evbedor.category.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class LyricView extends TextView
{
	public ArrayList<String> text;
	public ArrayList<Integer> time;
	private TextPaint linePaint, currentLinePaint;
	public float mTouchHistoryY;
	private float centerX;
	private float middleY;
	public int index = 0;
	private Shader shader;
	private float appliedDriftY;
	public float driftx, drifty;
	private final int lineSpacing = 40;// 行间距
	private int currentLineDuration;
	private int viewHeight;
	public int dragLineOffset = 0;
	public boolean showprogress;
	/**
	 * Wrap width in dp for every StaticLayout; init converts it to pixels once.
	 */
	private int lrcWidth = 320;

	public LyricView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public LyricView(Context context)
	{
		super(context);
		init(context);

	}

	public LyricView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		lrcWidth = DensityUtil.dp2px(context, lrcWidth);
		setFocusable(true);
		linePaint = new TextPaint();
		linePaint.setAntiAlias(true);// 抗锯齿
		linePaint.setTextSize(DensityUtil.dp2px(context, 11));
		linePaint.setColor(Color.WHITE);
		linePaint.setTypeface(Typeface.SERIF);// 设置字体为衬线字体
		currentLinePaint = new TextPaint();
		currentLinePaint.setAntiAlias(true);// 抗锯齿
		currentLinePaint.setTextSize(DensityUtil.dp2px(context, 13));
		currentLinePaint.setColor(getResources().getColor(R.color.ad_con_cn_daytime));
		currentLinePaint.setTypeface(Typeface.SANS_SERIF);// 设置字体为无衬线字体
	}

	/*
	 * 根据xml节点得来控件外形尺寸的变化 左右上下
	 */
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh)
	{
		super.onSizeChanged(w, h, ow, oh);
		centerX = w * 0.5f; // 居中x坐标
		viewHeight = h;
		middleY = h * 0.5f; // 居中y坐标
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// After interruptThread nulls both lists, this returns before any drawing.
		if((text==null || text.size()<=0)&&(time==null || text.size()<=0)){
			return;
		}
		// Converts vertical drag to whole lines; dragging up 80 px with 40 px spacing gives along
		// 2, and dragLineOffset moves one step toward it per frame.
		int along = (int) (-drifty / lineSpacing);
		if (dragLineOffset < along)
		{
			dragLineOffset++;
		} else if (dragLineOffset > along)
		{
			dragLineOffset--;
		}
		// appliedDriftY follows the drag only while the target line is in range, so scrolling stops
		// at either end.
		if (index + dragLineOffset >= 0 && index + dragLineOffset < time.size() - 1)
		{
			appliedDriftY = drifty;
		}

		canvas.drawColor(Color.TRANSPARENT);

		/*
		 * 渲染当前行
		 */
		linePaint.setTextAlign(Paint.Align.CENTER); // 文字居中
		if (index != -1)
		{
			currentLinePaint.setTextAlign(Paint.Align.CENTER); // 文字居中
			highlightOffset += 0.01f;// 高亮偏移
			highlightEnd += 0.01f;// 换行时高亮进度
			if (highlightEnd > 1)
			{
				highlightOffset = 0;
				highlightEnd = 0.01f;
			}
			// 当前行歌词长度
			float currentLineXWidth = text.get(reviseIndex(text, index)).length()
					* currentLinePaint.getTextSize();
			StaticLayout layout = new StaticLayout(
					text.get(reviseIndex(text, index)), currentLinePaint, lrcWidth,
					Layout.Alignment.ALIGN_NORMAL, 1.5F, 0.0F, false);
			canvas.save();
			canvas.translate(centerX, middleY + appliedDriftY);
			layout.draw(canvas);
			canvas.restore();
			// While dragging, the left edge shows the time entry of the target line, or 00:00 when
			// the target is above the first line, and a full-width rule is drawn just below
			// middleY.
			if (showprogress && index + dragLineOffset < time.size() - 1)
			{
				currentLinePaint.setTextAlign(Paint.Align.LEFT); // 文字左对齐
				if (index + dragLineOffset >= 0)
				{
					canvas.drawText(
							TimeParseTool.MsecParseTime(time.get(index + dragLineOffset)),
							0, middleY, currentLinePaint);
				} else
				{
					canvas.drawText("00:00", 0, middleY, currentLinePaint);
				}
				canvas.drawLine(0, middleY + 1, centerX * 2, middleY + 1, currentLinePaint);
			}

			/*
			 * 渲染当前行以上的歌词，渲染而前需要判断是否滚出可是范围
			 */
			StaticLayout staticLayout;
			int layoutHeight; // 每一段的高度
			// Lines above are placed upward by the spacing plus each layout's own height, stopping
			// once a line's top would be above 0.
			float textHeight = middleY + appliedDriftY; // 当前渲染起始Y坐标

			for (int i = index - 1; i >= 0; i--)
			{
				staticLayout = new StaticLayout(
						text.get(reviseIndex(text, i)), linePaint, lrcWidth,
						Layout.Alignment.ALIGN_NORMAL, 1.5F, 0.0F, false);
				layoutHeight = staticLayout.getHeight();
				textHeight = textHeight - lineSpacing - layoutHeight;
				if (textHeight < 0)
				{
					break;
				}
				canvas.save();
				canvas.translate(centerX, textHeight);// 画布平移
				staticLayout.draw(canvas);
				canvas.restore();
			}

			/*
			 * 渲染当前行以下歌词，渲染前要判断是否滚出可是范围
			 */
			textHeight = middleY + appliedDriftY;
			for (int i = index + 1; i < text.size(); i++)
			{
				// Each step down uses the current line's layout height, not the height of the line
				// being drawn, and drawing stops past viewHeight.
				textHeight = textHeight + lineSpacing + layout.getHeight();
				if (textHeight > viewHeight)
				{
					break;
				}
				StaticLayout lineLayout = new StaticLayout(
						text.get(reviseIndex(text, i)), linePaint, lrcWidth,
						Layout.Alignment.ALIGN_NORMAL, 1.5F, 0.0F, false);
				canvas.save();
				canvas.translate(centerX, textHeight);// 画布平移
				lineLayout.draw(canvas);
				canvas.restore();
			}

		}
	}

	private float highlightOffset = 0;
	private float highlightEnd = 0.01f;// 当前歌词高亮位置比例

	/*
	 * Update index and return driftY
	 */
	public float updateindex(int msec)
	{
		if (time == null || time.size() <= 0)
		{
			return -1;
		}
		if (index >= time.size() - 1)
		{
			// The last line gets an hour-long duration, so its scroll step is almost nothing.
			currentLineDuration = 1000 * 60 * 60;// 一个小时
			drifty = 0;
			driftx = 0;
			highlightOffset = 0;
			highlightEnd = 0.01f;
		} else if (msec >= time.get(index) && msec < time.get(index + 1))
		{
			currentLineDuration = (time.get(index + 1) - time.get(index));
			index++;
			drifty = 0;
			driftx = 0;
			highlightOffset = 0;
			highlightEnd = 0.01f;
		} else if (msec >= time.get(index))
		{
			// The position jumped past the next line, as after a seek, so the line is found by
			// searching.
			int j = getPlayingOfIndex(msec);
			if (j >= time.size() - 1)
			{
				currentLineDuration = 1000 * 60 * 60;// 一个小时
				index = j;
			} else
			{
				currentLineDuration = (time.get(j + 1) - time.get(j));
				index = j;
			}
			drifty = 0;
			driftx = 0;
			highlightOffset = 0;
			highlightEnd = 0.01f;
		} else if (index == 0)
		{
			currentLineDuration = time.get(index);
		}
		if (drifty > -1 * lineSpacing)
		{
			drifty -= (double) lineSpacing / (currentLineDuration / 100);
		}

		if (index == -1)
		{
			return -1;
		}
		return drifty;
	}

	/**
	 * Returns the first line whose end time is at or past msec: with [5000, 9000, 12000] and 10000
	 * it returns 2. indexOf finds the first equal value, so duplicate times give the earlier
	 * index.
	 */
	private int getPlayingOfIndex(int msec)
	{
		for (Integer s : time)
		{
			if (s >= msec)
			{
				return time.indexOf(s);
			}
		}
		// Past every end time the last line is the one playing.
		return time.size() - 1;
	}

	// 歌词计算出来的index变量是按照当前拖动位置修正了的
	public boolean repair()
	{
		if (time == null || time.size() <= 0)
		{
			return false;
		}
		if (index <= 0)
		{
			index = 0;
			return false;
		}
		if (index > time.size() - 1)
		{
			index = time.size() - 1;
		}
		return true;
	}

	/**
	 * Clamps an index into 0 to size - 1; an empty list yields -1.
	 */
	private int reviseIndex(List list, int index)
	{
		if (index < 0)
		{
			index = 0;
		}
		if (index >= list.size())
		{
			index = list.size() - 1;
		}
		return index;
	}

}
