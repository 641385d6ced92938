/*
 * Shows the cameras of the active group in a drag-sort list so the user can reorder them, and
 * writes each drop back into that group. onCreateView inflates the DragSortListView and attaches a
 * controller built from the public drag, remove and sort fields, so those fields must be set
 * before the view is created. onActivityCreated then registers the drop and remove listeners and
 * fills the list through setListAdapter. A drop moves the camera both in the adapter and in the
 * matching CameraGroup, then saves the configuration and marks the shared camera list dirty.
 */
package com.ixlavex.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.mylivecams.R;
import com.ixlavex.utils.CameraGroup;
import com.ixlavex.utils.IPCamera;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class ReorderCamerasFragment extends ListFragment {

	private DragSortListView mDslv;
	private DragSortController mController;
	private CameraListAdaptor mAdapter;

	/**
	 * These settings are read only by buildController, which copies them into the controller, so
	 * changing them after onCreateView does not affect the existing controller.
	 */
	public int dragStartMode = DragSortController.ON_DOWN;
	public boolean removeEnabled = false;
	public int removeMode = DragSortController.FLING_REMOVE;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	protected int getLayout() {
		return R.layout.dslv_fragment_main;
	}

	protected int getItemLayout() {
		return R.layout.list_item_handle_left;
	}

	public DragSortController getController() {
		return mController;
	}

	public void setListAdapter() {
		// When the active group is the first entry of the group list, the master list is shown
		// instead of the reordering list.
		ArrayList<IPCamera> cameras = IPCameraApplication.getCurrentCamerasForReordering().getCameras();
		if (IPCameraApplication.activeCameraGroup == IPCameraApplication.getCameraGroups().get(0))
			cameras = IPCameraApplication.getMasterList().getCameras();

		// The empty text is set only when the list is empty. The custom layout has no empty view
		// for setEmptyText, so the list gets its own TextView beside it.
		if (cameras.size() == 0) {
			TextView tv = new TextView(getActivity());
			((ViewGroup) getListView().getParent()).addView(tv);
			getListView().setEmptyView(tv);
			tv.setText(R.string.thumbnails_empty);
			tv.setTextColor(Color.YELLOW);
		}

		// Rows are inflated in getView from list_item_handle_left, so the subtitlerows resource
		// given here is not what lays out each row.
		mAdapter = new CameraListAdaptor(getActivity(), 
				R.layout.subtitlerows, cameras);
		setListAdapter(mAdapter);
	}

	/**
	 * Return a DragSortController to be used with your DragSortListView,
	 * configured from the drag, remove and sort settings above. Called in
	 * onCreateView.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDslv = (DragSortListView) inflater.inflate(getLayout(), container,
				false);
		mController = buildController(mDslv);
		mDslv.setFloatViewManager(mController);
		mDslv.setOnTouchListener(mController);
		mDslv.setDragEnabled(dragEnabled);
		return mDslv;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Recasts the list view to register both listeners, so they are in place before
		// setListAdapter fills the list.
		mDslv = (DragSortListView) getListView();
		mDslv.setDropListener(onDrop);
		mDslv.setRemoveListener(onRemove);
		setListAdapter();

	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {

			// A drop onto its own position changes nothing. Otherwise the item is removed and
			// reinserted at the target index: moving from 0 to 2 in [A, B, C] gives [B, C], then
			// [B, C, A].
			if (from != to) {
				IPCamera item = mAdapter.getItem(from);

				mAdapter.remove(item);
				mAdapter.insert(item, to);

				ArrayList<CameraGroup> groups = IPCameraApplication
						.getCameraGroups();
				// Finds the active group by identity and applies the same move to it, then saves
				// and marks the list dirty. If no group matches, only the adapter order changes
				// and nothing is saved.
				for (int i = 0; i < groups.size(); i++) {
					CameraGroup group = groups.get(i);
					if (IPCameraApplication.activeCameraGroup == group) {
						group.removeCamera(item);
						group.insertCamera(item, to);
						IPCameraApplication.saveConfig(null);
						IPCameraApplication.cameraList.setDirtyFlag();
						return;
					}
				}

			}
		}


	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Removes the row from the adapter only; no group is edited and the configuration is
			// not saved.
			mAdapter.remove(mAdapter.getItem(which));
		}
	};

	private class CameraListAdaptor extends ArrayAdapter<IPCamera> {

		private final ArrayList<IPCamera> cameras;
		private final Context theContext;

		public CameraListAdaptor(Context context, int textViewResourceId, ArrayList<IPCamera> cameras) {
			super(context, textViewResourceId, cameras);
			this.cameras = cameras;
			theContext = context;
		}

		public View getView(int position, View convertView,	ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater)theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_handle_left, parent,false);
			}

			// Reads by position from the list given to the constructor, rather than through
			// getItem.
			IPCamera o = cameras.get(position);
			final TextView tt = (TextView) v.findViewById(R.id.item_title);
			final TextView bt = (TextView) v.findViewById(R.id.item_subtitle);

			String cameralabel = o.getLabel();
			if (o.isEnabled() == false)
				cameralabel = "(Disabled) " + o.getLabel();

			tt.setText(cameralabel);


			String detailText = o.getMake() + " " + o.getModel() + ", " + o.getProtocol() + "://" + o.getIp();
			if (o.isURLBased())
				detailText = o.getMake() + " " + o.getModel() + ", " + o.getIp();
			else
				detailText += ":" + o.port;

			bt.setText(detailText);

			return v;

		}

	}

}
