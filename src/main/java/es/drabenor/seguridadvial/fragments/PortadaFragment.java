/*
 * Shows a cover screen with a four-page image pager, a title and subtitle for the current page,
 * and a row of bullet indicators. onCreate loads the title and subtitle arrays and the adapter
 * before onCreateView, which reads index 0 of both arrays and builds one bullet per adapter page.
 * The page-change listener shares the two TextViews, the link frame and the bullet row. While
 * swiping it fades them out up to the halfway point and back in with the next page's text, and on
 * selection or idle it restores full opacity. Tapping the link frame opens a different section for
 * each of the four pages.
 */
package es.drabenor.seguridadvial.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.VideoPlayerFullScreen;

public class PortadaFragment extends ParentFragment{

	
	private LinearLayout bullets;
	private ViewPager vp;
	private InfoPageAdapter ia;
	private TextView actual;
	private TextView titActual;
	private FrameLayout portadaLink;
	
	private Resources res;
	
	private MainMenuActivity mActivity;
	
	/**
	 * Event name sent to Flurry each time the fragment starts.
	 */
	private static final String FLURRY_HOME = "Portada";
	
	/**
	 * Both arrays are indexed by page position, so each needs at least as many entries as
	 * getCount() returns (4); the scroll handler also reads position + 1.
	 */
	String[] subtitulos;
	String[] titulos;
	
	/**
	 * Puts the parent tag and the action bar icon into the arguments bundle, which onCreate reads
	 * back, so create this fragment through this method.
	 */
	public static PortadaFragment newInstance(String parentTag, int resIco) {
		
		PortadaFragment mFragment = new PortadaFragment();
 
        Bundle args = new Bundle();
        args.putString( "parentTag", parentTag );
        args.putInt("ico", resIco);
        mFragment.setArguments(args);
 
        return mFragment;
    }
	
