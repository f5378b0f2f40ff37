/*
 * Fragment that only shows the welcome_screen layout. It inflates the layout with attachToRoot set
 * to false, because the fragment manager attaches the view itself. onViewCreated adds nothing
 * beyond the superclass.
 */
package com.jalvovex.remote.service;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalvovex.remote.R;

public class WelcomeFragment extends Fragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.welcome_screen, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
