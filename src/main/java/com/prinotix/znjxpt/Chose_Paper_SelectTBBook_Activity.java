/*
 * Lists the textbooks the paper server offers for one subject and grade, and adds a tapped one to
 * the local bookshelf. downFile posts the subject and grade, parses the JSON array into Book rows,
 * then on the main thread swaps bookList and refreshes ListViewAdapter; a null result goes to
 * handler as MSG_LOAD_FAILED. Subject and grade come from UserConfig at start, from the chooser
 * screen's result, from the spinner or from the search box. A row tap runs downBook, which fetches
 * the cover, builds a LocalBook, serializes it under ZNCPConfig.bookbus_root through saveBook and
 * broadcasts a shelf refresh; mNameArray, read from those files, marks rows already added.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.model.LocalBook;
import com.prinotix.jcztc.util.ImageUtil;
import com.prinotix.jcztc.util.NetUtils;
import com.prinotix.znjxpt.data.GradeSubjectTable;
import com.prinotix.znjxpt.util.UIConnect;
import com.prinotix.znjxpt.util.UIUtils;
import com.prinotix.znjxpt.view.SubjectSpinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**下载教材
 */
@SuppressLint("ShowToast")
public class Chose_Paper_SelectTBBook_Activity extends LftBaseActivity{
	TextView top_title;
	ListView newlist;
	
	
	/**
	 * Replaced as a whole by downFile.onPostExecute on the main thread; the adapter and the row
	 * click listener both index into whichever list is current, so their positions agree.
	 */
	List<Book> bookList = new ArrayList<>();
	
	String title=null;		
	
	private static final int REQUEST_CODE_GRADE_SUBJECT = 0x0100;
	
	/**
	 * Saved book keys of the form subject_grade_name, read from the .book files once in onCreate;
	 * getView shows the added badge for rows whose key is in it.
	 */
	private  ArrayList<String> mNameArray = null;
	
	/**
	 * Subject last picked in the spinner; it is mapped through GradeSubjectTable.getEng before
	 * being sent.
	 */
	private String mSubject= "";
	
	/**
	 * Confirmation dialog built by downBook.onPreExecute; keeping it in a field lets its button
	 * listener dismiss the same instance.
	 */
	private CustomAlertDialog c;
    
    
    /**
     * Assigned at the end of onCreate, after a downFile task may already be running; that task's
     * onPostExecute, which sends to it, runs on the main thread and so cannot run before onCreate
     * returns.
     */
    Handler handler;
    /**
     * The only code the handler acts on; any other what falls to default.
     */
    private static final int MSG_LOAD_FAILED=0;
    private static final int num1=1;
    private static final int num2=2;
	
