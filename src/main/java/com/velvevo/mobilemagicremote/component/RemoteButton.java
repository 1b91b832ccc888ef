/*
 * Grid-placed image button for a remote-control layout, measured in cells of App.getCellSize()
 * pixels, with image insets (spans) in tenths of a cell. Builder.create assigns a running id,
 * stores position, size, type and spans, sets the type's drawable and a border background, then
 * calls initRect to turn the cell values into pixel layout params. Plain setters only store
 * values, so the view changes only after initRect or applyImageSpans runs again. Type lists every
 * button kind with its numeric id, label, drawable, help text, default size and priority. encode
 * and encodeData write one button or a list of buttons as brace-delimited text.
 */
package com.velvevo.mobilemagicremote.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvevo.mobilemagicremote.App;
import com.velvevo.mobilemagicremote.R;

import java.util.List;

public class RemoteButton extends ImageButton {
	private Type mType;
	/**
	 * Assigned only by Builder.create from sCount, so it is 0 for buttons made through the
	 * constructors.
	 */
	private int mId;
	/**
	 * Position and size are counted in grid cells, not pixels.
	 */
	private int mPosX, mPosY, mSizeW, mSizeH;
	private int mSpanLeft, mSpanTop, mSpanRight, mSpanBottom; // span of image

	/**
	 * Shared by all buttons and only incremented, so ids keep growing for the life of the process
	 * and are never reused.
	 */
	private static int sCount = 0;
	/**
	 * Enum constants are initialized in declaration order, so with the counter starting at 0
	 * POWER_WIFI gets 1 and UNKNOWN, the 36th constant, gets 36.
	 */
	static int sPriorityCounter = 0; // each next item in enum Type has higher priority (not rely on ordinal)

	public RemoteButton(Context context) {
		super(context);
	}

	public RemoteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Converts cells to pixels. With a 20 px cell, a 4x4 button at x 2, y 3 becomes 80x80 px with
	 * a left margin of sGridSpan + 40 and a top margin of 60. Only the left margin carries the
	 * grid span offset. Existing params are resized in place; new ones are created only when the
	 * view has none yet.
	 */
	public void initRect() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		if (params == null) {
			params = new RelativeLayout.LayoutParams(App.getCellSize() * mSizeW, App.getCellSize() * mSizeH);
		} else {
			params.width = App.getCellSize() * mSizeW;
			params.height = App.getCellSize() * mSizeH;
		}
		params.setMargins(App.sGridSpan + App.getCellSize() * mPosX, App.getCellSize() * mPosY, 0, 0);

		applyImageSpans();
		setLayoutParams(params);
		// Needs a background drawable already set, which is why Builder.create sets the border
		// resource before calling initRect.
		getBackground().setAlpha(App.sButtonsAlpha);

