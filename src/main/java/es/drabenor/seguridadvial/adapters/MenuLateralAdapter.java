/*
 * Supplies the rows of a side menu to a list view: labels come from the menu_lateral_items string
 * array and icons from the drawables array at the same index. getView reuses rows through a
 * ViewHolder kept in the view tag. It styles row 0 as highlighted and sends every row's touch
 * events to the callback given at construction.
 */
package es.drabenor.seguridadvial.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.drabenor.seguridadvial.R;

public class MenuLateralAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * Invoked with a null message on each touch event of any row; its return value is ignored.
	 */
	private Handler.Callback mCallback;
	private String[] items;
	private Resources res;

	public MenuLateralAdapter(Context ctx, Handler.Callback vibraCallback) {
		this.ctx = ctx;
		mCallback = vibraCallback;
		items = ctx.getResources().getStringArray(R.array.menu_lateral_items);
		res = ctx.getResources();
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holds one icon per row, matched to the string array by index, so both must keep the same
	 * order. Row 0 shows menu_lateral_home_on instead of its entry here.
	 */
	private int[] drawables = new int[] { R.drawable.menu_lateral_home,
			R.drawable.menu_lateral_ruta,
			R.drawable.menu_lateral_utilidades,
			R.drawable.menu_lateral_formacion,
			R.drawable.menu_lateral_actualidad,
			R.drawable.menu_lateral_informacion };

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		LayoutInflater vi = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = vi.inflate(R.layout.menu_item, null);
			holder = new ViewHolder();

			holder.nombre = (TextView) convertView.findViewById(R.id.text);
			holder.iv = (ImageView) convertView.findViewById(R.id.imageView1);

			// Storing the holder lets a reused view skip the findViewById lookups on later binds.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nombre.setText(items[position]);
		// Row 0 gets the highlighted look; the other rows get the plain one back, since a recycled
		// view may have been row 0.
		if (position == 0) {
			convertView.setBackgroundResource(R.drawable.menu_lateral_selector);
			holder.nombre.setTextColor(res.getColor(android.R.color.white));
			holder.iv.setImageResource(R.drawable.menu_lateral_home_on);
		} else {
			convertView.setBackgroundResource(R.drawable.menu_lateral_item_background);
			holder.nombre.setTextColor(res.getColor(R.color.menu_lateral_text_unselected));
			holder.iv.setImageResource(drawables[position]);
		}

		// A new listener is set on each bind and replaces the one from the row's previous use.
		// Returning false leaves the event unconsumed, so the list still handles clicks and
		// scrolling.
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCallback.handleMessage(null);
				return false;
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView nombre;
		ImageView iv;
	}
}
