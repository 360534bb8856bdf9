/*
 * A title-bar compound view whose layout is inflated into itself: an edit text button whose label
 * follows a small state machine, a location icon that doubles as a spinning loading indicator, a
 * left icon, and optional left and centre texts. Taps on the edit button, the left icon and the
 * refresh icon all go through one shared listener built in initView, which dispatches on the view
 * id to OnClickListener, OnBackIconClickListener or OnLoadingIconClickListener. setMode picks
 * which edit-button cycle applies, and reset returns the button to its normal state. titleIconID
 * and isLoading are shared by setLocationShow, showLoading and stopLoading, so a location change
 * made during loading only shows once stopLoading runs.
 */
package com.ixtavex.hidisk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.hidisk.R;

public class FileActionView extends RelativeLayout {

	/**
	 * Internal edit-button states; setState maps each one to its own label.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_SEL_ALL = 1;
	private static final int STATE_SEL_NONE = 2;
	private static final int STATE_CANCEL = 3;

	/**
	 * Action codes reported to OnClickListener.OnClick when the edit button is tapped.
	 */
	public static final int ACTION_EDIT = 0;
	public static final int ACTION_SEL_ALL = 1;
	public static final int ACTION_SEL_NONE = 2;

	/**
	 * Edit-button modes: with MODE_SEL_ALL the button cycles through select-all and uncheck-all;
	 * any other value uses the edit/cancel cycle.
	 */
	public static final int MODE_SEL_ALL = 0;
	public static final int MODE_NO_SEL_ALL = 1;
	int mMode = MODE_SEL_ALL;

	private TextView editAction;
	private Context mContext;
	private OnClickListener mListener;
	private OnBackIconClickListener mIconClickListener;
	private OnDoubleClickListener mOnDoubleClickListener;
	private OnLoadingIconClickListener mloadingClickListener;
	private ImageView ivRefresh;
	private int mState = STATE_NORMAL;
	private TextView tvTitleLocation;
	private Animation circleAnim;
	/**
	 * Icon to show while not loading, kept so stopLoading can restore the most recent location
	 * icon.
	 */
	private int titleIconID = R.drawable.title_cloud_icon_selector;
	private boolean isLoading = false;
	private RelativeLayout rl_center_left;
	private TextView tv_title_left;

	public FileActionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public FileActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public FileActionView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	/**
	 * Always records the icon, but only applies it when not loading; while loading the spinner
	 * image stays and stopLoading applies the stored icon later.
	 */
	private void setTitleIconID(int ID) {

		titleIconID = ID;
		if (!isLoading) {
			ivRefresh.setImageResource(titleIconID);
		}
	}

	/**
	 * r 0 selects the phone icon and DM_Locate_Phone text, r 1 the cloud icon and DM_Locate_Udisk
	 * text; any other value throws before anything changes.
	 */
	public void setLocationShow(int r) throws Exception {

		if (r == 0) {
			setTitleIconID(R.drawable.title_phone_icon_selector);
			tvTitleLocation.setText(mContext.getString(R.string.DM_Locate_Phone));
		} else if (r == 1) {
			setTitleIconID(R.drawable.title_cloud_icon_selector);
			tvTitleLocation.setText(mContext.getString(R.string.DM_Locate_Udisk));
		} else {
			throw new Exception("wrong para");
		}
	}

	public interface OnClickListener {
		void OnClick(int action);
	}

	public void attachClickListener(OnClickListener l) {
		mListener = l;
	}

	public void reset() {
		setState(STATE_NORMAL);
	}

	/**
	 * Resets the label and the state to normal, so the next tap starts the chosen cycle from its
	 * beginning.
	 */
	public void setMode(int mode) {
		editAction.setText(R.string.DM_FileOP_Edit_File);
		mMode = mode;
		setState(STATE_NORMAL);
	}

	public void showEditBtn(boolean show) {
		if (show) {
			editAction.setVisibility(VISIBLE);
		} else {
			editAction.setVisibility(INVISIBLE);
		}
	}

	public void showPlayModeBtn(boolean show) {

		// Looked up on every call, so the inflated layout must contain action_music_player as a
		// PlayerModeBtn; updateState is only called when showing it.
		PlayerModeBtn modeBtn = (PlayerModeBtn) findViewById(R.id.action_music_player);
		if (show) {
			modeBtn.setVisibility(VISIBLE);
			modeBtn.updateState();
		} else {
			modeBtn.setVisibility(GONE);
		}
	}

	public interface OnBackIconClickListener {
		void onClick();
	}

	public void setBackIconClickListener(OnBackIconClickListener l) {
		mIconClickListener = l;
	}

	public interface OnDoubleClickListener {
		void onDoubleClick();
	}

	public void setTitleDoubleOnClickListener(OnDoubleClickListener l) {
		mOnDoubleClickListener = l;
	}

