/*
 * Shows the home screen as a list of feature rows whose contents depend on the current user's
 * power value, and routes each tap to a feature screen or a notice. onCreateView finds the list
 * view, loads the user, fills the shared rowList, attaches the inner ListViewAdapter and installs
 * a click listener. The adapter, the click listener and addNewRow all read or change the same
 * rowList, and each change is followed by notifyDataSetChanged so that tapped positions keep
 * matching what is drawn. The hosting activity must be a MenuActivity, because the view setup and
 * two tap branches cast to it.
 */
package com.prinotix.znjxpt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.prinotix.jcztc.BookShelfActivity;
import com.prinotix.sjzx.SJZXMainActivity;
import com.prinotix.zncp.ZNCPActivity;
import com.prinotix.znjxpt.page.Answer_Help;
import com.prinotix.znjxpt.page.KQCCActivity;
import com.prinotix.znjxpt.page.New_Error_AnswerListActivity;
import com.special.ResideMenu.ResideMenu;

import java.util.ArrayList;
import java.util.List;

public class FragmentHome extends Fragment{
    ListViewAdapter listViewAdapter;
    private View parentView;
    private ResideMenu resideMenu;
    ListView listview ;

    /**
     * Icon table indexed by a row's type. It has 16 entries, so types 0 to 15 are valid. Type 20
     * separator rows never reach the lookup because getView branches on 20 first. For example, a
     * type 7 row gets the icon at index 7, home_zncp.
     */
    int icos[] = {R.drawable.home_newmsg,R.drawable.home_newhomework,R.drawable.home_tbzj,R.drawable.home_sdzj,R.drawable.home_zndy,R.drawable.home_jcztc1,
    		R.drawable.home_snzk1,R.drawable.home_zncp,R.drawable.home_weike ,R.drawable.home_newmsg,R.drawable.home_tbzj1,R.drawable.home_sdzj1,R.drawable.home_sdzj,R.drawable.home_zongjie,R.drawable.home_jiu1,R.drawable.home_chong };
    /**
     * Rows shared by the adapter, the click listener and addNewRow; a list position is also an
     * index into this list.
     */
    List<RowModel> rowList = new ArrayList<RowModel>();
    /**
     * Null until onCreateView runs; iniList and several tap branches call getPower on it.
     */
    User user;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.homefragment, container, false);
        // Must run before setAdapter, since it is what assigns listview.
        setUpViews();
        // Loaded before iniList, which chooses the rows by this user's power.
        user = new UserConfig(getActivity()).getCurrentUser();
        iniList();
        listViewAdapter = new ListViewAdapter(getActivity());
        listview.setAdapter(listViewAdapter);
        listViewAdapter.notifyDataSetChanged();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int row,
					long arg3) {
				// The tap position indexes rowList directly, which is valid because the adapter
				// draws rows from the same list in the same order.
				RowModel rowdata = rowList.get(row);
				Intent intent = null;
				// Dispatch goes by row type rather than position, because the same feature sits at
				// different positions in the two power layouts.
				switch (rowdata.getType()){
				// Opens the people list in the host menu, then removes the tapped row and
				// refreshes so the row disappears once acted on.
				case 0:
		            MenuActivity menuActivity = (MenuActivity) getActivity();
		            menuActivity.openPepoleList();
		            rowList.remove(row);
		            listViewAdapter.notifyDataSetChanged();
					break;
					case 1:
						rowList.remove(row);
			            listViewAdapter.notifyDataSetChanged();
						break;
					case 2: //同步测验
							 intent = new Intent(getActivity(),
									 Paper_CreateTBPaper_Activity.class);
							FragmentHome.this.startActivity(intent);
						break;
					case 3://知识点试卷
							 intent = new Intent(getActivity(),
									 KnowPaperActivity.class);
							FragmentHome.this.startActivity(intent);
						break;
					case 4://答疑
						 // Access rule shared by cases 4, 8, 13 and 15: power "1" or
						 // SystemConfig.zong_contra opens the screen; anyone else gets a toast
						 // asking them to recharge their membership.
						 if(user.getPower().equals("1")){
							 intent = new Intent(getActivity(), Answer_Help.class);
								getActivity().startActivity(intent);
						 }else if(SystemConfig.zong_contra){
							    intent = new Intent(getActivity(), Answer_Help.class);
								getActivity().startActivity(intent);
						 }else{
								Toast.makeText(getActivity(), "您还不是乐辅通会员，请充值", Toast.LENGTH_SHORT).show();
						 }
						break;
					case 5://教材直通车
						 // Records the tap through MenuActivity's static counting helper before
						 // the shelf screen opens.
						 MenuActivity.mUMengCountHelper.jiaoCaiZhiTongche();
						 intent = new Intent(getActivity(), BookShelfActivity.class);
						 startActivity(intent);
						break;
					case 6://十年中考
						MenuActivity.mUMengCountHelper.shiNianZhongKao();
						intent = new Intent(getActivity(), SJZXMainActivity.class);
						startActivity(intent);
						break;
					case 7://周能测评
						  intent = new Intent(getActivity(), ZNCPActivity.class);
						 startActivity(intent);
						break;
					case 8://微课
						MenuActivity.mUMengCountHelper.weiKe();
						 if(user.getPower().equals("1")){
							 intent = new Intent(getActivity(), LftWeiKeActivity.class);
							 startActivity(intent);
						 }else if(SystemConfig.zong_contra){
							 intent = new Intent(getActivity(), LftWeiKeActivity.class);
							 startActivity(intent);
						 }else{
							 Toast.makeText(getActivity(), "您还不是乐辅通会员，请充值", Toast.LENGTH_SHORT).show();
						 }
						break;
					case 9://错题本
			            MenuActivity menuActivity1 = (MenuActivity) getActivity();
			            menuActivity1.openErrBook();
			            rowList.remove(row);
			            listViewAdapter.notifyDataSetChanged();
						break;
					case 10://在线测试
						intent = new Intent(FragmentHome.this.getActivity(),
								TrainOnlineActivity.class);
						// The same activity serves both online rows; the "paperType" extra selects
						// "test" here and "homework" in case 11.
						intent.putExtra("paperType", "test");
						FragmentHome.this.startActivity(intent);
						break;
					case 11://在线作业
						 intent = new Intent(FragmentHome.this.getActivity(),
								TrainOnlineActivity.class);
						intent.putExtra("paperType", "homework");
						FragmentHome.this.startActivity(intent);
						break;
					case 12://自主测试
						// Unlike cases 4, 8, 13 and 15, this branch checks only zong_contra, so
						// power "1" alone does not open it.
						if (SystemConfig.zong_contra) {// 总包
						 intent = new Intent(FragmentHome.this.getActivity(),
								TrainOnlineActivity.class);
						intent.putExtra("paperType", "test");
						FragmentHome.this.startActivity(intent);
						} else {// 单包
						Toast.makeText(getActivity(), "您还不是乐辅通会员，请充值", Toast.LENGTH_SHORT).show();
						}
						
						break;
					case 13://考前总结
						if(user.getPower().equals("1")){
							 intent = new Intent(getActivity(), SummaryActivity.class);
							FragmentHome.this.startActivity(intent);
						}else if(SystemConfig.zong_contra){
							 intent = new Intent(getActivity(), SummaryActivity.class);
							FragmentHome.this.startActivity(intent);
						}else{
							Toast.makeText(getActivity(), "您还不是乐辅通会员，请充值", Toast.LENGTH_SHORT).show();
    					}
						break;
					case 14://纠错本
							 intent = new Intent(getActivity(), New_Error_AnswerListActivity.class);
							startActivity(intent);
						break;
					case 15://考前冲刺
						if(user.getPower().equals("1")){
							 intent = new Intent(getActivity(), KQCCActivity.class);
							FragmentHome.this.startActivity(intent);
						}else if(SystemConfig.zong_contra){
							 intent = new Intent(getActivity(), KQCCActivity.class);
							FragmentHome.this.startActivity(intent);
						}else{
							Toast.makeText(getActivity(), "您还不是乐辅通会员，请充值", Toast.LENGTH_SHORT).show();
    					}
						break;
					// Separator rows do nothing on tap; without this case they would fall into
					// default and show the toast.
					case 20:

						break;
					default:
						// Reached by any type with no branch above, for example types 16 to 19.
						Toast.makeText(getActivity(), "正在开发", 1000).show();
						break;
				}
				
			}
        	
        });

        return parentView;
    }
    
	/**
	 * Opens the TiYanPageActivity with the given action as the "action" extra. CLEAR_TOP means
	 * that if that activity is already in the task, the activities above it are finished instead
	 * of a second copy being stacked.
	 */
	public void goToTiYanPage(String action){
		 Intent intent = new Intent(getActivity(), TiYanPageActivity.class);
         intent.putExtra("action", action);
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(intent);
	}
	
    /**
     * Builds the default rows for the current user: power "2" gets 11 rows and power "1" gets 9.
     * Any other power, or a list that already has rows, adds nothing.
     */
    public void iniList(){
    	// Because of this guard, creating the view again on the same fragment does not duplicate
    	// the rows.
    	if(rowList.size()==0){
    		if(user.getPower().equals("2")){
    			// Type 20 rows are grey separators with empty text; the adapter draws them with no
    			// icon or arrow.
    			rowList.add(new RowModel("#f2f6f7","","#FFFFFF", "","","",20));
            	rowList.add(new RowModel("#FFFFFF","教材直通车","#000000", "","","课后习题全面辅导",5));
            	rowList.add(new RowModel("#FFFFFF","十年中考","#000000", "","","中考真题尽收眼底",6));
            	rowList.add(new RowModel("#FFFFFF","智能测评","#000000", "","","知识点和情商测评",7));
            	
            	rowList.add(new RowModel("#f2f6f7","","#FFFFFF", "","","",20));
            	rowList.add(new RowModel("#FFFFFF","智能答疑","#000000", "","","一拍一读答疑解惑",4));
            	rowList.add(new RowModel("#FFFFFF","考前总结","#000000", "","","量身定制考前突击",13));
            	rowList.add(new RowModel("#FFFFFF","考前冲刺","#000000", "","","知识串讲视频冲刺",15));
            	rowList.add(new RowModel("#FFFFFF","自主测试","#000000", "","","按知识点组卷自测",12));
            	rowList.add(new RowModel("#FFFFFF","微课堂","#000000", "","","知识点的精彩讲解",8));
            	rowList.add(new RowModel("#FFFFFF","纠错本","#000000", "","","难题错题自动记录",14));
          
    		}
    		else if(user.getPower().equals("1")){
    	rowList.add(new RowModel("#f2f6f7","","#FFFFFF", "","","",20));

        	rowList.add(new RowModel("#FFFFFF","在线作业","#000000", "","","按教材或知识点发布作业",11));
        	rowList.add(new RowModel("#FFFFFF","在线测试","#000000", "","","自动组卷、改卷、统计",10));
        	rowList.add(new RowModel("#FFFFFF","教材直通车","#000000", "","","课后习题全面辅导",5));
        	rowList.add(new RowModel("#FFFFFF","十年中考","#000000", "","","中考真题尽收眼底",6));
        	rowList.add(new RowModel("#FFFFFF","智能测评","#000000", "","","知识点和情商测评",7));
        	
        	rowList.add(new RowModel("#f2f6f7","","#FFFFFF", "","","",20));
        	rowList.add(new RowModel("#FFFFFF","智能答疑","#000000", "","","一拍一读答疑解惑",4));
        	rowList.add(new RowModel("#FFFFFF","考前冲刺","#000000", "","","知识串讲视频冲刺",15));
        	rowList.add(new RowModel("#FFFFFF","微课堂","#000000", "","","知识点的精彩讲解",8));
    		}
    	}

    }
    
    /**
     * Adds a row at the top unless an equal one is already present. It must be called after
     * onCreateView, since it uses the adapter created there.
     */
    public void addNewRow(RowModel row){
    	// contains compares rows with RowModel's equals, so a duplicate row is skipped.
    	if(!rowList.contains(row)){
    		// Inserting at index 0 puts the newest row first and shifts every other position down
    		// by one.
    		rowList.add(0,row);
    		listViewAdapter.notifyDataSetChanged();
    	}
    }

    /**
     * Takes the reside menu from the host activity and finds the list view in the inflated layout.
     */
    private void setUpViews() {
        MenuActivity parentActivity = (MenuActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
        listview = (ListView) parentView.findViewById(R.id.listview);
    }
    /**
     * Adapter over the fragment's rowList; getCount and getItem read it directly, so any change
     * needs notifyDataSetChanged.
     */
    class ListViewAdapter extends BaseAdapter{

    	private LayoutInflater listContainer;
    	Context context;
    	
    	
		public ListViewAdapter(Context context){	
			this.context = context;
			listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		}
		/**
		 * Only forwards to the base class.
		 */
		public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

        }
		@Override
		public int getCount() {
			return rowList.size();
		}
		@Override
		public Object getItem(int position) {
			return rowList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Logs each call at error level, once per row drawn.
			Log.e("method", "getView");
			ListItemView listItemView = new ListItemView();
			// Inflates a new item view on every call and does not use convertView.
			View itemView = listContainer.inflate(R.layout.homefragment_listitems, null);
			listItemView.imageview_ico = (ImageView) itemView.findViewById(R.id.imageview_ico);//声明对象
			listItemView.text_title =  (TextView) itemView.findViewById(R.id.text_title);
			listItemView.text_msg =  (TextView) itemView.findViewById(R.id.text_msg);
			listItemView.text_warn_bottom =  (TextView) itemView.findViewById(R.id.text_warn_bottom);
			listItemView.text_warn_top =  (TextView) itemView.findViewById(R.id.text_warn_top);
			listItemView.lay_home_img_jian =  (LinearLayout) itemView.findViewById(R.id.lay_home_img_jian);
			RowModel rowdata = (RowModel) getItem(position);
			// Feature rows show their icon and the arrow layout; type 20 rows take the other
			// branch.
			if(rowdata.getType()!=20){
			// Throws on a type outside 0 to 15; every type that iniList adds, except 20, falls in
			// that range.
			listItemView.imageview_ico.setImageResource(icos[rowdata.getType()]);
			listItemView.text_title.setText(rowdata.getTitle());
			
			// parseColor accepts "#RRGGBB" strings, such as "#000000" used for feature titles.
			listItemView.text_title.setTextColor(Color.parseColor(rowdata.getTitleColor()));//解析字符串前若有#,不会错
			listItemView.text_msg.setText(rowdata.getMsg());
			listItemView.text_warn_bottom.setText(rowdata.getWarnBottom());
			listItemView.text_warn_top.setText(rowdata.getWarnTop());
			listItemView.lay_home_img_jian.setVisibility(View.VISIBLE);
			}else{
				// The separator's backColor, "#f2f6f7" in iniList, tints the whole item.
				itemView.setBackgroundColor(Color.parseColor(rowdata.getBackColor()));
				listItemView.text_title.setText(rowdata.getTitle());
				listItemView.text_title.setTextColor(Color.parseColor(rowdata.getTitleColor()));//解析字符串前若有#,不会错
				listItemView.text_msg.setText(rowdata.getMsg());
				listItemView.text_warn_bottom.setText(rowdata.getWarnBottom());
				listItemView.text_warn_top.setText(rowdata.getWarnTop());
				// GONE also takes back the space the arrow layout used, so separators stay narrow.
				listItemView.lay_home_img_jian.setVisibility(View.GONE);
			}
			
			// Stores the holder on the view, although this method never reads a tag back.
			itemView.setTag(listItemView);
			return itemView;	
		}
		/**
		 * Holds the child views found in one inflated item so getView can fill them.
		 */
		public final class ListItemView{
			public ImageView imageview_ico;
			public TextView text_title;
			public TextView text_msg;
			public TextView text_warn_bottom;
			public TextView text_warn_top;
			public  LinearLayout lay_home_img_jian;
			//以上几个的作用–目的–存储实际显示列活动ImgView、TextView对象.
		}
    }
}
