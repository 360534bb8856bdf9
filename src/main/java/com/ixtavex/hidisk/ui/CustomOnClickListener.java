package com.ixtavex.hidisk.ui;

import android.view.View;

/**
 * The click listener CustomSimpleAdapter sets on the buttons, check boxes and images of its
 * rows; the caller says what a click does.
 */
public abstract class CustomOnClickListener implements View.OnClickListener {
}
