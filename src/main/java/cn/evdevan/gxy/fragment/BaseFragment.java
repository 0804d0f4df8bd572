/*
 * Base fragment that gives subclasses two shortcuts: the host activity's application context and a
 * freshly begun fragment transaction.
 */
package cn.evdevan.gxy.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;

public class BaseFragment extends Fragment {

	public static final String TAG = "BaseFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * getActivity returns null while the fragment is detached, so calling this at that time throws
	 * NullPointerException.
	 */
	public Context getAplicationContext() {
		return getActivity().getApplicationContext();
	}

	/**
	 * Each call begins a new transaction, which the caller must commit.
	 */
	public FragmentTransaction getTransAction() {
		return getFragmentManager().beginTransaction();
	}
}
