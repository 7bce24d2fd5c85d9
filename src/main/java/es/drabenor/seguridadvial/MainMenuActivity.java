/*
 * Hosts the app's screens in one fragment container, with a left sliding menu that picks one of
 * six top-level sections and a right secondary menu that toggles layers on the route map.
 * Top-level screens are swapped by manageFragments, while fragments push sub-screens through
 * replaceFragment onto the back stack. currentFragmentTag and needToPopStack record where the user
 * is, and the home button and back key read them to climb back to a level-one screen. A location
 * listener keeps mCurrentLocation current. That location and the saved routes are kept in
 * SharedPreferences as floats and a JSON array. Every tap handler first passes through
 * shouldClick, which drops taps that come too close together.
 */
package es.drabenor.seguridadvial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.slidingmenu.lib.CustomViewAbove;
import com.slidingmenu.lib.SlidingMenu;

import es.drabenor.seguridadvial.adapters.MenuLateralAdapter;
import es.drabenor.seguridadvial.data.Data;
import es.drabenor.seguridadvial.datamodel.Ruta;
import es.drabenor.seguridadvial.fragments.ActualidadDetalleFragment;
import es.drabenor.seguridadvial.fragments.ActualidadFragment;
import es.drabenor.seguridadvial.fragments.CalculaRutaFragment;
import es.drabenor.seguridadvial.fragments.FormacionFragment;
import es.drabenor.seguridadvial.fragments.InformacionFragment;
import es.drabenor.seguridadvial.fragments.MapaRutaFragment;
import es.drabenor.seguridadvial.fragments.ParentFragment;
import es.drabenor.seguridadvial.fragments.ParentSupportMapFragment;
import es.drabenor.seguridadvial.fragments.PortadaFragment;
import es.drabenor.seguridadvial.fragments.UtilidadesFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MainMenuActivity extends SherlockFragmentActivity {

	// Componentes
	private TextView title;
	/**
	 * Action bar whose custom view carries the title TextView; its icon and up arrow change with
	 * every navigation step.
	 */
	private ActionBar ab;
	private View actionBarCustomView;
	private Resources res;
	private FragmentManager fragmentManager;
	public boolean dialogShown;

	/**
	 * Row index of the highlighted item in the lateral menu. It indexes iconSelected and
	 * iconUnselected and is passed to getChildAt to find the row to un-highlight. It starts at 0,
	 * the home row.
	 */
	private int seleccion = 0;
	/**
	 * Set by replaceFragment once a sub-screen is on the back stack. manageFragments and the home
	 * button then clear the whole stack before going on, and onBackPressed clears the flag when
	 * the parent is level one.
	 */
	private boolean needToPopStack = false;

	private RelativeLayout bottomBar;
	private ImageView mNoConexion;
	private TextView mBottomBarText;
	private TextView mBottomBarRadarText;
	private ImageView slider;
	private ImageButton posicion;
	private ImageView mRadarCercano;

	private ListView menuLateral;
	private SlidingMenu menu;
	private Handler mHandler;
	/**
	 * Vibrates for 25 ms and ignores its message, which is why the home button can call it
	 * directly with null. It is also handed to MenuLateralAdapter.
	 */
	private Handler.Callback vibraCallback = new Handler.Callback() {
		public boolean handleMessage(Message m) {
			mVibrator.vibrate(25);
			return false;
		}
	};

	// Parámetros, campos y flags
	private String currentFragmentTag;
	/**
	 * Right padding of the title as inflated. Every screen except the portada (and, in most paths,
	 * "Ruta") gets it back after those screens set the padding to zero.
	 */
	private int mOldPadding;
	private int width;
	private int height;
	/**
	 * While true, MyLocationListener unregisters itself on its fifth fix. activateGPSListener
	 * clears it and deactivateGPSListener sets it again.
	 */
	private boolean blockGPSListener = true;
	private boolean animacionVista;
	/**
	 * Static flag set from outside this class. While it is true, back hides the detail video
	 * instead of navigating.
	 */
	public static boolean isVideoFullScreen = false;
	/**
	 * Records the direction of the last animateNoConnection call, not the view's actual
	 * visibility.
	 */
	private boolean mNoConnectionShown;
	private long lastClick; //miliseconds

	// Iconos para el menú
	private int[] iconSelected = {
			R.drawable.menu_lateral_home_on,
			R.drawable.menu_lateral_ruta_on,
			R.drawable.menu_lateral_utilidades_on,
			R.drawable.menu_lateral_formacion_on,
			R.drawable.menu_lateral_actualidad_on,
			R.drawable.menu_lateral_informacion_on};
	private int[] iconUnselected = {
			R.drawable.menu_lateral_home,
			R.drawable.menu_lateral_ruta,
			R.drawable.menu_lateral_utilidades,
			R.drawable.menu_lateral_formacion,
			R.drawable.menu_lateral_actualidad,
			R.drawable.menu_lateral_informacion};

	// Referencia al fragment de la ruta y otros submenús
	private MapaRutaFragment mRutaFragment;
	/**
	 * Rows of the right submenu, one per map layer; each is looked up again every time
	 * prepareRightMenu runs.
	 */
	private LinearLayout mRadares;
	private LinearLayout mAtascos;
	private LinearLayout mObras;
	private LinearLayout mPuertos;
	private LinearLayout mMeteo;
	private ImageButton informacion;

	// Ubicación y vibrador
	private MyLocationListener mLocationListener;
	private Location mCurrentLocation;
	private LocationManager mLocManager;
	private Vibrator mVibrator;

	// Almacenamiento preferencias y contexto
	private Context mContext;
	private ArrayList<Ruta> mRutasGuardadas;

	// Flurry
	private static final String FLURRY_HOME = "Portada";
	private static final String FLURRY_MAPA_RUTA = "Mapa de Ruta";
	private static final String FLURRY_PARAM_ACTION = "ACCION";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Content view
		setContentView(R.layout.activity_main);

		lastClick=System.currentTimeMillis();
		// mContext has to be set before restorePreferences, which opens the shared preferences
		// through it.
		mContext = this;
		mLocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Preferencias
		restorePreferences();
		mHandler = new Handler();
		res = getResources();
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Obtenemos el tamaño de la pantalla
		Display display = getWindowManager().getDefaultDisplay();
		// The screen width feeds the action bar view width, both sliding menu widths and the hint
		// scroll distance in onResume.
		width = display.getWidth();
		height = display.getHeight();

		// Caja de texto de localización
		mBottomBarText = (TextView) findViewById(R.id.bottom_bar_text);
		mBottomBarRadarText = (TextView) findViewById(R.id.bottom_bar_radar_text);
		mNoConexion = (ImageView) findViewById(R.id.no_connection);
		mRadarCercano = (ImageView) findViewById(R.id.radar_cercano);

		setNoConnectionVisibility(View.GONE);

		// ActionBar
		LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		actionBarCustomView = inflater.inflate(R.layout.action_bar_custom_view, null);
		title = ((TextView)actionBarCustomView.findViewById(R.id.action_bar_title));
		title.setText(R.string.titulo_portada);
		// Captured right after inflation, before any screen sets the title padding to zero.
		mOldPadding = title.getPaddingRight();

		bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);

		slider = (ImageView) findViewById(R.id.submenu_slider);
		// Opens the right submenu if no menu is showing and closes whichever one is open.
		// Returning false leaves the touch event unconsumed.
		slider.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(menu.isMenuShowing()){
					menu.showContent(true);
				} else {
					menu.showSecondaryMenu(true);
				}
				return false;
			}
		});

		posicion = (ImageButton) findViewById(R.id.localizacion_button);
		posicion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every click handler in this class is wrapped in shouldClick, so taps closer than
				// 500 ms to the previous one do nothing.
				if(shouldClick(System.currentTimeMillis())){
				// Toggles only between FREE_NAVIGATION and FOLLOWING_USER. Any other map mode leaves
				// the map and the icon unchanged.
				int mode = mRutaFragment.getMapMode();
				if(mode == MapaRutaFragment.FREE_NAVIGATION) {
					mRutaFragment.setMapMode(MapaRutaFragment.FOLLOWING_USER);
					posicion.setImageResource(R.drawable.boton_localizacion);
				} else if(mode == MapaRutaFragment.FOLLOWING_USER) {
					mRutaFragment.setMapMode(MapaRutaFragment.FREE_NAVIGATION);
					posicion.setImageResource(R.drawable.boton_localizacion_off);
				}
				}
			}
		});
		informacion = (ImageButton) findViewById(R.id.informacion_button);
		informacion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(shouldClick(System.currentTimeMillis())){
				// Opens the route info screen with the route fragment's tooltip, origin and
				// destination plus the current coordinates. The bottom bar handler below sends
				// exactly the same extras.
				Intent i = new Intent(MainMenuActivity.this, InfoRutaActivity.class);
				i.putExtra("tooltip", mRutaFragment.getTooltip());
				i.putExtra("origen", mRutaFragment.getOrigen());
				i.putExtra("destino", mRutaFragment.getDestino());
				i.putExtra("lat", mCurrentLocation.getLatitude());
				i.putExtra("lng", mCurrentLocation.getLongitude());
				MainMenuActivity.this.startActivity(i);
				// Called right after startActivity so that the custom enter animation replaces the
				// default transition.
				overridePendingTransition(R.animator.input_method_enter, R.animator.still);

				// Flurry
				Map<String,String> params = new HashMap<String, String>();
				params.put(FLURRY_PARAM_ACTION, "Información de ruta mostrada");
				FlurryAgent.onEvent(FLURRY_MAPA_RUTA,params);
			}
		}});
		bottomBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(shouldClick(System.currentTimeMillis())){
				Intent i = new Intent(MainMenuActivity.this, InfoRutaActivity.class);
				i.putExtra("tooltip", mRutaFragment.getTooltip());
				i.putExtra("origen", mRutaFragment.getOrigen());
				i.putExtra("destino", mRutaFragment.getDestino());
				i.putExtra("lat", mCurrentLocation.getLatitude());
				i.putExtra("lng", mCurrentLocation.getLongitude());
				MainMenuActivity.this.startActivity(i);
				overridePendingTransition(R.animator.input_method_enter, R.animator.still);

				// Flurry
				Map<String,String> params = new HashMap<String, String>();
				params.put(FLURRY_PARAM_ACTION, "Información de ruta mostrada");
				FlurryAgent.onEvent(FLURRY_MAPA_RUTA,params);
			}
		}});

		// Makes the custom action bar view span the full screen width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		actionBarCustomView.setLayoutParams(lp);
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(actionBarCustomView);
		ab.setIcon(R.drawable.actionbar_ico);
		ab.setHomeButtonEnabled(true);

		// Configura el menú lateral
		setUpLateralMenu(width, height);

		// Fragment inicial
		fragmentManager = getSupportFragmentManager();
		// The portada is added with its title as tag and level 1, and without addToBackStack, so
		// it is the base of the stack that later pops return to.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		currentFragmentTag = res.getString(R.string.titulo_portada);
		ParentFragment fgmt = PortadaFragment.newInstance(currentFragmentTag, R.drawable.actionbar_ico);
		fgmt.setNivel(1);
		fragmentTransaction.add(R.id.fragment_container, fgmt, currentFragmentTag);
		fragmentTransaction.commit();
	}

	@Override
	protected void onStop() {
		// Paired with onStartSession in onStart, so each visible period is one session. Every
		// start also logs the home event.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		FlurryAgent.onEvent(FLURRY_HOME);
	}

	/*
	 * Genera el menú lateral
	 */
	private void setUpLateralMenu(int width, int height){
		// Left menu is 2/3 of the screen width and the secondary menu 1/4. For a 480 px wide
		// screen these are 320 px and 120 px.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidth(35);
		menu.setShadowDrawable(R.drawable.defaultshadow);
		menu.setBehindWidth(width * 2 / 3);
		menu.setBehindSecondaryWidth(width * 1 / 4);
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setBackgroundColor(res.getColor(R.color.menu_lateral_background));
		// setMenu inflates the menu layout, so the findViewById calls for the menu list and its
		// parent work only after this line.
		menu.setMenu(R.layout.menu_lateral);
		View menuLateralParent = findViewById(R.id.menu_list_parent);
		ShapeDrawable mDrawable = new ShapeDrawable (new RectShape());
		// Radial gradient centred at (width/3, height/3) with radius height/2, mirrored beyond the
		// radius. On 480x800 the centre is (160, 266) and the radius 400.
		mDrawable.getPaint().setShader(new RadialGradient(width * 2 / 3 / 2, height * 1 / 3, height / 2,
				res.getColor(R.color.menu_lateral_gradient_inicio), res.getColor(R.color.menu_lateral_background), Shader.TileMode.MIRROR));
		menuLateralParent.setBackgroundDrawable(mDrawable);
		menuLateral = (ListView)findViewById(R.id.menu_list);
		MenuLateralAdapter mla = new MenuLateralAdapter(getApplicationContext(), vibraCallback);
		menuLateral.setAdapter(mla);
		menuLateral.setDivider(null);
		menuLateral.setSelector(android.R.color.transparent);
		menuLateral.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> listView, View item, int position,
					long id) {
				// The previously highlighted row is restyled first, then the tapped row, and only
				// after that is the section switched.
				if(shouldClick(System.currentTimeMillis())){
				//des-seleccionamos el elemento seleccionado anteriormente
				View selected = listView.getChildAt(seleccion);
				selected.setBackgroundResource(R.drawable.menu_lateral_item_background);
				((TextView) selected.findViewById(R.id.text)).setTextColor(res.getColor(R.color.menu_lateral_text_unselected));
				((ImageView) selected.findViewById(R.id.imageView1)).setImageResource(iconUnselected[seleccion]);

				//seleccionamos la nueva opcion del menu
				seleccion = position;
				item.setBackgroundResource(R.drawable.menu_lateral_selector);
				((TextView) item.findViewById(R.id.text)).setTextColor(res.getColor(R.color.menu_lateral_text_selected));
				((ImageView) item.findViewById(R.id.imageView1)).setImageResource(iconSelected[seleccion]);
				manageFragments(position);
			}}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// GPS is preferred and the network provider is used only when GPS is off. Zero time and
		// distance ask for every fix. A last known fix replaces mCurrentLocation only if it is
		// non-null, so otherwise the restored preference value stays.
		if(mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			mLocationListener = new MyLocationListener();
			mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
			Location mLoc = mLocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(mLoc!=null) {
				mCurrentLocation = mLoc;
			}
		} else {
			if(mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				mLocationListener = new MyLocationListener();
				mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
				Location mLoc = mLocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if(mLoc!=null) {
					mCurrentLocation = mLoc;
				}
			}
		}
		// Comprobar Google Play Services
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(errorCode!=ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(errorCode))
			{
				Dialog d = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 0, new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				d.show();
			}
		}

		// Final so that the delayed runnables below can use it.
		final CustomViewAbove custom = menu.getViewAbove();
		// animacionVista comes from the "animacion" preference. On first use the content view is
		// nudged left by width/8 after 1800 ms and back after 2500 ms, hinting that a menu exists.
		// For example, a 480 px screen gives a 60 px scroll.
		if(animacionVista) {
			custom.smoothScrollTo(0, 0, 0.1f);
		} else {
			// Animación previa al usuario
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Scroll Left
					custom.smoothScrollTo(-width / 8, 0, 0.1f);
				}
			}, 1800);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Scroll Right
					custom.smoothScrollTo(0, 0, 0.1f);
					// savePreferences always writes "animacion" as true, so after the first save
					// later sessions skip the hint as well.
					animacionVista = true;
				}
			}, 2500);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops updates while paused; onResume registers a fresh listener.
		if(mLocationListener != null) {
			mLocManager.removeUpdates(mLocationListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Persists the last location and the saved routes as the activity goes away.
		savePreferences();
	}

	/*
	 * Muestra u oculta los fragments en función del index que se le pasa desde
	 * el ListViewItemClickListener
	 */
	private void manageFragments(int position) {
		// Positions 0..5 map to portada, routes, utilities, training, news and legal info, and any
		// other value falls back to the portada. For example, position 2 gives the utilities title
		// as tag and a UtilidadesFragment with the tools icon. A fragment already found under that
		// tag is shown; otherwise a new one replaces the container content. Every branch sets
		// level 1.
		int titleRes;
		String tag;
		Fragment mFragmentActual;
		boolean showFragment = false;
		switch(position){
		case 0: titleRes = R.string.titulo_portada;
		tag = res.getString(titleRes);
		mFragmentActual = fragmentManager.findFragmentByTag(tag);
		if(mFragmentActual==null) {
			mFragmentActual = PortadaFragment.newInstance(tag, R.drawable.actionbar_ico);
		} else {
			showFragment = true;
		}
		((ParentFragment) mFragmentActual).setNivel(1);
		break;
		case 1: titleRes = R.string.titulo_rutas;
		tag = res.getString(titleRes);
		mFragmentActual = fragmentManager.findFragmentByTag(tag);
		if(mFragmentActual==null) {
			mFragmentActual = CalculaRutaFragment.newInstance(tag, R.drawable.actionbar_rutas);
		} else {
			showFragment = true;
		}
		((ParentFragment) mFragmentActual).setNivel(1);
		break;
		case 2: titleRes = R.string.titulo_utilidades;
		tag = res.getString(titleRes);
		mFragmentActual = fragmentManager.findFragmentByTag(tag);
		if(mFragmentActual==null) {
			mFragmentActual = UtilidadesFragment.newInstance(tag, R.drawable.actionbar_herramientas);
		} else {
			showFragment = true;
		}
		((ParentFragment) mFragmentActual).setNivel(1);
		break;
		case 3: titleRes = R.string.titulo_formacion;
		tag = res.getString(titleRes);
		mFragmentActual = fragmentManager.findFragmentByTag(tag);
		if(mFragmentActual==null) {
			mFragmentActual = FormacionFragment.newInstance(tag, R.drawable.actionbar_formacion);
		} else {
			showFragment = true;
		}
		((ParentFragment) mFragmentActual).setNivel(1);
		break;
		case 4: titleRes = R.string.titulo_informacion;
		tag = res.getString(titleRes);
		mFragmentActual = fragmentManager.findFragmentByTag(tag);
		if(mFragmentActual==null) {
			mFragmentActual = ActualidadFragment.newInstance(tag, R.drawable.actionbar_actualidad);
		} else {
			showFragment = true;
		}
		((ParentFragment) mFragmentActual).setNivel(1);
		break;
		case 5: titleRes = R.string.titulo_aviso_legal;
		tag = res.getString(titleRes);
		mFragmentActual = fragmentManager.findFragmentByTag(tag);
		if(mFragmentActual==null) {
			mFragmentActual = InformacionFragment.newInstance(tag, R.drawable.actionbar_informacion);
		} else {
			showFragment = true;
		}
		((ParentFragment) mFragmentActual).setNivel(1);
		break;
		default: titleRes = R.string.titulo_portada;
		tag = res.getString(titleRes);
		mFragmentActual = fragmentManager.findFragmentByTag(tag);
		if(mFragmentActual==null) {
			mFragmentActual = PortadaFragment.newInstance(tag, R.drawable.actionbar_ico);
		} else {
			showFragment = true;
		}
		((ParentFragment) mFragmentActual).setNivel(1);
		break;
		}

		// Si tenemos que reiniciar el stack lo hacemos
		if(needToPopStack){
			// Pops every sub-screen pushed by replaceFragment before the new transaction, so back
			// from the chosen section does not return to them.
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			needToPopStack = false;
		}

		// Crea las transacciones
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if(showFragment) {
			fragmentTransaction.show(mFragmentActual);
		} else {
			fragmentTransaction.replace(R.id.fragment_container, mFragmentActual, tag);
		}
		fragmentTransaction.commit();

		// Hook: cambiamos las cabeceras según el tipo
		currentFragmentTag = tag;
		// Title padding rule: the portada and "Ruta" get no right padding and every other screen
		// gets the original padding.
		if(currentFragmentTag.equals(res.getString(R.string.titulo_portada)) ||
				currentFragmentTag.equals("Ruta")) {
			title.setPadding(0, 0, 0, 0);
		} else {
			title.setPadding(0, 0, mOldPadding, 0);
		}
		title.setText(titleRes);
		ab.setIcon(R.drawable.actionbar_ico);
		ab.setDisplayHomeAsUpEnabled(false);
		// Each top-level screen starts with only the left menu, with the bottom bar and
		// no-connection banner hidden, and with a rebuilt options menu, since onCreateOptionsMenu
		// depends on currentFragmentTag.
		setLateralMenuMode(SlidingMenu.LEFT);
		setBottomBarVisibility(View.GONE);
		setNoConnectionVisibility(View.GONE);
		invalidateOptionsMenu();
		// The sliding menu closes 150 ms after the switch is committed.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				menu.showContent();
			}
		}, 150);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When shouldClick rejects the tap, nothing runs and the method still returns true, so the
		// event counts as handled.
		if(shouldClick(System.currentTimeMillis())){
		switch(item.getItemId()){

			//opción básica de subir un nivel
		case android.R.id.home:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					vibraCallback.handleMessage(null);
				}
			});
			// At level one, home toggles the left menu, and the route search fragment hides its
			// keyboard first.
			if(!needToPopStack){
				Fragment actual = fragmentManager.findFragmentByTag(currentFragmentTag);
				// Si es el fragment de buscar, ocultamos el teclado
				if(actual.getClass().equals(CalculaRutaFragment.class)){
					((CalculaRutaFragment)actual).hideKeyboard();
				}
				if(!menu.isMenuShowing()){
					menu.showMenu();
				} else {
					menu.showContent();
				}
			} else {
				// Below level one, the loop follows parent tags while the fragment reports level
				// 2, for both plain and map fragments. The back stack is then cleared and the
				// header is reset for the level-one tag it reached.
				int nivel = -1;
				Fragment mActual;
				do {
					// Calculamos la cabecera
					mActual = fragmentManager.findFragmentByTag(currentFragmentTag);
					if(ParentFragment.class.isAssignableFrom(mActual.getClass())) {
						nivel = ((ParentFragment) fragmentManager.findFragmentByTag(currentFragmentTag)).getNivel();
						if(nivel==2){
							currentFragmentTag = ((ParentFragment)fragmentManager.findFragmentByTag(currentFragmentTag)).getParentTag();
						}
					} else if(ParentSupportMapFragment.class.isAssignableFrom(mActual.getClass())) {
						nivel = ((ParentSupportMapFragment) fragmentManager.findFragmentByTag(currentFragmentTag)).getNivel();
						if(nivel==2){
							currentFragmentTag = ((ParentSupportMapFragment)fragmentManager.findFragmentByTag(currentFragmentTag)).getParentTag();
						}
					}
				} while (mActual!=null && nivel==2);
				fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				needToPopStack = false;

				// Tags are the section titles, so the tag itself becomes the title text.
				title.setText(currentFragmentTag);
				ab.setIcon(R.drawable.actionbar_ico);
				ab.setDisplayHomeAsUpEnabled(false);
				setLateralMenuMode(SlidingMenu.LEFT);
				setBottomBarVisibility(View.GONE);
				setNoConnectionVisibility(View.GONE);
				if(currentFragmentTag.equals(res.getString(R.string.titulo_portada)) ||
						currentFragmentTag.equals("Ruta")) {
					title.setPadding(0, 0, 0, 0);
				} else {
					title.setPadding(0, 0, mOldPadding, 0);
				}
				invalidateOptionsMenu();
			}
			break;
		case R.id.guardar_ruta:
			// Saving needs a non-blank name. On success the route is added to the list, written to
			// preferences and marked as a favourite, and the menu is rebuilt without the save
			// item. setCancelable(false) keeps the back key from dismissing the dialog.
			final Ruta mRuta = mRutaFragment.getRuta();
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.guardar_ruta, null);
			final EditText ed = (EditText) layout.findViewById(R.id.editText1);
			builder.setCancelable(false)
			.setMessage(R.string.guardar_ruta_text)
			.setView(layout)
			.setPositiveButton(R.string.guardar_ruta_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String mNombre = ed.getText().toString();
					if(!mNombre.equals("")){
						mRuta.setNombreRuta(mNombre);
						if(mRutasGuardadas==null){
							mRutasGuardadas = new ArrayList<Ruta>();
						}
						mRutasGuardadas.add(mRuta);
						savePreferences();
						Toast.makeText(getApplicationContext(), R.string.guardar_ruta_ruta_guardada, Toast.LENGTH_SHORT).show();
						// Once the route is a favourite, onCreateOptionsMenu stops inflating the
						// save menu after invalidateOptionsMenu.
						mRutaFragment.setIsFav(true);
						invalidateOptionsMenu();
						dialog.cancel();
					} else {
						Toast.makeText(getApplicationContext(), R.string.guardar_ruta_error, Toast.LENGTH_SHORT).show();
						// The button closes the dialog after this listener, so it is shown again
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								((AlertDialog) dialog).show();
							}
						});
					}
				}
			})
			.setNegativeButton(R.string.guardar_ruta_cancelar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			// Forces the soft keyboard open for the name field as soon as the dialog is up.
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			break;
		default: return super.onOptionsItemSelected(item);
		}
		}
		return true;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Requests a 32-bit RGBA surface for the window.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	/*
	 * Método llamado por los diferentes fragments que permite cambiar el fragment
	 * actual por un subfragment
	 */
	public void replaceFragment(Fragment fgmt, String tag, int resIco){
		ab.setHomeButtonEnabled(false);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Animaciones de transición
		fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
				android.R.anim.fade_in, android.R.anim.fade_out);
		fragmentTransaction.replace(R.id.fragment_container, fgmt, tag);
		fragmentTransaction.addToBackStack(null);
		// State loss is allowed: a download may answer after the activity saved its state.
		fragmentTransaction.commitAllowingStateLoss();

		currentFragmentTag = tag;
		// Hook: cambiamos las cabeceras según el tipo
		if(tag.equals(res.getString(R.string.titulo_portada)) ||
				tag.equals("Ruta")) {
			title.setPadding(0, 0, 0, 0);
		} else {
			title.setPadding(0, 0, mOldPadding, 0);
		}
		title.setText(tag);
		ab.setIcon(resIco);
		ab.setDisplayHomeAsUpEnabled(true);
		needToPopStack = true;
		ab.setHomeButtonEnabled(true);
	}

	/**
	 * Lets fragments trigger the same back handling as the hardware key.
	 */
	public void performOnBack() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// On a level-one screen, the first back opens the left menu and a second back, with the
		// menu showing, closes the activity.
		if(isFromLevelOne(currentFragmentTag)){
			if(!menu.isMenuShowing()) {
				menu.showMenu(true);
			} else {
				finish();
			}
		} else {
			if(!isVideoFullScreen) {
				int nivel = -1;
				// If a level-2 fragment's parent is level one, the icon, the up arrow and
				// needToPopStack are reset, and super.onBackPressed then pops one back stack
				// entry. Unlike the other paths, only the portada title gets zero padding here.
				Fragment mActual = fragmentManager.findFragmentByTag(currentFragmentTag);
				if(ParentFragment.class.isAssignableFrom(mActual.getClass())) {
					 nivel = ((ParentFragment) fragmentManager.findFragmentByTag(currentFragmentTag)).getNivel();
					if(nivel==2) {
						currentFragmentTag = ((ParentFragment)fragmentManager.findFragmentByTag(currentFragmentTag)).getParentTag();
						if(isFromLevelOne(currentFragmentTag)){
							ab.setIcon(R.drawable.actionbar_ico);
							ab.setDisplayHomeAsUpEnabled(false);
							needToPopStack = false;
						}
					}
				} else if(ParentSupportMapFragment.class.isAssignableFrom(mActual.getClass())) {
					 nivel = ((ParentSupportMapFragment) fragmentManager.findFragmentByTag(currentFragmentTag)).getNivel();
					if(nivel==2) {
						currentFragmentTag = ((ParentSupportMapFragment)fragmentManager.findFragmentByTag(currentFragmentTag)).getParentTag();
						if(isFromLevelOne(currentFragmentTag)){
							ab.setIcon(R.drawable.actionbar_ico);
							ab.setDisplayHomeAsUpEnabled(false);
							needToPopStack = false;
						}
					}
				}

				// Hook: cambiamos las cabeceras según el tipo
				if(currentFragmentTag.equals(res.getString(R.string.titulo_portada))) {
					title.setPadding(0, 0, 0, 0);
				} else  {
					title.setPadding(0, 0, mOldPadding, 0);
				}

				title.setText(currentFragmentTag);

				setLateralMenuMode(SlidingMenu.LEFT);
				setNoConnectionVisibility(View.GONE);
				setBottomBarVisibility(View.GONE);
				if(menu.isMenuShowing()) {
					menu.showContent();
				}
				invalidateOptionsMenu();
				super.onBackPressed();
			} else {
				// While a video is full screen, back only asks the news detail fragment to hide it
				// and clears the flag, without navigating.
				Fragment mActual = fragmentManager.findFragmentByTag(currentFragmentTag);
				if(ActualidadDetalleFragment.class.isAssignableFrom(mActual.getClass())) {
					((ActualidadDetalleFragment) mActual).ocultaVideo();
				}
				isVideoFullScreen = false;
			}
		}
	}

	public void setLateralMenuMode(int mode) {
		// Only LEFT_RIGHT installs the submenu layout and wires its rows, before the mode is
		// applied. Other modes just switch the mode. The margin touch mode is set again after
		// every switch.
		if(mode==SlidingMenu.LEFT_RIGHT) {
			menu.setSecondaryMenu(R.layout.submenu_lateral);
			prepareRightMenu();
		}
		menu.setMode(mode);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	/*
	 * Método que prepara el menú lateral derecho con los datos de la ruta
	 */
	public void prepareRightMenu(){
		// Obtenemos la referencia al fragment de la ruta actual
		Fragment f = fragmentManager.findFragmentByTag(currentFragmentTag);
		// Matches only the exact MapaRutaFragment class. Each layer row whose list in Data is null
		// or empty is disabled and dimmed. A disabled view delivers no clicks, so its listener
		// stays idle, and changeSubmenuColors skips it.
		if(f.getClass().equals(MapaRutaFragment.class)){
			mRutaFragment = (MapaRutaFragment) f;
			mRadares = (LinearLayout) findViewById(R.id.submenu_radares);
			mAtascos = (LinearLayout) findViewById(R.id.submenu_atasco);
			mObras = (LinearLayout) findViewById(R.id.submenu_obras);
			mPuertos = (LinearLayout) findViewById(R.id.submenu_puertos);
			mMeteo = (LinearLayout) findViewById(R.id.submenu_meteo);

			if(Data.mRadarsInRoute==null || Data.mRadarsInRoute.size()==0){
				mRadares.setEnabled(false);
				disableSubmenuItem(mRadares);
			}
			if(Data.mRetencionesInRoute==null || Data.mRetencionesInRoute.size()==0){
				mAtascos.setEnabled(false);
				disableSubmenuItem(mAtascos);
			}
			if(Data.mObrasInRoute==null || Data.mObrasInRoute.size()==0){
				mObras.setEnabled(false);
				disableSubmenuItem(mObras);
			}
			if(Data.mPuertoInRoute==null || Data.mPuertoInRoute.size()==0){
				mPuertos.setEnabled(false);
				disableSubmenuItem(mPuertos);
			}
			if(Data.mMeteoInRoute==null || Data.mMeteoInRoute.size()==0){
				mMeteo.setEnabled(false);
				disableSubmenuItem(mMeteo);
			}

			mRadares.setOnClickListener(getOnClickListener());
			mAtascos.setOnClickListener(getOnClickListener());
			mObras.setOnClickListener(getOnClickListener());
			mPuertos.setOnClickListener(getOnClickListener());
			mMeteo.setOnClickListener(getOnClickListener());
		}
	}
	private void disableSubmenuItem(LinearLayout mItem) {
		// Dims only direct ImageView and TextView children to alpha 76 of 255, about 30% opacity.
		for(int i=0;i<mItem.getChildCount();i++){
			View v = mItem.getChildAt(i);
			if(v instanceof ImageView){
				((ImageView) v).setAlpha(76);
			} else if(v instanceof TextView){
				((TextView) v).setTextColor(((TextView) v).getTextColors().withAlpha(76));
			}
		}
	}
	private OnClickListener getOnClickListener() {
		// A new listener is created for each call. It toggles the layer named by the view id
		// through the route fragment's public flags and then recolors every enabled row.
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.submenu_radares:
					if(mRutaFragment.radarsShown) {
						mRutaFragment.hideRadars();
					} else {
						mRutaFragment.showRadars();
					}
					break;
				case R.id.submenu_atasco:
					if(mRutaFragment.atascosShown) {
						mRutaFragment.hideAtascos();
					} else {
						mRutaFragment.showAtascos();
					}
					break;
				case R.id.submenu_obras:
					if(mRutaFragment.obrasShown) {
						mRutaFragment.hideObras();
					} else {
						mRutaFragment.showObras();
					}
					break;
				case R.id.submenu_puertos:
					if(mRutaFragment.puertosShown) {
						mRutaFragment.hidePuertos();
					} else {
						mRutaFragment.showPuertos();
					}
					break;
				case R.id.submenu_meteo:
					if(mRutaFragment.meteoShown) {
						mRutaFragment.hideMeteo();
					} else {
						mRutaFragment.showMeteo();
					}
					break;
				}
				changeSubmenuColors();
			}
		};
	}

	protected void changeSubmenuColors() {
		// Only enabled rows are recolored, so rows dimmed by disableSubmenuItem keep their dimmed
		// look.
		if(mRadares.isEnabled()){
			setSubmenuItemSelection(mRadares,mRutaFragment.radarsShown,R.drawable.submenu_lateral_radares_on,R.drawable.submenu_lateral_radares_off);
		}
		if(mAtascos.isEnabled()){
			setSubmenuItemSelection(mAtascos,mRutaFragment.atascosShown,R.drawable.submenu_lateral_atasco_on,R.drawable.submenu_lateral_atasco_off);
		}
		if(mObras.isEnabled()){
			setSubmenuItemSelection(mObras,mRutaFragment.obrasShown,R.drawable.submenu_lateral_obras_on,R.drawable.submenu_lateral_obras_off);
		}
		if(mPuertos.isEnabled()){
			setSubmenuItemSelection(mPuertos,mRutaFragment.puertosShown,R.drawable.submenu_lateral_puertos_on,R.drawable.submenu_lateral_puertos_off);
		}
		if(mMeteo.isEnabled()){
			setSubmenuItemSelection(mMeteo,mRutaFragment.meteoShown,R.drawable.submenu_lateral_meteo_on,R.drawable.submenu_lateral_meteo_off);
		}
	}
	private void setSubmenuItemSelection(LinearLayout mItem, boolean mSelected,
			int resOn, int resOff) {
		// ImageView children get the on or off drawable and TextView children white or grey text.
		// ImageView is tested first, so an ImageButton counts as an image.
		for(int i=0;i<mItem.getChildCount();i++){
			View v = mItem.getChildAt(i);
			if(v instanceof ImageView){
				if(mSelected) {
					((ImageView) v).setImageResource(resOn);
				} else {
					((ImageView) v).setImageResource(resOff);
				}
			} else if(v instanceof TextView){
				if(mSelected) {
					((TextView) v).setTextColor(Color.parseColor("#ffffff"));
				} else {
					((TextView) v).setTextColor(Color.parseColor("#999999"));
				}
			}
		}
	}

	/*
	 * Indica si se está en el primer nivel
	 */
	private boolean isFromLevelOne(String tag) {
		// True when the tag equals any item of menu_lateral_items or the portada title. The
		// portada check sits inside the loop, so with an empty array the result is false even for
		// the portada.
		boolean ret = false;
		String mPortada = getResources().getString(R.string.titulo_portada);
		String[] mPrimerNivel = getResources().getStringArray(R.array.menu_lateral_items);
		for(int i=0;i<mPrimerNivel.length;i++){
			if(tag.equals(mPrimerNivel[i]) || tag.equals(mPortada)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Every non-null fix updates mCurrentLocation. Every fifth fix saves the preferences and,
	 * while blockGPSListener is set, unregisters this listener. Fixes 1 to 4 only move the
	 * location and the fifth saves. The count belongs to each instance, so a new listener starts
	 * again from zero.
	 */
	public class MyLocationListener implements LocationListener
	{
		private int count = 0;
		@Override
		public void onLocationChanged(Location loc)
		{
			if(loc != null)
			{
				mCurrentLocation = loc;
				count++;
				if(count == 5) {
					// Guarda en Preferencias
					savePreferences();
					// Desactiva el listener de GPS
					if(blockGPSListener) mLocManager.removeUpdates(this);
					// Resetting the count keeps a listener that stays registered saving on every
					// fifth fix: the 5th, the 10th and so on.
					count = 0;
				}
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	/**
	 * Non-null once onCreate has run, because restorePreferences creates the Location and the
	 * listener stores only non-null fixes.
	 */
	public Location getCurrentLocation() {
		return mCurrentLocation;
	}

	public void setBottomBarIcon(int res){
		posicion.setImageResource(res);
	}

	public void setBottomBarVisibility(int visibility) {
		bottomBar.setVisibility(visibility);
		// Whatever visibility is passed, the location icon goes back to "off" and any radar
		// warning is replaced by the normal bar text.
		posicion.setImageResource(R.drawable.boton_localizacion_off);
		slider.setVisibility(visibility);
		hideAvisoRadar();
	}

	public void setNoConnectionVisibility(int visibility) {
		mNoConexion.setVisibility(visibility);
	}

	public void animateNoConnection(boolean out){
		// Slides the banner by its own height, up and out for true or down into place for false,
		// over 1000 ms. setFillAfter keeps the end position. For a 48 px banner the shift is 48
		// px, and before layout the height, and so the shift, is 0.
		if(out){
			TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0 - mNoConexion.getHeight());
			anim.setFillAfter(true);
			anim.setDuration(1000);
			mNoConexion.setAnimation(anim);
			mNoConexion.startAnimation(anim);
			mNoConnectionShown = false;
		} else {
			TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 0 - mNoConexion.getHeight(), Animation.ABSOLUTE, 0.0f);
			anim.setFillAfter(true);
			anim.setDuration(1000);
			mNoConexion.setAnimation(anim);
			mNoConexion.startAnimation(anim);
			mNoConnectionShown = true;
		}
	}

	public void savePreferences(){
		// Coordinates are stored as floats, which keep about seven significant digits. "animacion"
		// is always written as true, and the routes go in as a JSON array, empty when there are
		// none. commit writes synchronously.
		SharedPreferences settings = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("lat", (float) mCurrentLocation.getLatitude());
		editor.putFloat("lng", (float) mCurrentLocation.getLongitude());
		editor.putBoolean("animacion", true);
		JSONArray mArray = new JSONArray();
		if(mRutasGuardadas!=null && mRutasGuardadas.size()!=0){
			for(Ruta r : mRutasGuardadas){
				mArray.put(r.toJSON());
			}
		}
		editor.putString("rutas", mArray.toString());
		editor.commit();
	}

	public void restorePreferences(){
		// On a JSON error the exception is printed and the list stays as it was before: null when
		// called from onCreate. An entry missing from "rutas" or left blank yields an empty list.
		// Fixed default coordinates apply when no location has been stored yet.
		if(mCurrentLocation==null){
			mCurrentLocation = new Location("");
		}
		SharedPreferences settings = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		float lat = settings.getFloat("lat", 40.416904f);
		float lng = settings.getFloat("lng", -3.703197f);
		animacionVista = settings.getBoolean("animacion", false);
		String mRutasGuardadasJSON = settings.getString("rutas", "");
		if(!mRutasGuardadasJSON.equals("")){
			try {
				JSONArray mArray = new JSONArray(mRutasGuardadasJSON);
				mRutasGuardadas = new ArrayList<Ruta>();
				for(int i=0;i<mArray.length();i++){
					mRutasGuardadas.add(new Ruta(mArray.optJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mRutasGuardadas = new ArrayList<Ruta>();
		}
		// The stored floats are widened back to double on the shared Location instance.
		mCurrentLocation.setLatitude(lat);
		mCurrentLocation.setLongitude(lng);
	}

	public void setBottomBarText(SpannableString span){
		mBottomBarText.setText(span);
	}

	/**
	 * Continuous tracking mode. Updates arrive at most every 2000 ms or every 5 m of movement, and
	 * the counting listener no longer unregisters itself. It is registered only when the GPS
	 * provider is enabled, and replaces the listener registered before.
	 */
	public void activateGPSListener() {
		if(mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			if(mLocationListener != null) {
				mLocManager.removeUpdates(mLocationListener);
			}
			mLocationListener = new MyLocationListener();
			mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 5, mLocationListener);
			// With the flag cleared, the fifth-fix save keeps running without unregistering the
			// listener.
			blockGPSListener = false;
		}
	}

	public void deactivateGPSListener() {
		// Only sets the flag. The listener stays registered until its next fifth fix or onPause.
		blockGPSListener = true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only the portada keeps the share item; removeItem does nothing when the item is absent.
		if(!currentFragmentTag.equals(res.getString(R.string.titulo_portada))){
			menu.removeItem(R.id.menu_item_share);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The portada gets a share action with no history file. "Ruta" gets the save item unless
		// the route is already a favourite. Every other screen gets an empty menu. Returning true
		// lets the menu be shown.
		if(currentFragmentTag.equals(res.getString(R.string.titulo_portada))){
			getSupportMenuInflater().inflate(R.menu.menu_share, menu);
			final MenuItem item = menu.findItem(R.id.menu_item_share);
			final ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
			provider.setShareHistoryFileName(null);
			provider.setShareIntent(createShareIntent());
		} else if (currentFragmentTag.equals("Ruta")){
			if(!mRutaFragment.getIsFav()){
				getSupportMenuInflater().inflate(R.menu.menu_guardar, menu);
			}
		}
		return true;
	}

	private Intent createShareIntent() {
		// Plain-text share intent with a subject and a message that ends with the app's store
		// link.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "Aplicación de Seguridad Vial");
		i.putExtra(Intent.EXTRA_TEXT, "Prueba la aplicación de Seguridad Vial del Club Ejemplo\n"
				+ Uri.parse("https://play.google.com/store/apps/details?id=es.drabenor.seguridadvial"));
		return i;
	}

	public void setRadarCercano(int mSpeed, String mDistance) {
		// Switches the bottom bar to radar warning mode, hiding the info button and text. Speeds
		// 30 to 120 in steps of 10 pick a matching icon, for example 50 gives radar_big_50. Any
		// other speed leaves the previous image. hideAvisoRadar reverses the switch.
		mRadarCercano.setVisibility(View.VISIBLE);
		mBottomBarRadarText.setVisibility(View.VISIBLE);
		informacion.setVisibility(View.GONE);
		mBottomBarText.setVisibility(View.GONE);
		switch(mSpeed){
		case(30):mRadarCercano.setImageResource(R.drawable.radar_big_30);break;
		case(40):mRadarCercano.setImageResource(R.drawable.radar_big_40);break;
		case(50):mRadarCercano.setImageResource(R.drawable.radar_big_50);break;
		case(60):mRadarCercano.setImageResource(R.drawable.radar_big_60);break;
		case(70):mRadarCercano.setImageResource(R.drawable.radar_big_70);break;
		case(80):mRadarCercano.setImageResource(R.drawable.radar_big_80);break;
		case(90):mRadarCercano.setImageResource(R.drawable.radar_big_90);break;
		case(100):mRadarCercano.setImageResource(R.drawable.radar_big_100);break;
		case(110):mRadarCercano.setImageResource(R.drawable.radar_big_110);break;
		case(120):mRadarCercano.setImageResource(R.drawable.radar_big_120);break;
		}
		mBottomBarRadarText.setText(mDistance);
	}

	public void actualizaRadarCercano(String mDistancia) {
		// Updates only the distance text and does not change visibility, so it is meant to follow
		// setRadarCercano.
		mBottomBarRadarText.setText(mDistancia);
	}

	public void hideAvisoRadar() {
		mRadarCercano.setVisibility(View.GONE);
		mBottomBarRadarText.setVisibility(View.GONE);
		informacion.setVisibility(View.VISIBLE);
		mBottomBarText.setVisibility(View.VISIBLE);
	}

	public void setKeepScreenOn(boolean keepScreenOn){
		if(keepScreenOn){
			// The window flag keeps the screen on while set and is cleared with the same flag.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void modificarRutaGuardada(Ruta mRuta, int position) {
		// The entry at position is removed and the edited route is appended, so it moves to the
		// end. For example, [A, B, C] edited at 0 becomes [B, C, A']. With no list yet, a new list
		// holds just the route. Either way the result is saved and confirmed with a toast.
		if(mRutasGuardadas==null){
			mRutasGuardadas = new ArrayList<Ruta>();
		} else {
			mRutasGuardadas.remove(position);
		}
		mRutasGuardadas.add(mRuta);
		savePreferences();
		Toast.makeText(getApplicationContext(), R.string.guardar_ruta_ruta_guardada, Toast.LENGTH_SHORT).show();
	}

	public ArrayList<Ruta> getRutasGuardadas(){
		// Returns the field itself, so changes made by callers alter the list that savePreferences
		// writes.
		return mRutasGuardadas;
	}

	public boolean isNoConnectionVisible(){
		return mNoConnectionShown;
	}

	public void setHomeButtonEnabled(boolean enabled) {
		ab.setHomeButtonEnabled(enabled);
	}
	
	public synchronized boolean shouldClick(long clickTime) {
		// Accepts a tap only if more than 500 ms have passed since the previous call, and records
		// every call, rejected or not. Calls at 300, 700 and 1300 ms after an accepted one at 0
		// give rejected, rejected (only 400 ms after 300) and accepted. abs also covers a clock
		// that moves back. It is synchronized because handlers share lastClick.
		boolean ret=false;
	    if (Math.abs(lastClick - clickTime) > 500) {
			ret=true;
	    }
	    lastClick=clickTime;
	    return ret;
	}
}
