/*
 * Contract for a settings row's view holder: build or reuse the row view, and refresh it from its
 * bean.
 */
package com.melroria.use;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melroria.model.SetBean;

/**
 * Holds the view of one settings row; getView returns the same view on every call.
 */
public interface ViewHolderer {

	View getView(LayoutInflater inflater, SetBean bean, ViewGroup parent);

	void notifyRefresh();
}
