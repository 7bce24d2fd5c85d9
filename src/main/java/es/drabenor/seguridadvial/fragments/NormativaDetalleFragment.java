/*
 * Shows one country's traffic rules, fetched by the country id passed in the arguments.
 * onCreateView inflates the layout, keeps its five TextViews and starts DownloaderTask. The task
 * stores a CountryLimit in mLimit and then, on the main thread, writes each value into its view:
 * the number enlarged and bold, with a plain unit after it. A failed download shows an error
 * dialog instead and sets dialogShown on the activity.
 */
package es.drabenor.seguridadvial.fragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.datamodel.CountryLimit;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.downloader.DownloaderHelper;

/**
 * Pantalla en la que se muestra el detalle de la normativa de un pais.
 * 
 * 
 */
public class NormativaDetalleFragment extends ParentFragment {

	private static final String FLURRY_NORMATIVA = "Detalle normativa";

	private TextView mVelUrbana;
	private TextView mVelAutopista;
	private TextView mVelOtras;
	private TextView mMatricula;
	private TextView mAlcohol;
	private String countryId;

	/**
	 * Written by the background task and read in onPostExecute on the main thread.
	 */
	public CountryLimit mLimit;

	public static NormativaDetalleFragment newInstance(String parentTag,
			int resIco, String countryId) {
		NormativaDetalleFragment mFragment = new NormativaDetalleFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		args.putString("countryId", countryId);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent(FLURRY_NORMATIVA);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");
		countryId = getArguments().getString("countryId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.normativa_detalle, null);

		mVelUrbana = (TextView) fragment.findViewById(R.id.textView3);
		mVelAutopista = (TextView) fragment.findViewById(R.id.textView5);
		mVelOtras = (TextView) fragment.findViewById(R.id.textView7);
		mMatricula = (TextView) fragment.findViewById(R.id.textView9);
		mAlcohol = (TextView) fragment.findViewById(R.id.textView11);

		// A download starts each time the view is created, including when the fragment returns
		// from the back stack.
		new DownloaderTask().execute();
		
		return fragment;
	}

	private class DownloaderTask extends AsyncTask<Void, Void, Void> {

		private String errorMsg;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// On any exception the message is kept, and cancel sends the end of the task to
				// onCancelled, so onPostExecute, which reads mLimit, does not run.
				mLimit = DownloaderHelper.limits(countryId);
			} catch (Exception e) {
				errorMsg = e.getMessage();
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// Skips the dialog when the fragment is no longer attached to an activity.
			if (getActivity() == null) return;
			ErrorAlertDialog alert = ErrorAlertDialog.newInstance(errorMsg,
					"Error", true);
			alert.show(getActivity().getSupportFragmentManager(), "dialog");
			((MainMenuActivity)getActivity()).dialogShown = true;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Spans cover only the value text. For a value "50", the string "50 km/h" gets bold
			// and 1.4x size on indexes 0 to 2, and the unit stays plain.
			String mText = mLimit.getCity();
			SpannableString mSpanText = new SpannableString(mText + " km/h");
			mSpanText.setSpan(new StyleSpan(Typeface.BOLD), 0, mText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSpanText.setSpan(new RelativeSizeSpan(1.4f), 0, mText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mVelUrbana.setText(mSpanText);

			mText = mLimit.getRoad();
			mSpanText = new SpannableString(mText + " km/h");
			mSpanText.setSpan(new StyleSpan(Typeface.BOLD), 0, mText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSpanText.setSpan(new RelativeSizeSpan(1.4f), 0, mText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mVelAutopista.setText(mSpanText);
			
			mText = mLimit.getHighway();
			mSpanText = new SpannableString(mText + " km/h");
			mSpanText.setSpan(new StyleSpan(Typeface.BOLD), 0, mText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSpanText.setSpan(new RelativeSizeSpan(1.4f), 0, mText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mVelOtras.setText(mSpanText);
			
			// No unit is appended here, so the spans cover the whole text.
			mText = mLimit.getIdentity();
			mSpanText = new SpannableString(mText);
			mSpanText.setSpan(new StyleSpan(Typeface.BOLD), 0, mText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSpanText.setSpan(new RelativeSizeSpan(1.4f), 0, mText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mMatricula.setText(mSpanText);
			
			// Same pattern with a gr/l unit: "0.5 gr/l" is styled on its first three characters.
			mText = mLimit.getAlcohol();
			mSpanText = new SpannableString(mText + " gr/l");
			mSpanText.setSpan(new StyleSpan(Typeface.BOLD), 0, mText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSpanText.setSpan(new RelativeSizeSpan(1.4f), 0, mText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mAlcohol.setText(mSpanText);
		}
	}
}
