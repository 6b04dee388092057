/*
 * Loads the chosen grade and subject's books in the downFile task, fills bookList, and lets
 * ListViewAdapter draw it. The grade and subject come from UserConfig at start, or from
 * ChoseGradeSubjectActivity, whose answer is saved back to UserConfig before loading. bookList is
 * shared by the adapter, the click handler and the task, and is replaced only in onPostExecute on
 * the main thread.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.HttpJson;
import com.prinotix.znjxpt.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择教材: lists the server's books for a grade and subject. A tap returns the book to the
 * chapter screen (request 12) as result 20 with "id" and "name".
 */
public class Paper_SelectTBBook_Activity extends LftBaseActivity {
	/**
	 * Marks the grade/subject pick so that onActivityResult can tell its answer apart.
	 */
	private static final int REQUEST_CODE_GRADE_SUBJECT = 0x0100;
	TextView top_title;
	ListView newlist;
	List<Book> bookList = new ArrayList<Book>();
	ListViewAdapter listViewAdapter;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of each load.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookselectbook_activity);
		top_title = (TextView) findViewById(R.id.new_top_title);
		newlist = (ListView) findViewById(R.id.new_listView);
		listViewAdapter = new ListViewAdapter(this);
		newlist.setAdapter(listViewAdapter);
		newlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes bookList directly, because the adapter's count is
				// bookList.size().
				Book book = bookList.get(position);
				Intent data = new Intent();
				data.putExtra("id", book.id);
				data.putExtra("name", book.name);
				setResult(20, data);
				finish();
			}
		});

		// The last grade and subject chosen in the book market are listed at once; otherwise the
		// user picks them first.
		UserConfig uc = new UserConfig(this);
		String grade = uc.getChoseGrade();
		String subject = uc.getChoseSubject();
		// Both values must be non-empty; otherwise the list stays empty until the user picks a
		// grade and subject.
		if (grade.length() > 0 && subject.length() > 0) {
			loadBooks(subject, grade);
		}
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.new_btn_back:
			finish();
			break;
		case R.id.btn_grade_subject:
			Intent intent = new Intent(this, ChoseGradeSubjectActivity.class);
			startActivityForResult(intent, REQUEST_CODE_GRADE_SUBJECT);
			break;
		default:
			break;
		}
	}

	private void loadBooks(String subject, String grade) {
		// For example, subject "数学" and grade "7" give the title "数学7年级".
		top_title.setText(subject + grade + "年级");
		// The arguments go in the order subject, grade, which is the order doInBackground reads
		// from params.
		new downFile().execute(subject, grade);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves both the saved choice and the current list as they were.
		if (requestCode == REQUEST_CODE_GRADE_SUBJECT && resultCode == Activity.RESULT_OK) {
			String grade = data.getStringExtra("grade");
			String subject = data.getStringExtra("subject");
			UserConfig uc = new UserConfig(this);
			// The choice is saved before loading, so the next opening of this screen lists these
			// books at once.
			uc.setChoseSubject(subject);
			uc.setChoseGrade(grade);
			loadBooks(subject, grade);
		}
	}

	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater listContainer;

		public ListViewAdapter(Context context) {
			listContainer = LayoutInflater.from(context);
		}

		public int getCount() {
			return bookList.size();
		}

		public Object getItem(int position) {
			return bookList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused; every text is set again below, so no stale book shows.
				convertView = listContainer.inflate(R.layout.listitems_book, null);
			}
			Book book = bookList.get(position);
			((TextView) convertView.findViewById(R.id.text_jiaocai)).setText(book.name.substring(0, 2));
			((TextView) convertView.findViewById(R.id.textView)).setText(book.name);
			((TextView) convertView.findViewById(R.id.text_publish)).setText(book.publish);
			((TextView) convertView.findViewById(R.id.text_grade)).setText(book.grade);
			// Hidden on every row, since this screen only picks a book.
			convertView.findViewById(R.id.text_isAdded).setVisibility(View.GONE);
			return convertView;
		}
	}

	// Books of a subject and grade: POST loadBookListBySubjectGrade, a JSON array of books.
	@SuppressLint("StaticFieldLeak")
	class downFile extends AsyncTask<String, Integer, List<Book>> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Paper_SelectTBBook_Activity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("正在拼命的加载中...");
			// Not cancelable, so the list can't be tapped while a load is running.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected List<Book> doInBackground(String... params) {
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("subject", params[0]));
				nvps.add(new BasicNameValuePair("grade", params[1]));
				String result = HttpJson.getJsonStr(SystemConfig.PAPER_SERVER_URL, "loadBookListBySubjectGrade", nvps);
				// The reply must be a top-level JSON array; anything else throws and ends in the
				// catch.
				JSONArray books = new JSONArray(result);
				List<Book> list = new ArrayList<Book>();
				for (int i = 0; i < books.length(); i++) {
					JSONObject k = books.getJSONObject(i);
					Book book = new Book();
					// getString throws when a key is missing, so one incomplete book fails the
					// whole load.
					book.id = k.getString("id");
					book.name = k.getString("name");
					book.publish = k.getString("publish");
					book.grade = k.getString("grade");
					list.add(book);
				}
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// null marks a failure, kept apart from an empty list, which means the server has no
			// books.
			return null;
		}

		@Override
		protected void onPostExecute(List<Book> result) {
			progressDialog.dismiss();
			// On failure the toast shows and the previous books stay listed.
			if (result == null) {
				UIUtils.Toast(Paper_SelectTBBook_Activity.this, "网络异常，请稍候再试");
				return;
			}
			// Replacing the list and notifying on the main thread keeps the adapter's count in
			// step with its data.
			bookList.clear();
			bookList.addAll(result);
			listViewAdapter.notifyDataSetChanged();
			// An empty array still clears the list, then says there is no data.
			if (result.size() == 0) {
				UIUtils.Toast(Paper_SelectTBBook_Activity.this, "没有数据");
			}
		}
	}

	/**
	 * Holds the four string fields read from each JSON book object.
	 */
	class Book {
		String id;
		String name;
		String publish;
		String grade;
	}
}
