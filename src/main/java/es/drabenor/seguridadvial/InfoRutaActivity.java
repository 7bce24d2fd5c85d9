/*
 * Shows a route summary screen: it reads the route tooltip, origin, destination and a lat/lng from
 * the launching intent, formats distance and duration with enlarged bold numbers, and lists the
 * route's radars and incidents below. The list merges the static route lists held in Data into one
 * PositionableList, given the intent's coordinates as its sort origin, and sorts it once in
 * onCreate. IncidenciasEnRutaAdapter reads that shared mItems field directly and picks each row's
 * text and icon by the item's runtime class. Each close control (top bar, sub bar, cross) goes
 * through onBackPressed, which finishes with a custom exit animation.
 */
package es.drabenor.seguridadvial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import es.drabenor.seguridadvial.data.Data;
import es.drabenor.seguridadvial.datamodel.IncidenciaTrafico;
import es.drabenor.seguridadvial.datamodel.PositionableData;
import es.drabenor.seguridadvial.datamodel.PositionableList;
import es.drabenor.seguridadvial.datamodel.Radar;

import java.util.Collections;

public class InfoRutaActivity extends Activity {

	/**
	 * Filled and sorted once in onCreate; the adapter reads it by position, so it must be ready
	 * before setAdapter is called.
	 */
	PositionableList mItems;
	private ListView mLv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.informacion_ruta);
		
		findViewById(R.id.top_bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		findViewById(R.id.subtop_bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		TextView mTopText = (TextView) findViewById(R.id.top_bar_text);
		TextView mTvOrigen = (TextView) findViewById(R.id.origen);
		TextView mTvDestino = (TextView) findViewById(R.id.destino);

		// Extras are read without checks, so the launching intent must supply tooltip, origin and
		// destination; absent lat or lng read as 0.
		Bundle mExtras = getIntent().getExtras();
		String mTooltip = mExtras.getString("tooltip");
		String mOrigen = mExtras.getString("origen");
		String mDestino = mExtras.getString("destino");
		double mLat = mExtras.getDouble("lat");
		double mLng = mExtras.getDouble("lng");

		// El tooltip tiene el formato "distancia / duración"; la duración se
		// reformatea como H:MM h, h, min o seg.
		String[] mSplit = mTooltip.split(" / ");
		// Example: "12,3 km / 1 hora 5 minutos" gives distancia "12,3 km" and duracion "1 hora 5
		// minutos".
		String distancia = mSplit[0];
		String duracion = mSplit[1];
		String mDurFormateada = null;
		// In each branch below, plural words are replaced before singular ones, so "2 horas"
		// becomes "2 h" rather than "2 hs"; minutes and seconds work the same way.
		if(duracion.contains("hora") && duracion.contains("minuto")){
			// Relies on the "N hora(s) M minuto(s)" word order: "1 hora 5 minutos" splits into 1,
			// hora, 5, minutos and becomes "1:05 h", with single-digit minutes padded with a zero.
			String [] mElements = duracion.split(" ");
			//Hay horas y minutos
			mDurFormateada = mElements[0]+":"+(mElements[2].length()<2?"0"+mElements[2]:mElements[2])+" h"; 
		}
		else if(duracion.contains("hora")){
			//Solo hay horas
			mDurFormateada = duracion.replace("horas", "h").replace("hora","h");
		}
		else if(duracion.contains("minuto")){
			//Solo hay minutos
			mDurFormateada = duracion.replace("minutos", "min").replace("minuto","min");
		}
		else if(duracion.contains("segundo")){
			//Solo hay segundos
			mDurFormateada = duracion.replace("segundos", "seg").replace("segundo","seg");
		}
		// Two spaces join the parts; with the example the text is "12,3 km  1:05 h".
		String mText= distancia+"  "+mDurFormateada;
		SpannableString span = new SpannableString(mText);
		// The spans cover only the number of each part: for the example text, distance runs from 0
		// up to the index of "km" (5), and duration from index 9 for the length of "1:05" (4).
		String [] mDistSplit = distancia.split(" ");
		String [] mDuracionSplit = mDurFormateada.split(" ");
		// Negrita número de kilómetros
		span.setSpan(new StyleSpan(Typeface.BOLD), 0, mText.indexOf(mDistSplit[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Negrita número de duración
		span.setSpan(new StyleSpan(Typeface.BOLD), mText.indexOf(mDurFormateada), mText.indexOf(mDurFormateada)+mDuracionSplit[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Tamaño número de kilómetros
		span.setSpan(new RelativeSizeSpan(2.0f),0, mText.indexOf(mDistSplit[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Tamaño número de duración
		span.setSpan(new RelativeSizeSpan(2.0f),mText.indexOf(mDurFormateada), mText.indexOf(mDurFormateada)+mDuracionSplit[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mTopText.setText(span);
		mTvOrigen.setText("Desde "+mOrigen);
		mTvDestino.setText("Hasta "+mDestino);
		
		ImageButton cross = (ImageButton) findViewById(R.id.cross);
		cross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mItems = new PositionableList();
		// The intent's coordinates are set as the list's sort origin before any item is added or
		// sorted; each non-empty route list from Data is then appended in turn.
		mItems.setOriginToSort(new LatLng(mLat, mLng));
		if(Data.mRadarsInRoute != null && Data.mRadarsInRoute.size() != 0)
			mItems.addAll(Data.mRadarsInRoute);
		if(Data.mRetencionesInRoute != null && Data.mRetencionesInRoute.size() != 0)
			mItems.addAll(Data.mRetencionesInRoute);
		if(Data.mObrasInRoute != null && Data.mObrasInRoute.size() != 0)
			mItems.addAll(Data.mObrasInRoute);
		if(Data.mPuertoInRoute != null && Data.mPuertoInRoute.size() != 0)
			mItems.addAll(Data.mPuertoInRoute);
		if(Data.mMeteoInRoute != null && Data.mMeteoInRoute.size() != 0)
			mItems.addAll(Data.mMeteoInRoute);
		if(Data.mOtrosInRoute != null && Data.mOtrosInRoute.size() != 0)
			mItems.addAll(Data.mOtrosInRoute);
		
		// Sorting happens only here, by the items' own ordering, and the adapter shows mItems in
		// that order.
		Collections.sort(mItems);
		mLv = (ListView) this.findViewById(R.id.incidences_list);
		// A transparent selector removes the pressed-row highlight.
		mLv.setSelector(android.R.color.transparent);
		// The inflater comes from the application context and is kept by the adapter for every row
		// it inflates.
		mLv.setAdapter(new IncidenciasEnRutaAdapter(
				(LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)));
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish so these enter and exit animations replace the default closing
		// transition.
		overridePendingTransition(R.animator.still, R.animator.input_method_exit);
	}

    /**
     * Inner (non-static) adapter so it can read the activity's mItems; the row count is that
     * list's size.
     */
    public class IncidenciasEnRutaAdapter extends BaseAdapter {
    	
    	private LayoutInflater vi;
    	
    	public IncidenciasEnRutaAdapter(LayoutInflater mInf){
    		vi = mInf;
    	}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position itself serves as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			PositionableData pd = mItems.get(position);
			
			ViewHolder holder;

			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// when no old row is handed in.
			if (convertView == null) {
				convertView = vi.inflate(R.layout.listado_info_ruta_item, null);
				
				holder = new ViewHolder();	                    
                holder.text1 = (TextView) convertView.findViewById(R.id.texto1);
                holder.text2 = (TextView) convertView.findViewById(R.id.texto2);
                holder.distancia = (TextView) convertView.findViewById(R.id.distancia);
                holder.iv = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
                
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The distance value is divided by 1000 and shown with one decimal, e.g. 2345 gives
			// "2.3 km" in a locale that uses a dot as the decimal sign.
			holder.distancia.setText(String.format("%.1f", pd.getDistanceToOrigin()/1000.0f)+" km");
			int mResId = -1;
			// isAssignableFrom also matches subclasses, so any Radar subtype takes this branch.
			if(Radar.class.isAssignableFrom(pd.getClass())){
				int mSpeed = ((Radar)pd).getSpeed();
				holder.text1.setText("Radar fijo "+mSpeed+" km/h");
				// Visibility of text2 is set in both branches because a recycled row may come from
				// the other kind of item.
				holder.text2.setVisibility(View.GONE);
				
				// Only speeds 30 to 120 in steps of 10 have their own icon.
				if(mSpeed == 30)
					mResId = R.drawable.radar_30;
				else if(mSpeed == 40)
					mResId = R.drawable.radar_40;
				else if(mSpeed == 50)
					mResId = R.drawable.radar_50;
				else if(mSpeed == 60)
					mResId = R.drawable.radar_60;
				else if(mSpeed == 70)
					mResId = R.drawable.radar_70;
				else if(mSpeed == 80)
					mResId = R.drawable.radar_80;
				else if(mSpeed == 90)
					mResId = R.drawable.radar_90;
				else if(mSpeed == 100)
					mResId = R.drawable.radar_100;
				else if(mSpeed == 110)
					mResId = R.drawable.radar_110;
				else if(mSpeed == 120)
					mResId = R.drawable.radar_120;
					
			}
			else if(IncidenciaTrafico.class.isAssignableFrom(pd.getClass())){
				// Cause and direction are lowercased, then their first letter is uppercased below,
				// e.g. "RETENCION" becomes "Retencion".
				String causa = ((IncidenciaTrafico)pd).getCause().toLowerCase();
				String sentido = ((IncidenciaTrafico)pd).getWay().toLowerCase();
				String lvl = ((IncidenciaTrafico)pd).getLevel();
				// A cause of "[]" or "n/d" becomes "N/D"; the capitalising step leaves it as
				// "N/D".
				if(causa.equals("[]") || causa.equals("n/d")){
					causa="N/D"; 
				}
				holder.text2.setVisibility(View.VISIBLE);
				holder.text1.setText("Incidencia: "+Character.toUpperCase(causa.charAt(0))+causa.substring(1));
				holder.text2.setText("Sentido: "+Character.toUpperCase(sentido.charAt(0))+sentido.substring(1));
				
				// The level string picks the dot colour and is compared case-sensitively.
				if(lvl.equals("NEGRO"))
					mResId = R.drawable.black_dot_center;
				else if(lvl.equals("AMARILLO"))
					mResId = R.drawable.yellow_dot_center;
				else if(lvl.equals("ROJO"))
					mResId = R.drawable.red_dot_center;
				else if(lvl.equals("VERDE"))
					mResId = R.drawable.green_dot_center;
			}
			holder.iv.setImageResource(mResId);
			return convertView;
		}
    }
    /**
     * Caches a row's child views in its tag so getView skips findViewById when a row is reused.
     */
    static class ViewHolder {
        ImageView iv;
        TextView text1;
        TextView text2;
        TextView distancia;
    }

}
