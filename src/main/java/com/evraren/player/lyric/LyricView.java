package com.evraren.player.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evraren.player.util.UIUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lyrics of the playing song, read from its .lrc file: the line at the play position is
 * highlighted in the middle, the lines before and after it above and below.
 */
public class LyricView extends View {
	private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
	/** The lines of the last file read, by start time. */
	static List<LyricObject> lrcs = new ArrayList<LyricObject>();
	private int mSelectIndex;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Reads an .lrc file ("[mm:ss.xx]text", several times a line allowed); a missing file leaves
	 * no lines.
	 */
	public static void read(String path) {
		List<LyricObject> list = new ArrayList<LyricObject>();
		File f = new File(path);
		if (f.isFile()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
				String line;
				while ((line = br.readLine()) != null) {
					Matcher m = TIME.matcher(line);
					int end = 0;
					List<Integer> times = new ArrayList<Integer>();
					while (m.find() && m.start() == end) {
						String frac = m.group(3) == null ? "0" : m.group(3);
						int ms = Integer.parseInt(frac) * (frac.length() == 1 ? 100 : frac.length() == 2 ? 10 : 1);
						times.add((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000 + ms);
						end = m.end();
					}
					for (int t : times) {
						LyricObject o = new LyricObject();
						o.begintime = t;
						o.lrc = line.substring(end).trim();
						list.add(o);
					}
				}
				br.close();
			} catch (Exception e) {
				list.clear();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
		Collections.sort(list, new Comparator<LyricObject>() {
			public int compare(LyricObject a, LyricObject b) {
				return a.begintime - b.begintime;
			}
		});
		for (int i = 0; i < list.size(); i++) {
			LyricObject o = list.get(i);
			o.timeline = i;
			o.endtime = i + 1 < list.size() ? list.get(i + 1).begintime : Integer.MAX_VALUE;
		}
		lrcs = list;
	}

	/** The index of the line sung at time ms, or 0 before the first. */
	public int SelectIndex(int ms) {
		List<LyricObject> list = lrcs;
		for (int i = 0; i < list.size(); i++) {
			if (ms >= list.get(i).begintime && ms < list.get(i).endtime)
				return i;
		}
		return 0;
	}

	public int getSelectIndex() {
		return mSelectIndex;
	}

	public void setSelectIndex(int index) {
		mSelectIndex = index;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<LyricObject> list = lrcs;
		if (list.isEmpty())
			return;
		float size = UIUtil.getDesignHeight(36);
		float gap = size * 1.6f;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		for (int i = 0; i < list.size(); i++) {
			float y = cy + (i - mSelectIndex) * gap;
			if (y < 0 || y > getHeight() + size)
				continue;
			boolean cur = i == mSelectIndex;
			mPaint.setTextSize(cur ? size * 1.2f : size);
			mPaint.setColor(cur ? 0xFF38C8FF : 0xFFE0E0E0);
			canvas.drawText(list.get(i).lrc, cx, y, mPaint);
		}
	}
}