    /**
     * Wires the list, spinner and click listeners, then starts a first fetch if a grade and
     * subject were saved earlier; otherwise the list stays empty until one is chosen.
     */
    @SuppressLint("HandlerLeak") 
	protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.chose_bookselectbook_activity);
	     getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	     title=this.getIntent().getStringExtra("title"); 
	     top_title = (TextView) findViewById(R.id.new_top_title);
	     newlist=(ListView)findViewById(R.id.new_listView);
	     listViewAdapter=new ListViewAdapter(this);
	     newlist.setAdapter(listViewAdapter);
	     
	     // Read before any fetch so getView can mark added rows from the first load.
	     mNameArray = this.getSaveBookName();
	     
	     final TextView btnGradeSubject = (TextView) findViewById(R.id.btn_grade_subject);
	     final SubjectSpinner  subjectSpinner = (SubjectSpinner) findViewById(R.id.spn_grade_subject);
	     subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(
						AdapterView<?> parent, View view,
						int position, long id) {
					mSubject = subjectSpinner.getSubjectByPosition(position);
					
					// The spinner supplies only a subject, so the grade is sent empty and the
					// title is left unchanged.
					downFile downF = new downFile();
					downF.execute(new String[]{GradeSubjectTable.getEng(mSubject),""});
					
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
	
	     });
	     // The launching Intent must carry a type extra, since equalsIgnoreCase is called on it
	     // directly. For knowledge the chooser button is hidden and the subject spinner is used
	     // instead.
	     if(this.getIntent().getStringExtra("type").equalsIgnoreCase("knowledge")){
	    	 btnGradeSubject.setVisibility(View.GONE);
	    	 subjectSpinner.setVisibility(View.VISIBLE);
	     }
	     
	     newlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Book book = bookList.get(position);	
				
				// mNameArray is not updated after a save, so the badge is set on the tapped row's
				// view here; getView decides it from mNameArray alone.
				TextView add = (TextView) view.findViewById(R.id.text_isAdded);
				if(add!=null){
					add.setVisibility(View.VISIBLE);
				}
				
				// downBook takes eight strings by position: subject, grade, name, full cover URL,
				// three empty strings, then the server id. The cover URL is PAPER_SERVER_URL plus
				// bookImgs/ plus the row's imageUrl.
				downBook downB = new downBook();
				downB.execute(new String[]{
						book.getSubject(),book.getGrade(),book.getName(),SystemConfig.PAPER_SERVER_URL+"bookImgs/"+book.getImageUrl(),"","","",book.getId()});
							
			}
	    	 
	     });		     
	     
	  //显示下载进度条 
	     UserConfig uc = new UserConfig(this);
	     // Both values must be non-null, as length() is called on them; an empty one means nothing
	     // was chosen yet and no fetch starts.
	     String grade = uc.getChoseGrade();
	     String subject =uc.getChoseSubject();
	     if(grade.length()>0 && subject.length()>0 ){
	    	 // Without a connection UIConnect.configWifi is called and the screen finishes instead
	    	 // of loading.
	    	 boolean flag  = UIConnect.IsConnect(this);
	    	 if(flag){
	    		 downFile downF = new downFile();
	    		 downF.execute(new String[]{subject,grade});
	    		 changeTitle(subject, grade);
	    	 }	 
	    	 else{
	    		 UIConnect.configWifi(this);
	    		 this.finish();
	    	 }
	     }  	     
	     handler = new Handler(){
	    	 @Override
	    	public void handleMessage(Message msg) {
	    		// MSG_LOAD_FAILED is sent after a fetch that returned null. If the device is still connected
	    		// the server is at fault and a toast is shown; otherwise configWifi_finish handles
	    		// the missing network.
	    		switch (msg.what) {
					case MSG_LOAD_FAILED:
						 boolean flag  = UIConnect.IsConnect(Chose_Paper_SelectTBBook_Activity.this);
				    	 if(flag){
				    		 Toast.makeText(Chose_Paper_SelectTBBook_Activity.this, "网络异常，请稍候再试",Toast.LENGTH_SHORT).show();
				    	 }	 
				    	 else{
				    		 UIConnect.configWifi_finish(Chose_Paper_SelectTBBook_Activity.this);
				    	 }
					break;
				default:
					break;
				}
	    		super.handleMessage(msg);
	    	}
	     };

	}
	
	/**
	 * Branches on the clicked view's id; ids not listed are ignored.
	 */
	public void onclick(View v){		
		final int id = v.getId();		
		switch(id){
			case R.id.new_btn_back:
				this.onBackPressed();
			break;
			case R.id.btn_search:
				EditText edittext = (EditText) findViewById(R.id.edittext);
				String text = edittext.getText().toString();
				 
				// Search sends a fixed subject string with the typed text as the grade, to the
				// same endpoint the chooser uses.
				downFile downF = new downFile();
				downF.execute(new String[]{"数学",text});
			break;
			case R.id.btn_grade_subject:
				 Intent intent = new Intent();
				 intent.setClass(this ,ChoseGradeSubjectActivity.class);
				 // The chosen grade and subject come back through onActivityResult under
				 // REQUEST_CODE_GRADE_SUBJECT.
				 startActivityForResult(intent, REQUEST_CODE_GRADE_SUBJECT);
			break;
		}
	}
	
	//返回已经保存的教材名称
	private  ArrayList<String> getSaveBookName(){
		// Creates bookbus_root if absent so listFiles has a directory to read; a null from
		// listFiles still yields an empty list.
		File bookDir = new File(ZNCPConfig.bookbus_root);
		if(!bookDir.exists()){
			bookDir.mkdirs();
		}
		File[] lists = bookDir.listFiles(new  FilenameFilter() {		
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".book");
			}
		});
		ArrayList<String> nameArray = new  ArrayList<String>();
		if(lists!=null){
			for(File file : lists){
				// Stripping .book gives the key getView builds, e.g. Math_7_Algebra.book becomes
				// Math_7_Algebra.
				nameArray.add(file.getName().replace(".book", ""));
			}
		}
		return nameArray;	
	}
	
	/**
     * 保存教材对象到文件
     * @param book
     */
	public void saveBook(LocalBook book, String filePath) {
		// Serializes the whole LocalBook with Java serialization, overwriting any file at
		// filePath. Any exception is printed and swallowed, so the caller gets no sign that the
		// save failed.
		try {
			ObjectOutputStream ow;
			ow = new ObjectOutputStream(new FileOutputStream(filePath));
			ow.writeObject(book);
			ow.flush();
			ow.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	//改变显示的文字
	private void changeTitle(String subject,String grade){
		// Example: subject X and grade 7 show as X7 followed by the fixed suffix.
		top_title.setText(subject+grade+"年级");
	}
	//返回选择的年级和科目数据
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		 switch(requestCode){
		 	case REQUEST_CODE_GRADE_SUBJECT:
		 		// Cancelled or empty results are ignored. The pair is stored in UserConfig so the
		 		// next onCreate reloads it, then the title and list are refreshed.
		 		if(resultCode==RESULT_OK && data!=null){
					String grade = data.getStringExtra("grade");
					String subject = data.getStringExtra("subject");	
					// Both extras must be present, since length() is called on each.
					if(grade.length()>0&&subject.length()>0){
						UserConfig usr = new UserConfig(this);
						usr.setChoseSubject(subject);
						usr.setChoseGrade(grade);
						changeTitle(subject, grade);
						
						downFile downF = new downFile();
						 downF.execute(new String[]{subject,grade});
					}
				}
		 		break;
		 	default:
		 		break;
		 }
	}

	@Override
	public void onBackPressed() {
		finish();		
	}

	ListViewAdapter listViewAdapter;
	/**
	 * Reads the activity's bookList on every call instead of holding its own copy, which is why
	 * swapping the field and calling notifyDataSetChanged updates the rows.
	 */
	class ListViewAdapter extends  BaseAdapter {
		private LayoutInflater listContainer;
		Context context;
		
		public ListViewAdapter(Context context){			
			this.context=context;
			listContainer=LayoutInflater.from(context);
		}
		
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		};
		
	    /**
	     * View holder kept in the row's tag, so recycled rows skip the findViewById lookups.
	     */
	    public final class ListItemView{

	         public TextView textView;
	         public TextView text_publish;
	         public TextView text_grade;
	         public TextView text_jiaocai;
	         //是否已添加
	         public TextView text_isAdded;
	    }
		public  int getCount() {	
			return bookList.size();
		}

		public  Object getItem(int arg0) {
			return bookList.get(arg0);
		}

		/**
		 * Every row reports id 0; the click listener works from the position instead.
		 */
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			  
			Log.e("method", "getView");
			ListItemView  listItemView=null;
			
			if(convertView==null){
				listItemView=new ListItemView();
				 convertView = listContainer.inflate(R.layout.listitems_book , null);
				 listItemView.textView=(TextView)convertView.findViewById(R.id.textView);
				 
				 listItemView.text_publish = (TextView)convertView.findViewById(R.id.text_publish);
				 listItemView.text_grade = (TextView)convertView.findViewById(R.id.text_grade);
				 listItemView.text_jiaocai = (TextView) convertView.findViewById(R.id.text_jiaocai);
				 listItemView.text_isAdded = (TextView) convertView.findViewById(R.id.text_isAdded);
				 convertView.setTag(listItemView);
			}else{
				listItemView=(ListItemView)convertView.getTag();
			}
			
			Book book = bookList.get(position);
			// Shows the first two characters of the name as the row label; names must be at least
			// two characters long or substring throws.
			listItemView.text_jiaocai.setText(book.getName().substring(0, 2));
			listItemView.textView.setText(book.getName());
			listItemView.text_publish.setText(book.getPublish());
			listItemView.text_grade.setText(book.getGrade());
			
			// The key must be built in the same subject_grade_name order as downBook's file name,
			// or saved books are not recognised.
			if(mNameArray.contains(book.subject+"_"+book.grade+"_"+book.name)){
				listItemView.text_isAdded.setVisibility(View.VISIBLE);
			}else{
				listItemView.text_isAdded.setVisibility(View.GONE);
			}
			
			
			return convertView;
		}
	}
	//下载书籍
	class downBook extends AsyncTask<String, Integer, String>{
		
		String lids;
		LocalBook localBook;
		
		private  ProgressDialog	pd;
		@Override
		protected String doInBackground(String... params) {
			

			String kemu = params[0];
			String nianji = params[1];
			String bookname = params[2];
			String bookimg = params[3];
			String s = params[4];
			String bookhead = params[5];
			
			lids=params[6];
			String id = params[7];
			
			 // Built on the worker thread and read by onPostExecute, which AsyncTask runs after
			 // doInBackground returns.
			 localBook = new LocalBook();
			 localBook.setId(id);
			 localBook.setKemu(kemu);
			 localBook.setNianji(nianji);
			 localBook.setBookName(bookname);
			 localBook.setHeadtitle(bookhead);
			 
			 // The cover is fetched over the network and stored as a compressed string in the
			 // LocalBook, so the saved file carries its own image.
			 Bitmap bitmap = NetUtils.getBitmapFromUrl(bookimg);
			 String  bookimgText= ImageUtil.compressBitMapToString(bitmap);				 
			 localBook.setBookimg(bookimgText);
			
			String fileName = null;
			try{	
				 // Example: Math, 7 and Algebra give Math_7_Algebra.book.
				 fileName = localBook.getKemu()+"_"+localBook.getNianji()+"_"+localBook.getBookName()+".book";
			 
			 } catch (Exception e) {
					e.printStackTrace();
				}
			 return fileName;
		}
		
		
		@Override
		protected void onCancelled() {
			
			pd.dismiss();
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
			if(result!=null){
				saveBook(localBook, ZNCPConfig.bookbus_root+"/"+result);
			}			
			// The refresh broadcast with action refrash goes out whether or not a file was
			// written.
			Intent mIntent=new Intent("chose_bookshelf");
			 mIntent.putExtra("action", "refrash");
			 sendBroadcast(mIntent);  
			
			super.onPostExecute(result);
		}
		
		@Override
			protected void onPreExecute() {
					
				// The dialog is shown as the task starts; its only button dismisses it and leaves
				// the screen open.
				c = new CustomAlertDialog(Chose_Paper_SelectTBBook_Activity.this);
	 			c.setTitle(getString(R.string.app_name));
	 			c.setCancelable(true);
	 			c.setMessage("添加到书架成功！");
	 			c.setOnPositiveButton("确定",
	 					new View.OnClickListener() {
	 						@Override
	 						public void onClick(View v) {
	 						
	 							c.dismiss();
	 							
	 						}
	 					});
	 			 c.show();
				 super.onPreExecute();
			}
			 @Override
		        protected void onProgressUpdate(Integer... values) {
		        	super.onProgressUpdate(values);
		        }
		}
	
	//得到教材版本数据
	class downFile extends AsyncTask<String, Integer, String>{
		/**
		 * Null until a non-null response is parsed; onPostExecute swaps it into bookList only
		 * then.
		 */
		List<Book> items;
		//获取当前年级和科目的进度条
		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {

			// Returns ok for a non-empty list, nodata for an empty one, and null when the response
			// is null or parsing throws.
			try{
				 String subject = params[0] ;
				 String grade = params[1] ;

				 List<NameValuePair> nvps = new ArrayList<>();
				 nvps.add(new BasicNameValuePair("subject",subject));
				 nvps.add(new BasicNameValuePair("grade",grade));
					
					
				// Posts the subject and grade pairs to the loadBookListBySubjectGrade method of
				// the paper server; the reply is parsed as a JSON array of book objects.
				String result = HttpJson.getJsonStr(SystemConfig.PAPER_SERVER_URL, "loadBookListBySubjectGrade", nvps);
				System.out.println( result);
				
				if(result!=null){
					// The list is replaced only after a non-null response arrives. A request that
					// gets no response keeps the rows from the previous fetch.
					items = new ArrayList<>();
					JSONArray books = new JSONArray(result);
					for(int i=0;i<books.length();i++){
						// Each object needs all six keys; getString throws on a missing one, which
						// lands in the catch with items holding the rows parsed so far, and
						// onPostExecute then shows those rows and also reports failure.
						JSONObject k = books.getJSONObject(i);
						 Book book  = new Book();
						 book.setName( k.getString("name"));	
						 book.setPublish(k.getString("publish"));
						 book.setGrade( k.getString("grade"));	
						 book.setSubject(k.getString("subject"));
						 book.setId(k.getString("id"));
						 book.setImageUrl(k.getString("imageUrl"));
						 items.add(book);
					}	
					
					// Checked after the loop, so for an empty array items is an empty list and the
					// screen is cleared.
					if(books.length()==0){
						return    "nodata";
					}
					return "ok";
					 
				}
				
				 
			 } catch (Exception e) {
					e.printStackTrace();
			 }
			 return null;
		}
		@Override
		protected void onCancelled() {
		
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
			// The list is swapped here, on the main thread, which the ListView reads.
			if(items!=null){
				bookList = items;
				listViewAdapter.notifyDataSetChanged();
			}
			// A null result means no response or a parse error; the handler then chooses between a
			// toast and the no-network path.
			if(result==null ){			
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = MSG_LOAD_FAILED;
				handler.sendMessage(msg);
			}
			else{
				if(result.equalsIgnoreCase("ok") ){
					progressDialog.dismiss();
				}
				if(result.equalsIgnoreCase("nodata") ){
					progressDialog.dismiss();
					UIUtils.Toast(Chose_Paper_SelectTBBook_Activity.this, "没有数据");
				}
				
				super.onPostExecute(result);
			}	
		}
		@Override
	    protected void onPreExecute() {
	        // Each fetch creates its own dialog, so fetches that overlap each close their own. It
	        // is not cancelable, so the user waits until onPostExecute dismisses it.
	        progressDialog= new ProgressDialog(Chose_Paper_SelectTBBook_Activity.this);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置进度条风格
	        progressDialog.setMessage("正在拼命的加载中...");	
	        progressDialog.setCancelable(false);
	        progressDialog.show();
	        super.onPreExecute();
	    }	        
	    @Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}
    }
	
	/**
	 * Row model filled from one object of the book-list response; name, grade and subject also
	 * form the saved-file key.
	 */
	class Book   {
		String name;
		String imageUrl;
		String grade;
		String subject;
		String publish;
		String id;
		
		String dir;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getImageUrl() {
			return imageUrl;
		}
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		public String getSubject() {
			return subject;
		}
		public void setSubject(String subject) {
			this.subject = subject;
		}
		public String getGrade() {
			return grade;
		}
		public void setGrade(String grade) {
			this.grade = grade;
		}
		public String getPublish() {
			return publish;
		}
		public void setPublish(String publish) {
			this.publish = publish;
		}
		public String getDir() {
			return dir;
		}
		public void setDir(String dir) {
			this.dir = dir;
		}
		
	} 
}