		invalidate();
	}


	/**
	 * Each span is multiplied by App.s10thCell and truncated toward zero by the int cast. For
	 * example, a span of 3 with a tenth-cell of 4.5 px gives 13 px of padding.
	 */
	public void applyImageSpans() {
		setPadding( // padding in elements is span in pixels of the image
				(int) (mSpanLeft * App.s10thCell),
				(int) (mSpanTop * App.s10thCell),
				(int) (mSpanRight * App.s10thCell),
				(int) (mSpanBottom * App.s10thCell));
	}

	@Override public String toString() {
		return "btn#" + mId + " " + mType.name + ": { x: " + mPosX + ", y: " + mPosY + ", w: " + mSizeW + ", h: " + mSizeH + "}";
	}

	// setters and getters

	public Type getType() {
		return mType;
	}
	
	public int getSpanLeft() {
		return mSpanLeft;
	}

	public int getSpanTop() {
		return mSpanTop;
	}

	public int getSpanRight() {
		return mSpanRight;
	}

	public int getSpanBottom() {
		return mSpanBottom;
	}

	public void setSpans(int spanLeft, int spanTop, int spanRight, int spanBottom) {
		this.mSpanLeft = spanLeft;
		this.mSpanTop = spanTop;
		this.mSpanRight = spanRight;
		this.mSpanBottom = spanBottom;
	}
	
	public void setSpanLeft(int spanLeft) {
		this.mSpanLeft = spanLeft;
	}
	
	public void setSpanTop(int spanTop) {
		this.mSpanTop = spanTop;
	}
	
	public void setSpanRight(int spanRight) {
		this.mSpanRight = spanRight;
	}

	public void setSpanBottom(int spanBottom) {
		this.mSpanBottom = spanBottom;
	}

	public int getSizeW() {
		return mSizeW;
	}

	public int getSizeH() {
		return mSizeH;
	}

	public void setSizeW(int sizeW) {
		this.mSizeW = sizeW;
	}

	public void setSizeH(int sizeH) {
		this.mSizeH = sizeH;
	}

	public void setSize(int w, int h) {
		mSizeW = w;
		mSizeH = h;
	}

	/**
	 * Copies values only; the padding shown on screen changes only after applyImageSpans or
	 * initRect.
	 */
	public void copySpans(RemoteButton btn) {
		setSpans(btn.getSpanLeft(), btn.getSpanTop(), btn.getSpanRight(), btn.getSpanBottom());
	}

	public void setPosX(int posX) {
		this.mPosX = posX;
	}

	public void setPosY(int posY) {
		this.mPosY = posY;
	}

	public int getPosX() {
		return mPosX;
	}

	public int getPosY() {
		return mPosY;
	}
	
	// Builder

	public static class Builder {
		/**
		 * Shortcut for a button with all four spans set to 0.
		 */
		public static RemoteButton create(Context context, Type type, int posX, int posY, int sizeW, int sizeH) {
			return create(context, type, posX, posY, sizeW, sizeH, 0, 0, 0, 0);
		}

		/**
		 * Fields are set directly, not through the setters, and the spans are applied before
		 * initRect sizes the view.
		 */
		public static RemoteButton create(Context context, Type type, int posX, int posY, int sizeW, int sizeH, int spanLeft, int spanTop, int spanRight, int spanBottom) {
			RemoteButton btn = new RemoteButton(context);
			btn.mId = ++sCount;
			btn.mPosX = posX;
			btn.mPosY = posY;
			btn.mSizeW = sizeW;
			btn.mSizeH = sizeH;
			btn.mType = type;
			btn.mSpanLeft = spanLeft;
			btn.mSpanTop = spanTop;
			btn.mSpanRight = spanRight;
			btn.mSpanBottom = spanBottom;
			btn.setScaleType(ImageView.ScaleType.FIT_XY);
			btn.setImageResource(type.drawableId);
			btn.setBackgroundResource(R.drawable.border);

			btn.applyImageSpans();
			btn.initRect();

			return btn;
		}
	}

	/**
	 * Button ID's.
	 */
	public static enum Type {
		POWER_WIFI(33, "Power (Wi-Fi)", R.drawable.btn_power, R.string.btn_help_power_wifi, 4, 4, ++sPriorityCounter),
		POWER_IR(1, "Power (IR)", R.drawable.btn_power, R.string.btn_help_power_ir, 4, 4, ++sPriorityCounter),
		TOUCH_PANEL(11, "Touch Panel", R.drawable.btn_touch, R.string.btn_help_touch, 10, 10, ++sPriorityCounter),
		CLICK(12, "Click", R.drawable.btn_ok, R.string.btn_help_click, 10, 10, ++sPriorityCounter),
		OK(3, "OK", R.drawable.btn_ok, R.string.btn_help_ok, 10, 10, ++sPriorityCounter),
		WHEEL(4, "Wheel", R.drawable.btn_wheel, R.string.btn_help_wheel, 7, 12, ++sPriorityCounter),
		CHANNEL_UP(6, "Channel Up", R.drawable.btn_channel_up, R.string.btn_help_channel_up, 5, 4, ++sPriorityCounter),
		CHANNEL(5, "Channel", R.drawable.btn_channels, R.string.btn_help_channels, 5, 2, ++sPriorityCounter),
		CHANNEL_DOWN(7, "Channel Down", R.drawable.btn_channel_down, R.string.btn_help_channel_down, 5, 4, ++sPriorityCounter),
		VOLUME_UP(8, "Volume Up", R.drawable.btn_vol_up, R.string.btn_help_volume_up, 5, 4, ++sPriorityCounter),
		VOLUME(32, "Volume", R.drawable.btn_vol, R.string.btn_help_volume, 4, 3, ++sPriorityCounter),
		VOLUME_DOWN(9, "Volume Down", R.drawable.btn_vol_down, R.string.btn_help_volume_down, 5, 4, ++sPriorityCounter),
		HOME(14, "Home", R.drawable.btn_home, R.string.btn_help_home, 7, 5, ++sPriorityCounter),
		BACK(15, "Back", R.drawable.btn_back, R.string.btn_help_back, 7, 5, ++sPriorityCounter),
		KEYBOARD(10, "Keyboard", R.drawable.btn_kbd, R.string.btn_help_keyboard, 5, 5, ++sPriorityCounter),
		APPS(2, "Apps", R.drawable.btn_apps, R.string.btn_help_apps, 4, 4, ++sPriorityCounter),
		MENU(31, "Menu", R.drawable.btn_menu, R.string.btn_help_menu, 4, 4, ++sPriorityCounter),
		MUTE(13, "Mute", R.drawable.btn_mute, R.string.btn_help_not_found, 4, 4, ++sPriorityCounter),
		UP(16, "Up", R.drawable.btn_up, R.string.btn_help_not_found, 6, 3, ++sPriorityCounter),
		DOWN(17, "Down", R.drawable.btn_down, R.string.btn_help_not_found, 6, 3, ++sPriorityCounter),
		LEFT(18, "Left", R.drawable.btn_left, R.string.btn_help_not_found, 3, 6, ++sPriorityCounter),
		RIGHT(19, "Right", R.drawable.btn_right, R.string.btn_help_not_found, 3, 6, ++sPriorityCounter),
		INPUT(20, "Input", R.drawable.btn_input, R.string.btn_help_not_found, 6, 4, ++sPriorityCounter),
		_3D(21, "3D", R.drawable.btn_3d, R.string.btn_help_not_found, 4, 4, ++sPriorityCounter),
		PLAY(26, "Play", R.drawable.btn_play, R.string.btn_help_not_found, 4, 4, ++sPriorityCounter),
		PAUSE(27, "Pause", R.drawable.btn_pause, R.string.btn_help_not_found, 4, 4, ++sPriorityCounter),
		STOP(28, "Stop", R.drawable.btn_stop, R.string.btn_help_not_found, 4, 4, ++sPriorityCounter),
		FAST_FORWARD(29, "Fast Forward", R.drawable.btn_fastforward, R.string.btn_help_not_found, 4, 4, ++sPriorityCounter),
		REWIND(30, "Rewind", R.drawable.btn_rewind, R.string.btn_help_not_found, 4, 4, ++sPriorityCounter),
		RED(22, "Red", R.drawable.btn_red, R.string.btn_help_not_found, 4, 4, ++sPriorityCounter),
		BLUE(23, "Blue", R.drawable.btn_blue, R.string.btn_help_not_found, 4, 4, ++sPriorityCounter),
		GREEN(24, "Green", R.drawable.btn_green, R.string.btn_help_not_found, 4, 4, ++sPriorityCounter),
		YELLOW(25, "Yellow", R.drawable.btn_yellow, R.string.btn_help_not_found, 4, 4, ++sPriorityCounter),
		EXIT(34, "Exit", R.drawable.btn_exit, R.string.btn_help_not_found, 6, 4, ++sPriorityCounter),
		RECORD(35, "Record", R.drawable.btn_rec, R.string.btn_help_not_found, 6, 4, ++sPriorityCounter),
		UNKNOWN(999, "Unknown", R.drawable.unknown, R.string.btn_help_not_found, 4, 4, ++sPriorityCounter); // keep last

		private int id;
		private int priority;
		private int defaultWidth;
		private int defaultHeight;
		private String name;
		private int helpStringId;
		private int drawableId;

		Type(int id, String name, int drawableId, int helpStringId, int defaultWidth, int defaultHeight, int priority) {
			this.id = id;
			this.name = name;
			this.drawableId = drawableId;
			this.helpStringId = helpStringId;
			this.defaultWidth = defaultWidth;
			this.defaultHeight = defaultHeight;
			this.priority = priority;
		}

		/**
		 * Linear scan over all constants. The ids are distinct, so at most one constant matches.
		 * Any id not in the table, such as 0, maps to UNKNOWN.
		 */
		public static Type getById(int id) {
			for (Type t : values()) {
				if (t.id == id)
					return t;
			}
			return UNKNOWN;
		}

		public int getId() {
			return id;
		}

		public int getPriority() {
			return priority;
		}

		public int getDefaultWidth() {
			return defaultWidth;
		}

		public int getDefaultHeight() {
			return defaultHeight;
		}

		public String getName() {
			return name;
		}

		public int getHelpStringId() {
			return helpStringId;
		}

		public int getDrawableId() {
			return drawableId;
		}
	}

	/**
	 * Keys are unquoted and appear in the fixed order b, w, h, x, y, pl, pr, pt, pb. A 4x4
	 * POWER_IR at (2,3) with no spans gives {b:1,w:4,h:4,x:2,y:3,pl:0,pr:0,pt:0,pb:0}.
	 */
	public String encode() {
		return "{"
				+ "b:" + getType().getId()
				+ ",w:" + getSizeW()
				+ ",h:" + getSizeH()
				+ ",x:" + getPosX()
				+ ",y:" + getPosY()
				+ ",pl:" + getSpanLeft()
				+ ",pr:" + getSpanRight()
				+ ",pt:" + getSpanTop()
				+ ",pb:" + getSpanBottom()
				+ "}";
	}

	/**
	 * Joins the encodings with commas inside a data array. An empty list gives {data:[]}.
	 */
	public static String encodeData(List<RemoteButton> btns) {
		StringBuilder result = new StringBuilder("{data:[");
		for (int i = 0; i < btns.size(); i++) {
			result.append(btns.get(i).encode());
			if (i < btns.size() - 1)
				result.append(",");
		}
		result.append("]}");
		return result.toString();
	}
}
