/*
 * Lists VehicleVO entries with model name, licence plate, a model picture and an arrow. The
 * picture is chosen at bind time: a drawable name is built from the model and looked up by name in
 * the app's resources. If no such drawable exists, a default image is used instead. Views are
 * cached in a ViewHolder in the plain tag, and fonts are set only when a row is first inflated.
 */
package com.melbenex.rsa.th.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.vo.VehicleVO;

import java.util.List;

public class VehicleAdapter extends BaseAdapter {

	static class ViewHolder {
		TextView tvModelName;
		TextView tvLicensePlate;
		ImageView imgModel;
		ImageView imgArrowRight;
	}

	private Context _context;
	private LayoutInflater _inflater;
	private List<VehicleVO> _list;
	private int _viewResourceId;

	public VehicleAdapter(final Context context, final int viewResourceId,
			final List<VehicleVO> vehicleList) {
		super();
		_context = context;
		_viewResourceId = viewResourceId;
		_list = vehicleList;
		_inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Needs a non-null list, unlike getItem, which tolerates null.
		return _list.size();
	}

	@Override
	public Object getItem(final int position) {
		// An out-of-range position yields null instead of an exception.
		Object item = null;
		if (_list != null) {
			try {
				item = _list.get(position);
			} catch (final IndexOutOfBoundsException e) {
			}
		}
		return item;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = _inflater.inflate(_viewResourceId, null);
			holder = new ViewHolder();
			holder.tvModelName = (TextView) convertView
					.findViewById(R.id.tvModelName);
			holder.tvLicensePlate = (TextView) convertView
					.findViewById(R.id.tvLicensePlate);
			holder.imgModel = (ImageView) convertView
					.findViewById(R.id.imgVehicleModel);
			holder.imgArrowRight = (ImageView) convertView
					.findViewById(R.id.imgArrowRight);

			holder.tvModelName.setTypeface(FontManager
					.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(_context));
			FontManager.setFontSizeInfomationBlanks(_context,
					holder.tvModelName);

			holder.tvLicensePlate.setTypeface(FontManager
					.GET_TYPEFACE_UNIVERS_57_CONDENSED(_context));
			FontManager.setFontSmallSizeInfomationBlanks(_context,
					holder.tvLicensePlate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final VehicleVO vehicle = (VehicleVO) getItem(position);
		if (vehicle != null) {
			holder.tvModelName.setText(vehicle.getModel());
			holder.tvLicensePlate.setText(vehicle.getLicensePlate());
			// set image
			final String drawPath = "model_"
					+ vehicle.getModel().toLowerCase().replaceAll("[ -]", "");
			// getIdentifier returns 0 when the app package has no drawable of that name.
			int drawResourceId = _context.getResources().getIdentifier(
					drawPath, "drawable", _context.getPackageName());
			// Set default
			if (drawResourceId == 0) {
				drawResourceId = R.drawable.model_default;
			}
			holder.imgModel.setImageResource(drawResourceId);
			holder.imgArrowRight.setImageResource(R.drawable.ve_cell_acc_2x);

		}

		return convertView;
	}

}
