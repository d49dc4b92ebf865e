/*
 * Full-screen blurred overlay that shows a cleaner model's faults as horizontally swiped cards,
 * one per page. setModel must run before onCreateView, which hands the current faults list to
 * FaultAdapter. A later setModel only reassigns the field, and the adapter keeps the list it was
 * given. While the fragment is resumed, a broadcast receiver waits for the CLOSE_BUTTON_KEY action
 * and closes the overlay by pressing back on the activity.
 */
package nl.daldevio.android.cleaner.status.cleanerstatus.malfunction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.control.manual.ManualControlFragment;
import nl.daldevio.android.cleaner.fragment.BlurOverlayFragment;
import nl.daldevio.android.cleaner.fragment.animation.EnterExitAnimation;
import nl.daldevio.android.cleaner.fragment.animation.EnterExitAnimationEnum;
import nl.daldevio.android.cleaner.status.fault.adapter.FaultAdapter;
import nl.daldevio.android.cleaner.ui.LinerPagerDecoration;
import nl.daldevio.android.link.library.cleaner.status.faults.FaultTypeEnum;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;

public class MalfunctionOverlayFragment extends BlurOverlayFragment {

	static final String TAG = MalfunctionOverlayFragment.class.getSimpleName();
	private Context mContext;
	/**
	 * The action string is ManualControlFragment's simple class name, so any broadcast sent with
	 * that name closes this overlay.
	 */
	public static final String CLOSE_BUTTON_KEY = ManualControlFragment.class.getSimpleName();
	private RecyclerView faultsView;
	private FaultAdapter faultAdapter;
	private CleanerModel model;
	/**
	 * Starts empty so the adapter always receives a non-null list, even when no model or a model
	 * without faults was set.
	 */
	private List<FaultTypeEnum> faults = new ArrayList<>();
	/**
	 * One shared instance so removeItemDecoration targets the same object that addItemDecoration
	 * would have added.
	 */
	private LinerPagerDecoration decoration = new LinerPagerDecoration();

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only reachable while registered, between onResume and onPause, when the fragment is
			// attached to an activity.
			getActivity().onBackPressed();
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for building EnterExitAnimation in onCreateView.
		mContext = context;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause so every register has exactly one matching
		// unregister; an unregister without a prior register throws IllegalArgumentException.
		getActivity().registerReceiver(closeReceiver, new IntentFilter(CLOSE_BUTTON_KEY));
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(closeReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		FrameLayout rootView = (FrameLayout)inflater.inflate(R.layout.fragment_malfunction_overlay, container, false);
		setRootView(rootView);

		LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(inflater.getContext());
		horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		faultsView = (RecyclerView) rootView.findViewById(R.id.faultContainer);
		faultsView.setLayoutManager(horizontalLayoutManager);

		faultAdapter = new FaultAdapter(getContext(), faults);
		faultsView.setAdapter(faultAdapter);
		PagerSnapHelper horizontalSnapHelper = new PagerSnapHelper();
		// Snaps each fling to a single fault card, giving pager-like paging on a plain
		// RecyclerView.
		horizontalSnapHelper.attachToRecyclerView(faultsView);

		EnterExitAnimation enterExitAnimation = new EnterExitAnimation(mContext);
		enterExitAnimation.setAnimationDirection(EnterExitAnimationEnum.FADE_IN);
		setEnterExitAnimation(enterExitAnimation);

		// With zero or one fault the decoration is removed (harmless if it was never added); with
		// two or more, for example three faults, it is added.
		if (faults.size() < 2) {
			faultsView.removeItemDecoration(decoration);
		} else {
			faultsView.addItemDecoration(decoration);
		}

		animateIn();

		return rootView;
	}

	public CleanerModel getModel() {
		return model;
	}

	public void setModel(CleanerModel model) {
		this.model = model;

		if (model != null) {
			// Null faults leave the previous list in place. A non-null list replaces the field
			// reference rather than being copied into the existing list.
			faults = model.getFaults() != null ? model.getFaults() : faults;
		}
	}
}