	/**
	 * Stores the state and sets the matching label; an unknown value is still stored but leaves
	 * the label unchanged.
	 */
	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_NORMAL:
			editAction.setText(R.string.DM_FileOP_Edit_File);
			break;
		case STATE_SEL_ALL:
			editAction.setText(R.string.DM_Control_Select);
			break;
		case STATE_SEL_NONE:
			editAction.setText(R.string.DM_Control_Uncheck_All);
			break;
		case STATE_CANCEL:
			editAction.setText(R.string.DM_FileOP_Edit_Cancel);
			break;
		default:
			break;
		}
	}

	private int getState() {
		return mState;
	}

	private void initView() {

		// Passing this as the root attaches the layout's children to this view, so v is this view
		// and later lookups search its children.
		ViewGroup v = (ViewGroup) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.file_action_view, this);
		this.editAction = (TextView) v.findViewById(R.id.action_edit);
		this.ivRefresh = (ImageView) v.findViewById(R.id.iv_refresh);
		this.circleAnim = AnimationUtils.loadAnimation(mContext, R.anim.title_loading_circle_anim);
		ImageView iconView = (ImageView) v.findViewById(R.id.titlebar_left);
		tvTitleLocation = (TextView) v.findViewById(R.id.tv_title_location);
		this.rl_center_left = (RelativeLayout) v.findViewById(R.id.rl_center_left);
		this.tv_title_left = (TextView) v.findViewById(R.id.tv_title_left);
		// One listener for all three clickable children, chosen by view id.
		final View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.action_edit) {
					int action = -1;
					// Example in MODE_SEL_ALL: tap 1 goes NORMAL to SEL_ALL and reports
					// ACTION_EDIT; tap 2 goes to SEL_NONE and reports ACTION_SEL_ALL; tap 3 goes
					// back to SEL_ALL and reports ACTION_SEL_NONE. The label always shows what the
					// next tap will do.
					if (mMode == MODE_SEL_ALL) {
						switch (getState()) {
						case STATE_NORMAL:
							setState(STATE_SEL_ALL);
							action = ACTION_EDIT; // from normal to edit
							break;
						case STATE_SEL_ALL:
							setState(STATE_SEL_NONE);
							action = ACTION_SEL_ALL;
							break;
						case STATE_SEL_NONE:
							setState(STATE_SEL_ALL);
							action = ACTION_SEL_NONE;
							break;
						}
					} else {
						// In the other mode NORMAL goes to CANCEL and reports ACTION_EDIT; later
						// taps report ACTION_SEL_NONE and keep CANCEL, so only reset or setMode
						// returns to normal.
						switch (getState()) {
						case STATE_NORMAL:
							setState(STATE_CANCEL);
							action = ACTION_EDIT;
							break;
						case STATE_CANCEL:
							action = ACTION_SEL_NONE;
							break;
						}
					}
					// -1 means no case matched the current state, so nothing is reported.
					if (action != -1) {
						if (mListener != null) {
							mListener.OnClick(action);
						}
					}
				} else if (id == R.id.titlebar_left) {
					if (mIconClickListener != null) {
						mIconClickListener.onClick();
					}
				} else if (id == R.id.iv_refresh) {

					if (mloadingClickListener != null) {
						mloadingClickListener.onClick();
					}
				}
			}
		};
		editAction.setOnClickListener(listener);
		iconView.setOnClickListener(listener);
		ivRefresh.setOnClickListener(listener);
	}

	public interface OnLoadingIconClickListener {
		void onClick();
	}

	public void setLoadingClickListener(OnLoadingIconClickListener loadingClickListener) {
		this.mloadingClickListener = loadingClickListener;
	}

	/**
	 * The guard keeps repeated calls from restarting the animation.
	 */
	public void showLoading() {

		if (!isLoading) {
			isLoading = true;
			ivRefresh.setImageResource(R.drawable.title_loading_icon);
			ivRefresh.startAnimation(circleAnim);
		}
	}

	/**
	 * Unconditionally restores the stored location icon, including any set by setLocationShow
	 * during loading.
	 */
	public void stopLoading() {
		isLoading = false;
		ivRefresh.setImageResource(titleIconID);
		ivRefresh.clearAnimation();
	}

	public void hideCircle() {

		// These views come from findViewById in initView, so each check skips the change if the
		// layout lacks that id.
		if (rl_center_left != null) {
			rl_center_left.setVisibility(View.GONE);
		}
	}

	public void hideRefresh() {

		if (ivRefresh != null) {
			ivRefresh.setVisibility(View.GONE);
		}
	}

	public void hideTitle() {

		if (tvTitleLocation != null) {
			tvTitleLocation.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches the left text between VISIBLE and GONE, so hiding it frees its space.
	 */
	public void showTiltLeftText(boolean bl) {

		if (tv_title_left != null) {
			if (bl) {
				tv_title_left.setVisibility(VISIBLE);
			} else {
				tv_title_left.setVisibility(GONE);
			}
		}
	}

	public void setTitleLeftText(String text) {

		if (tv_title_left != null) {

			tv_title_left.setText(text);
		}
	}

	public void setTitleLeftMaxWidth(int maxpixels) {

		if (tv_title_left != null) {

			tv_title_left.setMaxWidth(maxpixels);
		}
	}

	public void setTitleText(String text) {

		if (tvTitleLocation != null) {
			tvTitleLocation.setText(text);
		}
	}
}
