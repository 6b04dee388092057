/*
 * Android screen where the user picks a subject and then a grade for it, restoring the last saved
 * pair from UserConfig. onCreate wires two wheel views to one fling listener and starts
 * GetGradeSubject, which fetches the subject/grade list off the UI thread and hands it to
 * initGradeSubjectData on completion. That fills the subject wheel, then initGradeData fills the
 * grade wheel for the current subject. The fields mData, mSubject and mGrade are the shared state,
 * and the confirm button returns mGrade and mSubject as result extras. A spinner-based variant
 * builds the same lists into two Spinner views.
 */
package com.prinotix.znjxpt;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.HttpJson;
import com.lee.wheel.widget.TextInfo;
import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.WheelTextAdapter;
import com.lee.wheel.widget.WheelView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoseGradeSubjectActivity extends Activity {

	/**
	 * Server array, null until the fetch completes; each element carries a "subject" string and a
	 * comma-separated "grade" string.
	 */
	private JSONArray mData = null;
	private String mSubject = "";
	private String mGrade = "";
	private String[] mGradeData = null;
	private String[] mSubjectData = null;
	
	
	private WheelView mWheelViewSubject = null;
	private WheelView mWheelViewGrade = null;
	
	private ArrayList<TextInfo> mDataSubject = new ArrayList<TextInfo>();
	private ArrayList<TextInfo> mDataGrade = new ArrayList<TextInfo>();
	
	/**
	 * Shared by both wheels and told apart by identity. Moving the subject wheel rebuilds the
	 * grade wheel, which keeps mGrade only if the new subject offers that grade.
	 */
	TosGallery.OnEndFlingListener mEndFlingListener = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery v) {
			int pos = v.getSelectedItemPosition();
			if ( v == mWheelViewSubject ) {
				mSubject = mDataSubject.get(pos).mText;
				initGradeData();
			}
			if ( v == mWheelViewGrade ) {
				mGrade = mDataGrade.get(pos).mText;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_grade_subject);
		
		mWheelViewSubject = (WheelView) findViewById(R.id.wheel_subject);
		mWheelViewSubject.setSoundEffectsEnabled(true);
		mWheelViewSubject.setAdapter(new WheelTextAdapter(this));
		mWheelViewSubject.setOnEndFlingListener(mEndFlingListener);
		
		mWheelViewGrade = (WheelView) findViewById(R.id.wheel_grade);
		mWheelViewGrade.setSoundEffectsEnabled(true);
		mWheelViewGrade.setAdapter(new WheelTextAdapter(this));
		mWheelViewGrade.setOnEndFlingListener(mEndFlingListener);
		
		// Saved choices are used later to preselect matching entries once the data arrives.
		UserConfig uc = new UserConfig(this);
		mGrade = uc.getChoseGrade();
		mSubject = uc.getChoseSubject();
		
		new GetGradeSubject().execute("");
	}
	
	public void onclick(View v)
	{
		switch ( v.getId() ) {
		case R.id.btn_sure:
			try {
				// Both lists are filled only after a successful load, so otherwise the caller gets
				// RESULT_OK with no grade or subject extras.
				if ( (mDataGrade.size() > 0) && (mDataSubject.size()>0) ) {
					Intent intent = new Intent();
					intent.putExtra("grade", mGrade);
					intent.putExtra("subject", mSubject);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// No data loaded: the request failed
					Toast.makeText(this, "网络不给力,请稍后再试", Toast.LENGTH_SHORT).show();
					setResult(Activity.RESULT_OK);
					finish();
				}
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// finish() without setResult leaves the caller with the default RESULT_CANCELED.
		finish();
	}
	
	/**
	 * Returns the split grades of the first node whose subject equals mSubject ignoring case, or
	 * null when none matches. For example, "1,2,3" gives {"1","2","3"}, and spaces around commas
	 * are kept.
	 */
	private String[] getGradeData() throws Exception
	{
		String[] grades = null;
		for ( int i=0; i<mData.length(); i++ ) {
			JSONObject node = mData.getJSONObject(i);
			if ( mSubject.equalsIgnoreCase(node.getString("subject")) ) {
				grades = node.getString("grade").split(",");
				break;
			}
		}
		
		return grades;
	}
	
	private void setGradeData()
	{
		try {
			mGradeData = getGradeData();
			// Each subject change resets the grade to the first entry; a null array throws here,
			// and the silent catch leaves the spinner as it was.
			mGrade = mGradeData[0];

			ArrayAdapter<String> gradeAdpt = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, mGradeData);
			Spinner spGrade = (Spinner) findViewById(R.id.spn_chose_grade);
			spGrade.setAdapter(gradeAdpt);
			gradeAdpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		} catch ( Exception e ) {
			
		}
	}
	
	private void setSubject()
	{
		ArrayAdapter<String> subjectAdpt = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, mSubjectData);
		subjectAdpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spSubject = (Spinner) findViewById(R.id.spn_chose_subject);
		spSubject.setAdapter(subjectAdpt);
	}
	
	private void initSpinner()
	{
		Spinner spGrade = (Spinner) findViewById(R.id.spn_chose_grade);
		spGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				mGrade = mGradeData[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
			
		});
		
		Spinner spSubject = (Spinner) findViewById(R.id.spn_chose_subject);
		spSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The equality check stops a repeated report of the same subject from resetting
				// the chosen grade.
				if ( !mSubject.equalsIgnoreCase(mSubjectData[position]) ) {
					mSubject = mSubjectData[position];
					setGradeData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
			
		});
	}
	
	/**
	 * Keeps the previous grade when the new subject lists it, else takes index 0. With mGrade "3":
	 * grades "1,2,3" give select 2, while "4,5" give select 0 and mGrade becomes "4". If no grades
	 * are found, the catch leaves the list empty.
	 */
	private void initGradeData()
	{
		mDataGrade.clear();
		try {
			String[] grades = getGradeData();
			int select = 0;
			for ( int i=0; i<grades.length; i++ ) {
				// No break, so a duplicated grade selects its last occurrence.
				if ( grades[i].equalsIgnoreCase(mGrade) ) {
					select = i;
				}
				TextInfo ti = new TextInfo(i, grades[i], false);
				mDataGrade.add(ti);
			}
			((WheelTextAdapter)(mWheelViewGrade.getAdapter())).setData(mDataGrade);
			mWheelViewGrade.setSelection(select);
			mGrade = mDataGrade.get(select).mText;
		} catch (Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Selects the wheel rows matching mSubject and mGrade; the grade is searched only once the
	 * subject has been found.
	 */
	private void setChosed()
	{
		if ( mSubject.length()>0 ) {
			for ( int i=0; i<mDataSubject.size(); i++ ) {
				TextInfo tInfo = mDataSubject.get(i);
				if ( tInfo.mText.equalsIgnoreCase(mSubject) ) {
					mWheelViewSubject.setSelection(i);
					for ( int j=0; j<mDataGrade.size(); j++ ) {
						TextInfo tInfo1 = mDataGrade.get(j);
						if ( tInfo1.mText.equalsIgnoreCase(mGrade) ) {
							mWheelViewGrade.setSelection(j);
							break;
						}
					}
					break;
				}
			}
		}
	}
	
	/**
	 * A null result from the task throws on array.length() and is caught in onPostExecute. Entries
	 * are appended to mDataSubject, which is never cleared here.
	 */
	private void initGradeSubjectData(JSONArray array) throws JSONException
	{
		mData = array;
		int select = 0;
		for ( int i=0; i<array.length(); i++ ) {
			JSONObject node = array.getJSONObject(i);
			String subjectString = node.getString("subject");
			// Only the first node can supply a default when no subject was saved.
			if ( ((mSubject==null)||(mSubject.length()==0))&&(i==0) ) {
				mSubject = subjectString;
			}
			if ( subjectString.equalsIgnoreCase(mSubject) ) {
				select = i;
			}
			TextInfo ti = new TextInfo(i, subjectString, false);
			mDataSubject.add(ti);
		}
		((WheelTextAdapter)(mWheelViewSubject.getAdapter())).setData(mDataSubject);
		mWheelViewSubject.setSelection(select);
		// A saved subject the server no longer offers falls back to the first subject, since
		// select stays 0.
		mSubject = mDataSubject.get(select).mText;
		initGradeData();
	}
	
	/**
	 * Unlike the wheel path, this always starts on the first subject and ignores the saved one.
	 */
	private void initGradeSubjectSpinners(JSONArray array) throws JSONException
	{
		mData = array;
		mSubjectData = new String[array.length()];
		
		for ( int i=0; i<array.length(); i++ ) {
			JSONObject node = array.getJSONObject(i);
			mSubjectData[i] = node.getString("subject");
		}
		
		setSubject();
		mSubject = mSubjectData[0];
		setGradeData();
	}
	
	class GetGradeSubject extends AsyncTask<String,Integer,JSONArray>
	{

		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray array = null;
			try {
				// Calls the server action with no parameters. "bookList" holds the array as a
				// string, so it is parsed a second time, and any failure yields null.
				JSONObject obj = HttpJson.getJson(SystemConfig.PAPER_SERVER_URL, "loadKemuAndGrade", new ArrayList());
				array = new JSONArray(obj.getString("bookList"));
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			return array;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			try {
				// Runs on the UI thread, which is why the wheels are filled here rather than in
				// doInBackground.
				initGradeSubjectData(result);
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}
}
