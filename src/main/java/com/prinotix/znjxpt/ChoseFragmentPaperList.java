/*
 * Shows a teacher's papers, or homework when built with type "homework", in a two-group expandable
 * list: unpublished items first, then published ones, both loaded from the paper server.
 * onCreateView reads the current user and calls getData, which clears both lists and starts
 * GetNotFaBu. When that task ends it starts GetFaBu, and when that ends fresh builds a new
 * ChoseAdapter. The two lists are filled on background threads and read by the adapter, so the
 * adapter is only attached after both requests have finished. Tapping a child opens
 * ChosePaperActivity for an unpublished paper, or Paper_HwTongJi_Activity for a published item.
 */
package com.prinotix.znjxpt;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.HomeWork;
import com.lorvaro.model.Paper;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的试卷列表
 */
public class ChoseFragmentPaperList extends Fragment{
	/**
	 * Group indexes shared by getChildrenCount, getChild, getChildView and fresh; they must match
	 * the order of titles in mGroupe.
	 */
	private final static int		GROUPE_POS_NOT_FABU					= 0;
	private final static int		GROUPE_POS_FABU						= 1;
	/**
	 * Group titles, indexed by the positions above; the length of this array is the adapter's
	 * group count.
	 */
	private static final String[]	mGroupe								= { "未发布",
																				"已发布" };
	private String[][]				mChildData							= new String[][] {};

	private ExpandableListView		mEpdlst								= null;
	private ChoseAdapter			mChoseAdapter						= null;
	private User					mUser								= null;
	
	/**
	 * Chooses the server actions in getData; the no-argument constructor leaves it empty, so the
	 * paper actions are used.
	 */
	private String					mType								= "";
	
	/**
	 * Default action names for papers; getData swaps both for the homework actions when mType
	 * matches "homework".
	 */
	private String mActionNoFabu="loadNoSendPaperList";
	private String mActionFabu="loadTeacherOnlineWorkList";
	
	
	

	/**
	 * Children of the unpublished group, filled by dealNoFabuData on GetNotFaBu's worker thread.
	 */
	private ArrayList<Paper>		mPaperData							= new ArrayList<Paper>();
	/**
	 * Children of the published group, filled by dealFabuData on GetFaBu's worker thread.
	 */
	private ArrayList<HomeWork>		mHomeworkData						= new ArrayList<HomeWork>();						

	public ChoseFragmentPaperList() {
		super();
	}

	/**
	 * The type decides which pair of server actions getData sends, for example "homework" or
	 * "HomeWork" selects loadNoSendWorkList and loadTeacherHomeWorkList.
	 */
	public ChoseFragmentPaperList(String type) {
		super();
		mType = type;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// mUser is read before any request starts; both tasks and both click handlers use its user
		// name.
		UserConfig config = new UserConfig(getActivity());
		mUser = config.getCurrentUser();
		
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.chose_paperlist,
				null);
		mEpdlst = (ExpandableListView) ll.findViewById(R.id.epdlst_main);
		mEpdlst.setCacheColorHint(0);
		mEpdlst.setVerticalScrollBarEnabled(false);
		mEpdlst.setFadingEdgeLength(0);

		// Only starts the load; the list has no adapter until fresh runs after both tasks finish.
		getData();

