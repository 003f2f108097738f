/*
 * Lists car models from a CarModelListVO, showing each model's name and a picture found by
 * building a drawable name from its image URL field. getCount and getItem read only modelListVO,
 * so a null holder or list gives zero rows and null items. Rows are inflated only when none is
 * recycled. At inflation the name text gets a fixed font, size and colour, and the holder is kept
 * in the plain tag.
 */
package com.melbenex.rsa.th.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.vo.CarModelListVO;
import com.melbenex.rsa.th.vo.CarModelVO;

public class VehicleModelAdapter extends BaseAdapter {

	static class ViewHolder {
		ImageView imgVehicleModel;
		TextView tvModelName;
		ImageView imgArrowRight;
	}

	private Context _context;
	private String[] _arrModel;
	private LayoutInflater _inflater;
	private int _viewResourceId;

	private CarModelListVO modelListVO;

	public VehicleModelAdapter(final Context context,
			final int viewResourceId, final String[] arrVehicleModel) {
		_context = context;
		_viewResourceId = viewResourceId;
		_arrModel = arrVehicleModel;
		_inflater = LayoutInflater.from(context);
	}

	public VehicleModelAdapter(final Context context,
			final int ViewResourceId, final CarModelListVO carModelListVO) {
		_context = context;
		_viewResourceId = ViewResourceId;
		modelListVO = carModelListVO;
		_inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		try {
			// A null modelListVO or model list throws NullPointerException, which is logged and
			// turned into a count of 0.
			return modelListVO.getCarModelList().size();
		} catch (final NullPointerException e) {
			Log.e("VehicleModelAdapter : ", e.toString());
		} catch (final IndexOutOfBoundsException e) {
			Log.e("VehicleModelAdapter : ", e.toString());
		}
		return 0;
	}

	@Override
	public Object getItem(final int position) {
		Object item = null;
		try {
			// Only NullPointerException is caught, so an out-of-range position still throws.
			item = modelListVO.getCarModelList().get(position);
		} catch (final NullPointerException e) {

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
			holder.imgVehicleModel = (ImageView) convertView
					.findViewById(R.id.imgVehicleModel);
			holder.tvModelName = (TextView) convertView
					.findViewById(R.id.tvModelName);

			// Font, a fixed 14.5sp size and the title colour are applied once, when the row is
			// inflated.
			holder.tvModelName.setTypeface(FontManager.GET_ANTENA_BOLD(_context));
			holder.tvModelName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
			holder.tvModelName.setTextColor(_context.getResources().getColor(R.color.model_title));

			holder.imgArrowRight = (ImageView) convertView
					.findViewById(R.id.imgArrowRight);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CarModelVO carModel = (CarModelVO) getItem(position);

		if (carModel != null) {
			holder.tvModelName.setText(carModel.getModelName());
			// The image URL is lowercased and its spaces and hyphens removed: "Focus-ST" gives
			// "model_focusst". A null image URL throws here.
			final String drawPath = "model_"
					+ carModel.getImageUrl().toLowerCase().replaceAll("[ -]", "");
			int drawAbleId = _context.getResources().getIdentifier(drawPath,
					"drawable", _context.getPackageName());
			// A drawable name with no match resolves to 0, so the default model image is shown.
			if (drawAbleId == 0) {
				drawAbleId = R.drawable.model_default;
			}
			holder.imgVehicleModel.setImageResource(drawAbleId);
			holder.imgArrowRight.setImageResource(R.drawable.ve_cell_acc_2x);
		}

		return convertView;
	}

}
