/*
 * Builds a title bar from a layout with an edit button, a left icon, a refresh icon, a center area
 * and a left title text. A small state machine sets the edit button's label and picks the action
 * code sent to the host. In select-all mode, the first tap enters editing and later taps alternate
 * between select all and select none. In the other mode, a tap enters editing and shows a cancel
 * label. Double taps on the center area and taps on the left and refresh icons go to their own
 * listeners when one is set.
 */
package com.ixtavex.hidisk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.hidisk.R;

public class ImageTitleBar extends RelativeLayout {
    public static final int MODE_SEL_ALL = 0;
    public static final int MODE_NO_SEL_ALL = 1;

    public static final int ACTION_EDIT = 0;
    public static final int ACTION_SEL_ALL = 1;
    public static final int ACTION_SEL_NONE = 2;

    /**
     * The click handler compares this only against MODE_SEL_ALL, so any other value uses the
     * edit/cancel flow.
     */
    int mMode = 0; // 是否支持全选

    private static final int STATE_NORMAL = 0;
    private static final int STATE_SEL_ALL = 1;
    private static final int STATE_SEL_NONE = 2;
    private static final int STATE_CANCEL = 3;

    /**
     * Changed only through setState, which also sets the edit label to match.
     */
    private int mState = STATE_NORMAL;

    private ImageTitleBar.OnClickListener mListener;

    private TextView editAction;

    private RelativeLayout rlyt_image_title_bar_center;

    private TextView tv_title_left;

    private Context mContext;
    private GestureDetector gestureDetector;