	/**
	 * En el onStart se lanza el evento a Flurry
	 * de la page view
	 */
    @Override
	public void onStart() {
		super.onStart();
	    FlurryAgent.onEvent(FLURRY_HOME);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        ico = getArguments().getInt( "ico" );
        parentTag = getArguments().getString( "parentTag" );
        
		
        // The adapter and both arrays are prepared here because onCreateView uses them straight
        // away.
        ia = new InfoPageAdapter();
		res = getActivity().getResources();
		
		titulos = res.getStringArray(R.array.portada_link_titulos);
		subtitulos = res.getStringArray(R.array.portada_link_subtitulos);
		// The cast requires the host activity to be a MainMenuActivity; the click listener later
		// uses it to replace fragments.
		mActivity = (MainMenuActivity) getActivity();		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		View fragment =  inflater.inflate(R.layout.portada_view_pager, null);
		
		actual = (TextView) fragment.findViewById(R.id.texto_actual);
		titActual = (TextView) fragment.findViewById(R.id.tit_actual);
		portadaLink = (FrameLayout) fragment.findViewById(R.id.portada_link);
		
		bullets = (LinearLayout) fragment.findViewById(R.id.bullet_points);
		
		// Starts on page 0 at full opacity, the state the scroll handler fades down from.
		actual.setText(subtitulos[0]);
		titActual.setText(titulos[0]);
		actual.setTextColor(actual.getTextColors().withAlpha(0xFF));
		titActual.setTextColor(titActual.getTextColors().withAlpha(0xFF));
		
		vp = (ViewPager) fragment.findViewById(R.id.view_pager);
		vp.setAdapter(ia);
        
		
		// Adds one bullet per page, and only the first is drawn on, which matches the page-0 text
		// set above.
		for(int i = 0; i<vp.getAdapter().getCount();i++){
			ImageView bullet = new ImageView(getActivity());
			
			if(i == 0) {
				bullet.setImageResource(R.drawable.bullet_on);
			}else{
				bullet.setImageResource(R.drawable.bullet_off);
			}

			bullets.addView(bullet);
		}
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			
			@Override
			public void onPageSelected(int position) {
				
				actual.setText(subtitulos[position]);
				titActual.setText(titulos[position]);
				
				actual.setTextColor(actual.getTextColors().withAlpha(0xFF));
				titActual.setTextColor(titActual.getTextColors().withAlpha(0xFF));
				portadaLink.getBackground().setAlpha(0xFF);
				
				// Bullets were added in page order, so child i stands for page i, and only the
				// child equal to the selected position is drawn on.
				for(int i = 0; i<bullets.getChildCount();i++){
					ImageView bullet = (ImageView) bullets.getChildAt(i);
					if(position == i) {
						bullet.setImageResource(R.drawable.bullet_on);
					}else{
						bullet.setImageResource(R.drawable.bullet_off);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
				// In the first half of a swipe the current page's text fades out. With
				// positionOffset 0.25, alpha = -((0.25 - 0.5) * 255 / 0.5) = 127; it is near 255
				// as the offset nears 0 and reaches 0 at 0.5.
				if(positionOffset > 0 && positionOffset <= 0.5d) {
								
					int alpha = (int) - (((positionOffset - 0.5d) * 255) / 0.5d);
			
					actual.setTextColor(actual.getTextColors().withAlpha(alpha));
					titActual.setTextColor(titActual.getTextColors().withAlpha(alpha));
					portadaLink.getBackground().setAlpha(alpha);
					
	
					actual.setText(subtitulos[position]);
					titActual.setText(titulos[position]);
					
				}else if(positionOffset > 0.5d && positionOffset < 1.0f) {
			
					// In the second half the next page's text fades in. With positionOffset 0.75,
					// alpha = (0.25 * 255) / 0.5 = 127, and it rises toward 255 as the offset
					// nears 1.
					int alpha = (int) ((positionOffset - 0.5d) * 255 / 0.5d);
					
					
					actual.setTextColor(actual.getTextColors().withAlpha(alpha));
					
					titActual.setTextColor(titActual.getTextColors().withAlpha(alpha));
				
					portadaLink.getBackground().setAlpha(alpha);
				
					// The text switches to position + 1 only past the midpoint, so the change
					// happens while the text is almost fully transparent.
					actual.setText(subtitulos[position + 1]);
					titActual.setText(titulos[position + 1]);
				
				}
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
				// An offset of exactly 0 matches neither branch, so a swipe can end at a partial
				// alpha; going idle resets everything to full opacity.
				if(state == ViewPager.SCROLL_STATE_IDLE) {
					actual.setTextColor(actual.getTextColors().withAlpha(0xFF));
					titActual.setTextColor(titActual.getTextColors().withAlpha(0xFF));
					portadaLink.getBackground().setAlpha(0xFF);
				}
				
			}
		});
		
		portadaLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks are acted on only when shouldClick accepts the current time.
				if(((MainMenuActivity)getActivity()).shouldClick(System.currentTimeMillis())) {
					// The current page picks the target. Page 0 opens the map, 1 the cameras, 2
					// the full-screen video activity with a url extra, and 3
					// FormacionDetalleFragment with argument 1. Each fragment is set to level 2
					// and replaces this one with a title and the shortcut icon.
					switch (vp.getCurrentItem()) {
					case 0 :	
						ParentSupportMapFragment mFragment0 = MapaFragment.newInstance(getTag(), R.drawable.actionbar_home_acceso_directo);
						mFragment0.setNivel(2);
						mActivity.replaceFragment(mFragment0, "Radares",
								R.drawable.actionbar_home_acceso_directo);
						break;
					case 1 :
						ParentFragment mFragment1 = CamarasFragment.newInstance(getTag(), R.drawable.actionbar_home_acceso_directo);
						mFragment1.setNivel(2);
						mActivity.replaceFragment(mFragment1, "Cámaras",
								R.drawable.actionbar_home_acceso_directo);
						break;
					case 2 :
						Intent i = new Intent(mActivity, VideoPlayerFullScreen.class);
						i.putExtra("url", "http://videos.example/emeta/upload/android_sillitas.mp4");
						startActivity(i);
						break;
					case 3 :
						ParentFragment mFragment2 = FormacionDetalleFragment.newInstance(getTag(), R.drawable.actionbar_home_acceso_directo, 1);
						mFragment2.setNivel(2);
						mActivity.replaceFragment(mFragment2, "Emergencias",
								R.drawable.actionbar_home_acceso_directo);
						break;
					default :
						break;
				}
			}
		}});
        
        return fragment;
	}
	
	
	/**
	 * Clase interna que representa el adaptador del pager
	 * con la lista de imagenes que se muestra en dicho pager
	 *
	 */
	class InfoPageAdapter extends PagerAdapter{

		@Override
		public Object instantiateItem(View collection, int position) {
			 
			// Inflates a fresh item for each page and picks its image by position; positions above
			// 3 keep the layout's default image.
			RelativeLayout view = (RelativeLayout)((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.portada_pager_item, null);
			
			ImageView iv = (ImageView) view.findViewById(R.id.image);
			
			if(position == 0) {
				iv.setImageResource(R.drawable.page_1);
			} else if(position == 1) {
				iv.setImageResource(R.drawable.page_2);
			} else if(position == 2) {
				iv.setImageResource(R.drawable.page_3);
			} else if(position == 3) {
				iv.setImageResource(R.drawable.page_4);
			}
			
			((ViewPager) collection).addView(view,0);
			
			 
			// The view itself serves as the page key, so isViewFromObject compares by identity and
			// destroyItem can remove it directly.
			return view;
		}

		@Override
		public int getCount() {
			// Fixed at 4; the images, the click switch, the bullet row and both text arrays all
			// depend on this count.
			return 4;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		    container.removeView((View) object);
		}
		
	}
}
