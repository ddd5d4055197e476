/*
 * Lists the capture records kept on the device as one expandable group of two-line rows. onCreate
 * sets the title from the intent, then showScreen creates the adapter, clears the table layout,
 * shows a loading dialog and calls generateView. generateView loads the records from
 * Configuration, wraps them in a single GroupContainer, notifies the adapter and expands the group
 * when it has rows. For each row the adapter calls oneItemHolder. That method picks the subject
 * and detail text from the record's owner type and target type, looking up ids with Configuration.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.ui.DExpandableListView;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CapturedDataListActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "CapturedDataList";

	/**
	 * Backs the adapter directly. generateView appends a group on each call, and showScreen calls
	 * it once from onCreate.
	 */
	private List<GroupContainer> groupData = new ArrayList<GroupContainer>();
	
	private DExpandableListView mExpandableListView;
    private CapturedDataListAdapter mCapturedDataListAdapter;

	private String name = null;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        super.initialize(savedInstanceState, R.layout.captured_data_list, -1);
                
        name = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");

        if(actionBar != null) {
			actionBar.setTitle(name);
			actionBar.setDisplayHomeAsUpEnabled(true);
        }
		showScreen();
	}
	
	private void showScreen() {
		mCapturedDataListAdapter = new CapturedDataListAdapter();

		mExpandableListView = (DExpandableListView) findViewById(R.id.capturedDataList);
        
        mExpandableListView.setAdapter(mCapturedDataListAdapter);

        TableLayout tl = (TableLayout)findViewById(R.id.capturedDataListTL);
		tl.removeAllViews();

		// The row holds only an empty LinearLayout with margins. It is added to the table only
		// when paramForMy differs from YES_FOR_MY.
		TableRow row = new TableRow(this);
		
		row.setGravity(Gravity.CENTER);

		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(1, 10, 1, 15);
		
		LinearLayout lLayout = new LinearLayout(this);
		lLayout.setLayoutParams(params);
		lLayout.setGravity(Gravity.CENTER);

		loadingDialog = getNewLoadingDialog();
		loadingDialog.show();
		row.addView(lLayout);
		
		if(paramForMy != Constants.YES_FOR_MY) {
			tl.addView(row);
		}
		
		generateView();
	}
	
	private void generateView() {
		// The list is already in hand when this returns, so the adapter can be filled right away.
		List<CapturedData> list = Configuration.loadCapturedData();

        loadingDialog.dismiss();

		TextView tipTV = (TextView)findViewById(R.id.tipTV);

				// There is only one group. Its header is never set here, so the header row shows
				// no text.
				GroupContainer g = new CapturedDataListActivity.GroupContainer();
				
				g.objectList = list;
				g.setTextColor(Color.BLACK);
				groupData.add(g);

				mExpandableListView.resetIsFirst();
				mExpandableListView.resetGroupIndex();
				mCapturedDataListAdapter.notifyDataSetChanged();

				// The group is expanded only when there is at least one record. A null or empty
				// list leaves it collapsed.
				if(list != null && list.size() > 0) {
					expandListViewAllNodes();
				}

		loadingDialog.dismiss();
	}
	
	private void expandListViewAllNodes() {
		// Expands every group whose list holds rows; groups with a null or empty list stay
		// collapsed.
		int size = groupData.size();
		for(int i = 0; i< size; i++) {
			if(groupData.get(i).objectList != null && groupData.get(i).objectList.size() >0) {
				mExpandableListView.expandGroup(i);
			}
		}
	}
    
    /**
     * Caches a row's two text views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
    	TextView subjectTV;
    	TextView detailTV;
    }

    
    /**
     * Reuses convertView when one is given; otherwise it inflates my_session_line and attaches a
     * holder. The outer branch checks the owner type (self, session, exhibitor, other) and the
     * inner one the target type. For example, a self record aimed at session 42 with data
     * {"function":"checkin"} shows the self-check-in label and the session name. If session 42 is
     * gone, it shows the scanned-session label and "Session not in conference any more: 42".
     */
    private View oneItemHolder(int nodeIdx, int itemIdx, View convertView, CapturedData cd, int textColor) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
 		ViewHolder holder;
 		if(convertView == null) {
	        convertView = inflater.inflate(R.layout.my_session_line, null);
	 		holder = new ViewHolder();
	
	 		holder.subjectTV = (TextView)convertView.findViewById(R.id.mySessionTitleTV);
			holder.detailTV = (TextView)convertView.findViewById(R.id.mySessionInfoTV);
	 		convertView.setTag(holder);
 		} else {
 			holder = (ViewHolder) convertView.getTag();
 		}
 		
 		if(cd.getOType() == Constants.CAPTURE_TYPE_SELF) {
 			if(cd.getTType() == Constants.CAPTURE_TYPE_SESSION) {
	            // The data must parse as JSON. If not, the row shows the parsing-error label and
	            // the raw data and returns early.
	            JSONObject jsonObj = JSONUtil.getJSONObject(cd.getData());
	            if(jsonObj == null) {
	    	  		holder.subjectTV.setText(R.string.txt_parsingError);
	    			holder.detailTV.setText(cd.getData());
	            	
	            	return convertView;
	            }

	 			// getString throws when the key is absent; the catch leaves functionStr null,
	 			// which counts as a plain scan below.
	 			String functionStr = null;
	            try {
		            functionStr = jsonObj.getString("function");
	            } catch(Exception ex) {
	            }
	 			
	 			Session session = Configuration.findSessionById(cd.getTId());
		 		if(session != null) {
		    		holder.detailTV.setText(session.getName());
		    	} else {
		    		holder.detailTV.setText(String.format("Session not in conference any more: %d", cd.getTId()));
		    	}

				// The check-in label needs all three: a function, the value "checkin" in any
				// letter case, and a session that still exists.
				if(functionStr == null || !functionStr.equalsIgnoreCase("checkin") || session == null) {
			  		holder.subjectTV.setText(R.string.txt_scannedSession);
				} else {
			  		holder.subjectTV.setText(R.string.txt_selfScanCheckin);
				}
 			} else if(cd.getTType() == Constants.CAPTURE_TYPE_USER) {
 				// User targets are matched by user id, not by attendee id.
 				Attendee attendee = Configuration.findAttendeeByUserId(cd.getTId());
 				if(attendee != null) {
 					String name = String.format("%s %s", attendee.getFirstName(), attendee.getLastName());

			  		holder.subjectTV.setText(R.string.txt_scannedAttendee);
	    			holder.detailTV.setText(name);
 				} else {
 					holder.subjectTV.setText(String.format("Scanned attendee not in conference any more: %d", cd.getTId()));
    				// Cleared on purpose, since a recycled row may still hold another record's
    				// detail.
    				holder.detailTV.setText("");
 				}
 			} else if(cd.getTType() == Constants.CAPTURE_TYPE_EXHIBITOR) {
	            JSONObject jsonObj = JSONUtil.getJSONObject(cd.getData());
	            if(jsonObj == null) {
	    	  		holder.subjectTV.setText(R.string.txt_parsingError);
	    			holder.detailTV.setText(cd.getData());
	            	
	            	return convertView;
	            }

	 			String functionStr = null;
	            try {
		            functionStr = jsonObj.getString("function");
	            } catch(Exception ex) {
	            }
	 			
	 			Exhibitor exhibitor = Configuration.findExhibitorById(cd.getTId());
		 		if(exhibitor != null) {
		    		holder.detailTV.setText(exhibitor.getName());
		    	} else {
		    		holder.detailTV.setText(String.format("Scanned exhibitor not in conference any more: %d", cd.getTId()));
		    	}

				if(functionStr == null || !functionStr.equalsIgnoreCase("checkin") || exhibitor == null) {
			  		holder.subjectTV.setText(R.string.txt_scannedExhibitor);
				} else {
			  		holder.subjectTV.setText(R.string.txt_exhibitorCheckin);
				}
 			} else if(cd.getTType() == Constants.CAPTURE_TYPE_CONFERENCE) {
	            JSONObject jsonObj = JSONUtil.getJSONObject(cd.getData());
	            if(jsonObj == null) {
	    	  		holder.subjectTV.setText(R.string.txt_parsingError);
	    			holder.detailTV.setText(cd.getData());
	            	
	            	return convertView;
	            }

	 			String functionStr = null;
	            try {
		            functionStr = jsonObj.getString("function");
	            } catch(Exception ex) {
	            }
	 			
	 			// A missing or unknown function falls back to the generic conference QR label;
	 			// "checkin" and "rsvp" get their own labels.
	 			if(functionStr == null) {
			  		holder.subjectTV.setText(R.string.txt_conferenceQRCode);
	 			} else if(functionStr.equalsIgnoreCase("checkin")) {
			  		holder.subjectTV.setText(R.string.txt_conferenceCheckin);
	 			} else if(functionStr.equalsIgnoreCase("rsvp")) {
			  		holder.subjectTV.setText(R.string.txt_conferenceRSVP);
	 			} else {
	 				//unknown function
			  		holder.subjectTV.setText(R.string.txt_conferenceQRCode);
	 			}

	    		// The detail is always the current conference's name, not a lookup by the record's
	    		// id.
	    		holder.detailTV.setText(conference.getName());
 			} else if(cd.getTType() == Constants.CAPTURE_TYPE_QRCODE) {
			  	holder.subjectTV.setText(R.string.txt_scannedQRCode);
    			holder.detailTV.setText(cd.getData());
 			} else {
			  	holder.subjectTV.setText(R.string.txt_scanned);
    			holder.detailTV.setText(cd.getData());
 			}
 		} else if(cd.getOType() == Constants.CAPTURE_TYPE_SESSION) {
 			String oBelongs = null;
 			String info = null;
 			
 			// The owner is found by OId, while the attendee below is found by TId.
 			Session session = Configuration.findSessionById(cd.getOId());
 			if(session != null) {
 				oBelongs = String.format("For Session: %s", session.getName());
 			} else {
 				oBelongs = String.format("Session not in conference any more: %d", cd.getOId());
 			}

 			if(cd.getTType() == Constants.CAPTURE_TYPE_USER) {
 				Attendee attendee = Configuration.findAttendeeByUserId(cd.getTId());
 				if(attendee != null) {
 					info = String.format("Checked in Attendee: %s %s", attendee.getFirstName(), attendee.getLastName());
			  		holder.subjectTV.setText(info);
    				holder.detailTV.setText(oBelongs);
 				} else {
 					info = String.format("Checked in attendee not in conference any more: %d", cd.getTId());
			  		holder.subjectTV.setText(info);
    				holder.detailTV.setText(oBelongs);
 				}
 			} else if(cd.getTType() == Constants.CAPTURE_TYPE_QRCODE) {
 				info = String.format("Checked in QR: %s", cd.getData());
		  		holder.subjectTV.setText(info);
				holder.detailTV.setText(oBelongs);
 			} else {
 				info = String.format("Scanned QR: %s", cd.getData());
		  		holder.subjectTV.setText(info);
				holder.detailTV.setText(oBelongs);
 			}
 		} else if(cd.getOType() == Constants.CAPTURE_TYPE_EXHIBITOR) {
 			String oBelongs = null;
 			String info = null;

 			Exhibitor exhibitor = Configuration.findExhibitorById(cd.getOId());
 			if(exhibitor != null) {
 				oBelongs = String.format("For Exhibitor: %s", exhibitor.getName());
 			} else {
 				oBelongs = String.format("Exhibitor not in conference any more: %d", cd.getOId());
 			}

 			if(cd.getTType() == Constants.CAPTURE_TYPE_USER) {
 				Attendee attendee = Configuration.findAttendeeByUserId(cd.getTId());
 				if(attendee != null) {
 					info = String.format("Checked in Attendee: %s %s", attendee.getFirstName(), attendee.getLastName());
			  		holder.subjectTV.setText(info);
    				holder.detailTV.setText(oBelongs);
 				} else {
 					info = String.format("Checked in user not in conference any more: %d", cd.getTId());
			  		holder.subjectTV.setText(info);
    				holder.detailTV.setText(oBelongs);
 				}
 			} else if(cd.getTType() == Constants.CAPTURE_TYPE_QRCODE) {
 				info = String.format("Checked in QR: %s", cd.getData());
		  		holder.subjectTV.setText(info);
				holder.detailTV.setText(oBelongs);
 			} else {
 				info = String.format("Scanned QR: %s", cd.getData());
		  		holder.subjectTV.setText(info);
				holder.detailTV.setText(oBelongs);
 			}
 		} else {
		    //Unclassified
		    holder.subjectTV.setText(R.string.txt_scanned);
    		holder.detailTV.setText(cd.getData());
 		}

        return convertView;
    }

    /**
     * Holds one group: a header, its records, and the text color passed to oneItemHolder.
     */
    private static class GroupContainer {
        private String groupHeader;
        private List<CapturedData> objectList = new ArrayList<CapturedData>();
        private int textColor;
        public List<CapturedData> getObjectList() {
            return objectList;
        }
        public int getTextColor() {
        	return textColor;
        }
        public void setGroupHeader(String groupHeader) {
        	this.groupHeader = groupHeader;
        }
        public void setTextColor(int textColor) {
        	this.textColor = textColor;
        }
    }

    /**
     * Reads groupData directly, so callers must call notifyDataSetChanged after changing it. Ids
     * are positions, which hasStableIds declares stable.
     */
    private class CapturedDataListAdapter extends BaseExpandableListAdapter implements SectionIndexer {
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            View sectionHeader = convertView;
            
        	// A header view is built once with a tagged TextView; recycled headers find that
        	// TextView again by the same tag.
        	if(sectionHeader == null) {
        		LinearLayout tv = new LinearLayout(CapturedDataListActivity.this);

        		sectionHeader = tv;

        		TextView indexTV = new TextView(CapturedDataListActivity.this);
	            indexTV.setTag("index_al");
	            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
	            params.setMargins(0, 0, 0, 0);
	            indexTV.setLayoutParams(params);
	            indexTV.setTextColor(Color.BLACK);
	            indexTV.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
	            

	    		tv.addView(indexTV);
        	}
        	
            // group title is the section name in this case
	    	TextView itemTV = (TextView)sectionHeader.findViewWithTag("index_al");
		    // Null here when setGroupHeader was never called, as with the group generateView
		    // builds.
		    itemTV.setText(groupData.get(groupPosition).groupHeader);
		    
            return sectionHeader;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition).getObjectList();
        }
        @Override
        public int getGroupCount() {
            return groupData.size();
        }
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
        	// Indexes straight into the group's list, which generateView sets from
        	// loadCapturedData.
        	CapturedData obj = groupData.get(groupPosition).getObjectList().get(childPosition);
        	if (convertView == null) {
        		convertView = oneItemHolder(groupPosition, childPosition, convertView, obj, groupData.get(groupPosition).getTextColor());
        	} else {
        		convertView = oneItemHolder(groupPosition, childPosition, convertView, obj, groupData.get(groupPosition).getTextColor());
	        }
			
            return convertView;
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupData.get(groupPosition).getObjectList().get(childPosition);
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            return groupData.get(groupPosition).getObjectList().size();
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        /**
         * The SectionIndexer methods are stubs: every section maps to position 0 and there is no
         * section array.
         */
        @Override
        public int getPositionForSection(int section) {
            return 0;
        }
        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
        @Override
        public Object[] getSections() {
            return null;
        }
    }


    /**
     * Returning true marks a group click as handled, so a list using this listener does not expand
     * or collapse the group on tap.
     */
    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
    	public boolean onGroupClick(ExpandableListView parent, View clickedView, int groupIndex, long id) {
    		return true;
    	}
    };
}