    public ImageTitleBar(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ImageTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ImageTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null stops action
     * callbacks.
     */
    public void attachClickListener(ImageTitleBar.OnClickListener listener) {
        this.mListener = listener;
    }

    public void reset() {
        setState(STATE_NORMAL);
    }

    /**
     * Changing mode also returns to STATE_NORMAL, so a state from the other flow is not left where
     * the new mode's switch has no case for it.
     */
    public void setMode(int mode) {
        editAction.setText(R.string.DM_FileOP_Edit_File);
        mMode = mode;
        setState(STATE_NORMAL);
    }

    /**
     * INVISIBLE keeps the button's space in the layout, which GONE would not.
     */
    public void showEditBtn(boolean showEditBtn) {
        if (showEditBtn)
            editAction.setVisibility(View.VISIBLE);
        else
            editAction.setVisibility(View.INVISIBLE);
    }

    /**
     * The button is looked up on every call, and updateState runs only when the button is made
     * visible.
     */
    public void showPlayModeBtn(boolean show) {
        PlayerModeBtn btn = (PlayerModeBtn) findViewById(R.id.action_music_player);
        if (show) {
            btn.setVisibility(View.VISIBLE);
            btn.updateState();
        }
        else
            btn.setVisibility(View.GONE);
    }

    public static interface OnBackIconClickListener {
        public void onClick();
    }

    public static interface OnLoadingIconClickListener {
        public void onClick();
    }

    public static interface OnClickListener {
        public void OnClick(int action);
    }

    public static interface OnDoubleClickListener {
        public void onDoubleClick();
    }

    private OnLoadingIconClickListener mloadingClickListener;

    private OnBackIconClickListener mIconClickListener;

    private OnDoubleClickListener mOnDoubleClickListener;

    public void setBackIconClickListener(OnBackIconClickListener l) {
        this.mIconClickListener = l;
    }

    public void setTitleDoubleOnClickListener(OnDoubleClickListener l) {
        mOnDoubleClickListener = l;
    }

    /**
     * An unknown value is stored but leaves the label unchanged.
     */
    private void setState(int state) {
        mState = state;
        switch (state) {
            case STATE_NORMAL:
                editAction.setText(R.string.DM_FileOP_Edit_File);
                break;
            case STATE_CANCEL:
                editAction.setText(R.string.DM_FileOP_Edit_Cancel);
                break;
            case STATE_SEL_ALL:
                editAction.setText(R.string.DM_Control_Select);
                break;
            case STATE_SEL_NONE:
                editAction
                        .setText(R.string.DM_Control_Uncheck_All);
                break;
            default:
                break;
        }
    }

    private int getState() {
        return mState;
    }

    private void initView() {
        // Inflating with this as root attaches the layout's views to the bar, so the returned
        // group is the bar itself and the lookups search its children.
        ViewGroup mParen = (ViewGroup) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.image_title_bar, this);
        editAction = (TextView) mParen.findViewById(R.id.action_edit);
        ImageView mLeft = (ImageView) mParen.findViewById(R.id.titlebar_left);
        rlyt_image_title_bar_center = (RelativeLayout) mParen.findViewById(R.id.rlyt_image_title_bar_center);
        tv_title_left = (TextView) mParen.findViewById(R.id.tv_title_left);
        gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (mOnDoubleClickListener != null) {
                    mOnDoubleClickListener.onDoubleClick();
                }
                return true;
            }
        });

        rlyt_image_title_bar_center.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the center area goes to the detector, whose result decides
                // whether the touch is consumed.
                return gestureDetector.onTouchEvent(event);
            }
        });

        View.OnClickListener mClickLis = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.action_edit) {
                    int action = -1;
                    // Three taps from normal send ACTION_EDIT, then ACTION_SEL_ALL, then
                    // ACTION_SEL_NONE, and end back in STATE_SEL_ALL. The label always names the
                    // next step, so after select all it reads uncheck all.
                    if (mMode == MODE_SEL_ALL) {
                        switch (getState()) {
                            case STATE_NORMAL:
                                setState(STATE_SEL_ALL);
                                action = ACTION_EDIT;
                                break;
                            case STATE_SEL_ALL:
                                setState(STATE_SEL_NONE);
                                action = ACTION_SEL_ALL;
                                break;
                            case STATE_SEL_NONE:
                                setState(STATE_SEL_ALL);
                                action = ACTION_SEL_NONE;
                                break;
                            default:
                                break;
                        }
                    } else {
                        // The first tap moves to STATE_CANCEL and sends ACTION_EDIT. Later taps
                        // send ACTION_SEL_NONE and stay in STATE_CANCEL, so only reset or setMode
                        // returns to normal.
                        switch (getState()) {
                            case STATE_NORMAL:
                                setState(STATE_CANCEL);
                                action = ACTION_EDIT;
                                break;
                            case STATE_CANCEL:
                                action = ACTION_SEL_NONE;
                                break;
                            default:
                                break;
                        }
                    }

                    // -1 means the current state has no case in this mode's switch, so nothing is
                    // sent.
                    if (action != -1 && mListener != null) {
                        mListener.OnClick(action);
                    }
                } else if (id == R.id.titlebar_left && mIconClickListener != null) {
                    mIconClickListener.onClick();
                } else if (id == R.id.iv_refresh && mloadingClickListener != null) {
                    mloadingClickListener.onClick();
                }

            }

        };
        // The edit button, the left icon and the refresh icon are wired to this listener.
        editAction.setOnClickListener(mClickLis);
        mLeft.setOnClickListener(mClickLis);
        mParen.findViewById(R.id.iv_refresh).setOnClickListener(mClickLis);
    }

    public void setLoadingClickListener(
            OnLoadingIconClickListener loadingClickListener) {
        this.mloadingClickListener = loadingClickListener;
    }

    /**
     * tv_title_left is null when the inflated layout lacks that id; this setter and the next two
     * then do nothing.
     */
    public void showTiltLeftText(boolean showTiltLeftText) {
        if (tv_title_left != null) {
            if (showTiltLeftText) {
                tv_title_left.setVisibility(View.VISIBLE);
            } else {
                tv_title_left.setVisibility(View.GONE);
            }
        }
    }

    public void setTitleLeftText(String titleLeftText) {
        if (tv_title_left != null) {
            tv_title_left.setText(titleLeftText);
        }
    }

    public void setTitleLeftMaxWidth(int maxWidth) {
        if (tv_title_left != null) {
            tv_title_left.setMaxWidth(maxWidth);
        }
    }

    private Animation circleAnim;
    private int titleIconID = R.drawable.title_cloud_icon_selector;
    private boolean isLoading = false;
}
