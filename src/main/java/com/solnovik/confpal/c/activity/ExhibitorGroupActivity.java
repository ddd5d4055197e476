/*
 * Builds the exhibitors menu. Depending on configuration flags and the user id, it lists entries
 * for all companies, featured exhibitors, favourites and meetings. Then, for each exhibitor
 * category type, it adds a separator followed by that type's categories. The list is filled once
 * into datas, which the adapter and the click handler share, so a list position indexes datas
 * directly. A tap maps the item's section to a target activity and group extra, logs the access
 * and starts that activity.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorGroupActivity extends BaseActivity
{
	public static final String LOG_PREFIX_CONFPAL = "ExhibitorGroupActivity";

	/**
	 * Section codes stored in each BaseModel; both onClickItem and the adapter switch on them,
	 * while separators carry Constants.TYPE_SEPERATOR_BMSECTION instead.
	 */
	public static final int BMSECTION_ALL_COMPANIES = 100;
	public static final int BMSECTION_FAVORITIES_EXHIBITORS = 101;
	public static final int	BMSECTION_EXHIBITOR_CATEGORY = 102;
	public static final int BMSECTION_FEATURED_EXHIBITORS = 103;
	public static final int BMSECTION_MY_MEETINGS = 104;
	
	private ListView exhibitorGroupView=null;
	private ExhibitorGroupLVAdapter adapter=null;
	private List<CategoryType> categoryTypes;
	/**
	 * Shared with display, onClickItem and the inner adapter, which reads this outer list rather
	 * than its constructor argument.
	 */
	List <BaseModel> datas = new ArrayList<BaseModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
					
		// A false return stops onCreate before the list view and its click listener are set up.
		if(!super.initialize(savedInstanceState,R.layout.exhibitor_group,R.string.title_home)){
			return;
		}
		
		// Title precedence: the default string, replaced by the "exhibitsCalled" config value,
		// replaced in turn by paramTitle when paramForMy is YES_FOR_MY and paramTitle is non-null.
		String headerTitle = I18nUtil.getStr(this,R.string.txt_Exibitors);			
	    String newNameStr=Configuration.findStringConfigByKey("exhibitsCalled");	    		
		if(newNameStr!=null){
			headerTitle = newNameStr;
		}
		
	    if(paramForMy == Constants.YES_FOR_MY && paramTitle!=null){
	    	headerTitle = paramTitle;
	    }

		if(actionBar!=null){
			actionBar.setTitle(headerTitle);
		}
		
		exhibitorGroupView=(ListView)findViewById(R.id.exhibitorGroupView);
		AdapterView.OnItemClickListener itemListener=new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				onClickItem(position);
			}	
		};
		exhibitorGroupView.setOnItemClickListener(itemListener);
	}

	public void onResume()
	{
		super.onResume();	
		// Runs on every resume, but display returns at once after the first fill, so configuration
		// changes made later are not shown.
		display();
	}

	private void display()
	{

		if(datas.size()!=0)
			return;
		
		//all companies
		String allCo = Configuration.findStringConfigByKey("allCompaniesLabel");
		if(!StringUtil.isEmpty(allCo))
		{
			BaseModel baseModel = new BaseModel();
			baseModel.setBmSection(BMSECTION_ALL_COMPANIES);
			baseModel.setBmText(allCo);
			datas.add(baseModel);
		}

		if (Configuration.findBoolConfigByKey("featuredExhibitors"))
		{
			BaseModel baseModel = new BaseModel();
			baseModel.setBmSection(BMSECTION_FEATURED_EXHIBITORS);
			baseModel.setBmText(I18nUtil.getStr(this, R.string.txt_FeaturedExhibitors));
			datas.add(baseModel);
		}
		
		
		//my fav
		if(!ConfForApp.hideExhibitsTab && !Configuration.findBoolConfigByKey("hideExhibitTab") && user.getId()>0)
		{
			BaseModel baseModel = new BaseModel();
			baseModel.setBmSection(BMSECTION_FAVORITIES_EXHIBITORS);
			baseModel.setBmText(I18nUtil.getStr(this, R.string.txt_MyFavorites));
			datas.add(baseModel);
		}
		//my meeting
		if(!Configuration.findBoolConfigByKey("noExhibitorMeeting") && user.getId()>0)
		{
			BaseModel baseModel = new BaseModel();
			baseModel.setBmSection(BMSECTION_MY_MEETINGS);
			baseModel.setBmText(I18nUtil.getStr(this, R.string.txt_MyMeetings));
			datas.add(baseModel);
		}
		
		//exhibitor categories
		categoryTypes = Configuration.loadCategoryTypes(this, 2);
		if(categoryTypes.size()>0)
		{
			for(int i=0;i<categoryTypes.size();i++)
			{
				BaseModel baseModel = new BaseModel();
				datas.add(BaseModel.getSeperator(categoryTypes.get(i).getName()));					
				List<Category> categories=Configuration.loadCategoriesByType(categoryTypes.get(i).getValue());
				for(int j=0;j<categories.size();j++)
				{
					baseModel = new BaseModel();
					baseModel.setBmText(categories.get(j).getDname());
					baseModel.setBmColor(categories.get(j).getColor());
					baseModel.setBmSection(BMSECTION_EXHIBITOR_CATEGORY);
					baseModel.setBmId(categories.get(j).getId());
					baseModel.setBmString(categories.get(j).getIcon());
					datas.add(baseModel);	
				}
			}
		}

		// The adapter takes datas.size() at this moment; because datas is filled only once, the
		// count stays in step with the list.
		adapter=new ExhibitorGroupLVAdapter(this,datas);
	        exhibitorGroupView.setAdapter(adapter);
	}

	private void onClickItem(int position)
	{

		// A separator row's section is not handled in the switch, so the default case returns and
		// tapping a separator does nothing.
		BaseModel baseModel = datas.get(position);
		Intent newIntent=new Intent();
		newIntent.putExtra("com.solnovik.confpal.c.activity.title",baseModel.getBmText());
		newIntent.putExtra("com.solnovik.confpal.c.activity.paramForMy", Constants.NO_FOR_MY);
		newIntent.putExtra("com.solnovik.confpal.c.activity.category", baseModel.getBmId());
		
		Class newAct = null;
		int section = baseModel.getBmSection();		
		switch(section)
		{
			case BMSECTION_ALL_COMPANIES:
				newAct = ExhibitorListActivity.class;
				newIntent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_EXHIBITOR_GROUP_ALL);
				break;
			case BMSECTION_FAVORITIES_EXHIBITORS:
				newAct =ExhibitorListActivity.class;
				newIntent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_EXHIBITOR_GROUP_FAVORITES);
				break;
			case BMSECTION_EXHIBITOR_CATEGORY:
				newAct =ExhibitorListActivity.class;
				newIntent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_EXHIBITOR_GROUP_CATEGORY);
				break;
			case BMSECTION_FEATURED_EXHIBITORS:
				newAct = ExhibitorListActivity.class;
				newIntent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_EXHIBITOR_FEATURED);
			break;
			case BMSECTION_MY_MEETINGS:
				// Meetings start without a group extra, unlike the four list sections.
				newAct = MyMeetingActivity.class;
			break;
			default:
				return;
		}
		
		//log the exhibitors access
		Configuration.logAction("exhibitors", "0", baseModel.getBmText(), getDeviceInfo());
		newIntent.setClass(ExhibitorGroupActivity.this, newAct);
		startActivity(newIntent);
	}


	public class ExhibitorGroupLVAdapter extends MyBaseAdapter {
		
		
		/**
		 * Only the size of datas is used here; rows are read from the outer list in
		 * fillDataToView.
		 */
		public ExhibitorGroupLVAdapter(Context context,List<BaseModel> datas){
			super(context,datas.size(),"MyT");
			setUseCachedView(false);
		}
		
		@Override
		protected View buildView(int position){
			return inflater.inflate(R.layout.listview_item_withpic, null);
		}

	
		@Override
		protected void fillDataToView(View newView,int position){
			BaseModel baseModel = datas.get(position);
			TextView extHomeNameView=(TextView)newView.findViewById(R.id.homeNameTV);	
			extHomeNameView.setText(baseModel.getBmText());
			ImageView extHomePicView=(ImageView)newView.findViewById(R.id.listItemLeftIV);
			
			switch(baseModel.getBmSection())
			{
				case BMSECTION_ALL_COMPANIES:
					// A configured icon name takes precedence over the default exhibitors
					// drawable.
					String iconName = Configuration.findStringConfigByKey("newExhibitorsTabIcon");
					if (iconName!=null)
						extHomePicView.setImageResource( getResIdByName(iconName) );
						else
							extHomePicView.setImageResource(R.drawable.exhibitors_sponsors_supporters_partners);
						break;
				case BMSECTION_FAVORITIES_EXHIBITORS:	
					extHomePicView.setImageResource(R.drawable.my_favorites);
					break;
				case BMSECTION_MY_MEETINGS:
					extHomePicView.setImageResource(R.drawable.my_meetings);
					break;
					
				case BMSECTION_FEATURED_EXHIBITORS:
					extHomePicView.setImageResource(R.drawable.special_events);
					break;
				// Separator rows hide the regular content, show the type name and use a dark gray
				// background.
				case Constants.TYPE_SEPERATOR_BMSECTION:
					TextView separatorTV=(TextView)newView.findViewById(R.id.separatorTV);		
					separatorTV.setText(baseModel.getBmText());
					LinearLayout llLai = (LinearLayout)newView.findViewById(R.id.regularListItemWithPicLL);
					llLai.setVisibility(View.GONE);
					separatorTV.setVisibility(View.VISIBLE);
					newView.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
					break;

				default:
					// Category rows take their icon from the stored icon name, and the icon is
					// hidden when the lookup gives a negative id; the row background comes from
					// the category color.
					int resId=getResIdByName(baseModel.getBmString());
					if(resId>=0){
						extHomePicView.setImageResource(resId);
					}
					else{
						extHomePicView.setVisibility(View.GONE);
					}
					
					newView.setBackgroundColor(StringUtil.convertToAndroidColor(baseModel.getBmColor()));
					break;
			}
		}
		
		@Override
		protected void customView(View newView, int position){
			
		}
		
	}
}