		return ll;
	}

	
	
	
	private void getData() {
		// The match ignores case, so any other value, including an empty string, keeps the paper
		// actions.
		if (mType.equalsIgnoreCase("homework")) {
			mActionFabu = "loadTeacherHomeWorkList";
			mActionNoFabu="loadNoSendWorkList";
			
		}
		// Shown again (the view is made anew), the lists load again from empty.
		mPaperData.clear();
		mHomeworkData.clear();
		// Starts the chain: unpublished first, and published only after it ends.
		new GetNotFaBu().execute("");
	}

	/**
	 * Each JSON item must carry every key read here. A missing or non-numeric field throws
	 * JSONException and stops the loop, but items added before it stay in the list. getData clears
	 * mHomeworkData before each run.
	 */
	private void dealFabuData(JSONArray array) throws JSONException {

		for (int i = 0; i < array.length(); i++) {
			JSONObject jp = array.getJSONObject(i);

			HomeWork hw = new HomeWork();

			hw.setId(jp.getString("id"));
			hw.setHomeWorkType(jp.getInt("homeWorkType"));
			hw.setHavedAnswer(jp.getInt("havedAnswer"));
			hw.setErrorNum(jp.getInt("errorNum"));

			hw.setGroupTime(jp.getString("groupTime"));
			hw.setHomeworktag(jp.getString("homeworktag"));
			hw.setCreatedate(jp.getString("createdate"));
			hw.setMsg(jp.getString("msg"));
			hw.setTeacherName(jp.getString("teacherName"));
			hw.setOpenCount(jp.getString("openCount"));
			
			mHomeworkData.add(hw);
		}
	}

	/**
	 * Each item must have all seven string keys, or a JSONException stops the loop with earlier
	 * items kept. The owner is taken from the current user, not from the JSON.
	 */
	private void dealNoFabuData(JSONArray data) throws JSONException {

		for (int i = 0; i < data.length(); i++) {
			Paper p = new Paper();

			JSONObject jp = data.getJSONObject(i);
			p.setUserId(mUser.getUserName());
			p.setId(jp.getString("id"));
			p.setTag(jp.getString("tag"));
			p.setTitle(jp.getString("title"));
			p.setStatus(jp.getString("status"));
			p.setDate(jp.getString("date"));
			p.setGroup(jp.getString("group"));
			p.setContent(jp.getString("content"));
			mPaperData.add(p);
		}

	}

	/**
	 * Loads published items with the teacherId parameter. Any exception inside the try, such as a
	 * network failure or malformed JSON, is logged and returns false.
	 */
	private class GetFaBu extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... p) {
			boolean ret;
			ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
			datas.add(new BasicNameValuePair("teacherId", mUser.getUserName()));
			try {
				String jsondata = HttpJson.getJsonStr(
						SystemConfig.PAPER_SERVER_URL, mActionFabu, datas);
				// The response body must be a top-level JSON array; a JSON object makes this
				// throw.
				JSONArray array = new JSONArray(jsondata);

				dealFabuData(array);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The result is ignored, so a failed fetch still refreshes and shows whatever was
			// parsed.
			fresh();
		}
	}

	/**
	 * Loads unpublished items, sending the user name as "username" rather than "teacherId".
	 */
	private class GetNotFaBu extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... p) {
			boolean ret;
			ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
			datas.add(new BasicNameValuePair("username", mUser.getUserName()));
			try {
				String jsondata = HttpJson.getJsonStr(
						SystemConfig.PAPER_SERVER_URL, mActionNoFabu, datas);
				JSONArray array = new JSONArray(jsondata);

				dealNoFabuData(array);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread whether or not this fetch succeeded, so the published list
			// always loads next.
			new GetFaBu().execute("");
		}
	}

	/**
	 * Builds a fresh adapter each time rather than notifying an old one; the adapter reads the
	 * shared lists directly.
	 */
	private void fresh() {
		if (getActivity() == null) // left before the lists came
			return;
		mChoseAdapter = new ChoseAdapter(getActivity());
		mEpdlst.setAdapter(mChoseAdapter);
		// Expands group 1, the published items; the unpublished group stays collapsed.
		mEpdlst.expandGroup(GROUPE_POS_FABU); // 设置默认的展开状态。索引从0开始
	}

	/**
	 * ExpandableListView的Adapter
	 * 
	 */
	class ChoseAdapter extends BaseExpandableListAdapter {
		private LayoutInflater	mLayoutInflater	= null;

		public ChoseAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		public void registerDataSetObserver(DataSetObserver observer) {
		}

		public void onGroupExpanded(int groupPosition) {
		}

		public void onGroupCollapsed(int groupPosition) {
		}

		public boolean isEmpty() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Uses the holder pattern: a new view stores its holder in its tag, and a recycled view
		 * reads it back. The arrow icon follows isExpanded on every bind.
		 */
		public View getGroupView(final int groupPosition,
				boolean isExpanded, View convertView, ViewGroup parent) {
			GroupeViewHolder gv;

			if (convertView == null) {
				gv = new GroupeViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.chose_activity_class_groupview, null);
				convertView.setTag(gv);
				gv.TEXT = (TextView) convertView
						.findViewById(R.id.text_className);
				gv.IMG = (ImageView) convertView.findViewById(R.id.ivIcon);
			} else {

				gv = (GroupeViewHolder) convertView.getTag();
			}

			if (!isExpanded)
				gv.IMG.setImageDrawable(getResources().getDrawable(
						R.drawable.icn_exlv));
			else
				gv.IMG.setImageDrawable(getResources().getDrawable(
						R.drawable.icn_exlv_ex));

			gv.TEXT.setText(mGroupe[groupPosition]);
			return convertView;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public int getGroupCount() {
			return mGroupe.length;
		}

		public Object getGroup(int groupPosition) {
			return mGroupe[groupPosition];
		}

		public long getCombinedGroupId(long groupId) {
			return 0;
		}

		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		/**
		 * Picks the list by group index, for example 3 papers and 5 published items give 3 for
		 * group 0 and 5 for group 1. Any other index gives 0.
		 */
		public int getChildrenCount(int groupPosition) {
			int size = 0;
			if (groupPosition == GROUPE_POS_NOT_FABU) {
				size = mPaperData.size();
			}
			if (groupPosition == GROUPE_POS_FABU) {
				size = mHomeworkData.size();
			}
			return size;
		}

		/**
		 * Unpublished and published children share the chose_listitems_paper layout and
		 * ChildViewHolder, so a recycled view can come from either group.
		 */
		private View getNotFaBuView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			ChildViewHolder cv;
			if (convertView == null) {
				cv = new ChildViewHolder();

				convertView = (RelativeLayout) mLayoutInflater.inflate(
						R.layout.chose_listitems_paper, null);
				cv.TEXT = (TextView) convertView.findViewById(R.id.text_context);

				convertView.setTag(cv);
			} else {
				cv = (ChildViewHolder) convertView.getTag();
			}
			Paper p= mPaperData.get(childPosition);
			// Only the paper's date is shown as the row text.
			cv.TEXT.setText(p.getDate());

			// A new listener is set on each bind, so a recycled view opens the item it now shows,
			// not the one it was first made for.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Looks the paper up again through the adapter using the positions captured at
					// bind time.
					Paper p = (Paper) mChoseAdapter.getChild(groupPosition,
							childPosition);
					Intent intent = new Intent(getActivity(), ChosePaperActivity.class);
					intent.putExtra("type", "paper");
					intent.putExtra("tag", p.getTag());
					intent.putExtra("userName",mUser.getUserName());
					startActivity(intent);

				}
			});
			convertView.setVisibility(View.GONE);
			return convertView;
		}

		private View getFaBuView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			ChildViewHolder cv;
			if (convertView == null) {
				cv = new ChildViewHolder();
				convertView = (RelativeLayout) mLayoutInflater.inflate(
						R.layout.chose_listitems_paper, null);
				cv.TEXT = (TextView) convertView.findViewById(R.id.text_context);

				convertView.setTag(cv);
			} else {
				cv = (ChildViewHolder) convertView.getTag();
			}

			// Only the creation date is shown as the row text.
			HomeWork hw = mHomeworkData.get(childPosition);
			cv.TEXT.setText(hw.getCreatedate());
			// the view may be one the unpublished group hid
			convertView.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Looks the item up again through the adapter; the tag, user name and homework
					// type are passed to the statistics screen.
					HomeWork hw = (HomeWork) mChoseAdapter.getChild(
							groupPosition, childPosition);
				

					Intent intent = new Intent(getActivity(), com.prinotix.znjxpt.Paper_HwTongJi_Activity.class);
					intent.putExtra("tag", hw.getHomeworktag());
					intent.putExtra("userName",mUser.getUserName());
					intent.putExtra("homeWorkType",hw.getHomeWorkType());
					
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Sends each group to its own view builder. The final null is reached only for a group
		 * index other than 0 or 1, which getGroupCount's value of 2 rules out.
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (groupPosition == GROUPE_POS_NOT_FABU) {
				return getNotFaBuView(groupPosition, childPosition, isLastChild,
						convertView, parent);
			} else {
				if (groupPosition == GROUPE_POS_FABU) {

					return getFaBuView(groupPosition, childPosition,
							isLastChild, convertView, parent);
				}
			}

			return null;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Mirrors getChildrenCount: group 0 returns a Paper and group 1 a HomeWork, so click
		 * handlers cast to match. Other indexes return null.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			if (groupPosition == GROUPE_POS_NOT_FABU) {
				return mPaperData.get(childPosition);
			}
			if (groupPosition == GROUPE_POS_FABU) {
				return mHomeworkData.get(childPosition);
			}
			return null;
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Cached views for a group row, stored in the row's tag by getGroupView.
		 */
		class GroupeViewHolder {
			public ImageView	IMG	= null;
			public TextView		TEXT	= null;
		}

		/**
		 * Cached text view for a child row, shared by both groups' rows.
		 */
		class ChildViewHolder {
			public TextView	TEXT	= null;
		}

	}

}
