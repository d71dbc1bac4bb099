/*
 * Shows the signed-in user's chat conversations, loaded from Configuration, and opens
 * ChatMsgActivity for a tapped row. A guest (user id not above zero) gets a prompt that leads to
 * LoginActivity. A signed-in user with no chat groups gets an intro message whose OK closes the
 * screen. While the activity is resumed, a Timer wakes every 10 seconds on its own thread to
 * refresh connection requests and chat groups, then posts REFRESH_MSG to refreshHandler, which
 * reloads the conversations and swaps the list on the main thread. onResume starts the timer and
 * onPause cancels it. The adapter reads the list field directly, and one-to-one rows load their
 * photo through GetAttendeePhoto.
 */
package com.solnovik.confpal.c.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.ChatConversation;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InflateParams")
public class ChatListActivity extends BaseActivity
{
	public static final String LOG_PREFIX_CONFPAL = "ChatListActivity";

	/**
	 * The message code the timer task posts and refreshHandler matches; any other code is ignored.
	 */
	static private final int REFRESH_MSG = 0x2711;
	
	/**
	 * Replaced on every startReresh and set to null when cancelled.
	 */
	private Timer refreshTimer;

	private ListView listView = null;
	private ChatListAdapter adapter = null;
	/**
	 * Refreshes assign a new list instead of changing this one. The adapter reads the field on
	 * each call, so it sees the new list after notifyDataSetChanged.
	 */
	private List<ChatConversation> list = new ArrayList<ChatConversation>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.chat_list, -1);

		if (user.getId() > 0)
		{
			List<Group> groups = Configuration.loadChatGroups();
			// A null result and an empty result are both treated as having no chat groups.
			if (groups == null || groups.size() == 0)
			{
				final AlertDialog.Builder selectTip = new AlertDialog.Builder(this);
				selectTip.setTitle(null);
				String tip = Configuration.findStringConfigByKey("MyMessagesIntro");
				selectTip.setMessage(tip);
				selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// Finishing on OK closes the chat list, since there are no groups to show.
						finish();
					}
				});
				selectTip.show();
			}

			enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_settings, 0, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(ChatListActivity.this, SettingsActivity.class);
					startActivity(intent);
				}
			});
		}
		else
		{
			final AlertDialog.Builder selectTip = new AlertDialog.Builder(this);
			selectTip.setTitle(null);
			String tip = I18nUtil.getStr(this,R.string.txt_LoginToChat);
			selectTip.setMessage(tip);
			selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					Intent intent = new Intent();
					// finish is not called, so this screen stays below LoginActivity on the back
					// stack.
					intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectChatList");
					intent.setClass(ChatListActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			});
			selectTip.show();
		}

		titleView.setText(I18nUtil.getStr(this,R.string.txt_ActiveChatList));

		AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				onClickItem(position);
			}
		};
		listView = (ListView) this.findViewById(R.id.chatListView);
		listView.setOnItemClickListener(mLeftListOnItemClick);
		adapter = new ChatListAdapter(this);
		listView.setAdapter(adapter);

		// Created in onCreate on the main thread, so handleMessage runs there and may touch the
		// adapter. It is assigned before onResume starts the timer that posts to it.
		refreshHandler = new Handler()
		{
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                case REFRESH_MSG:
                {
                	// The conversations are copied into a fresh list and swapped in, so the
                	// adapter never sees a half-filled list.
                	List<ChatConversation> coming = new ArrayList<ChatConversation>();
                	coming.addAll(Configuration.loadChatConversations(user.getId()));
                	list = coming;
                	adapter.notifyDataSetChanged();
                }
                    break;
                }
            }
        };        
	}
    private Handler refreshHandler = null;

    private void startReresh()
    {
        // Cancelling any earlier timer keeps a second resume from leaving two timers running.
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        refreshTimer = new Timer("refreshTimer_" + this.getClass().getSimpleName());
        TimerTask task = new TimerTask()
        {
            public void run()
            {
            	// The user is checked on each tick. The refresh call runs on the timer's
            	// background thread, and only the handler message moves work to the main thread.
            	if (user.getId() > 0)
            	{
            		refreshConnRequestsAndChatGroups();

                    refreshHandler.sendEmptyMessage(REFRESH_MSG);	
            	}
                
            }
        };

        // The first run is 10000 ms after resume and then every 10000 ms; onResume loads the list
        // itself to cover that first gap.
        refreshTimer.schedule(task, 10000L, 10000L);
    }

    /**
     * Does nothing when no timer is running; sets the field to null so a later startReresh begins
     * fresh.
     */
    private void cancelReresh()
    {
        try
        {
            if (refreshTimer != null)
            {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
        catch (Exception ex)
        {
            Log.e(LOG_PREFIX_CONFPAL, "refreshTimer cancel ex:" + ex, ex);
        }
    }


	/**
	 * On resume.
	 */
	public void onResume()
	{
		checkStatusResource();
		
		// With an empty list the current list is filled in place; otherwise a freshly loaded list
		// replaces it. A signed-in user whose list is still empty takes the first branch on every
		// resume.
		if (list.size() == 0 && user.getId() > 0) // 第一次加载
		{
			list.addAll(Configuration.loadChatConversations(user.getId()));
			adapter.notifyDataSetChanged();
		}
		else if (user.getId() > 0)
		{
			List<ChatConversation> coming = new ArrayList<ChatConversation>();
        	coming.addAll(Configuration.loadChatConversations(user.getId()));
        	list = coming;
        	adapter.notifyDataSetChanged();
		}

        // The timer starts before super.onResume and is cancelled after super.onPause, so it runs
        // only while the screen is resumed.
        startReresh();
		super.onResume();
	}

    public void onPause()
    {
        super.onPause();
        cancelReresh();
    }

	private void onClickItem(int position)
	{
		// The position indexes the current list. If a refresh swapped in a new list, this is the
		// entry the adapter last drew at that row.
		ChatConversation data = list.get(position);
		
		Intent intent = new Intent();
		// The conversation id travels as the chat group id and its since value as the sync time.
		intent.putExtra("com.solnovik.confpal.c.activity.name", data.getName());
		intent.putExtra("com.solnovik.confpal.c.activity.msgboard_id", data.getMsgboardId());
		intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", data.getId());
		intent.putExtra("com.solnovik.confpal.c.activity.sync_time", data.getSince());
		intent.setClass(ChatListActivity.this, ChatMsgActivity.class);
		startActivity(intent);

	}

	/**
	 * photoName records which photo the row currently wants, and GetAttendeePhoto compares against
	 * it before drawing. userId and photoName feed the path lookup.
	 */
	static class ViewHolder
	{
		TextView info;
        TextView timeStamp;
        TextView  newMsgs;
		ImageView iv;
		String photoName;
		String photoFilePath;
		int userId;
	}

	/**
	 * Static, so the task holds the row's ViewHolder and not the activity. The holder arrives as
	 * objs[0].
	 */
	private static class GetAttendeePhoto extends AsyncTask<Object, Integer, String>
	{
		ViewHolder holder = null;
		String photoName;

		@Override
		protected String doInBackground(Object... objs)
		{
			holder = (ViewHolder) objs[0];
			// Takes a snapshot of the requested name. For example, a row asks for "a.jpg" and is
			// then reused for "b.jpg"; the "a.jpg" result no longer matches and is dropped.
			photoName = holder.photoName;
			try
			{
				// If the lookup throws, photoFilePath keeps whatever value the holder already had.
				holder.photoFilePath = DataLoader.sgetImagePathForUser(holder.photoName, holder.userId);
			}
			catch (Exception ex)
			{
				Log.e(LOG_PREFIX_CONFPAL, "GetAttendeePhoto exception: " + ex.getMessage());
			}
			return holder.photoFilePath;
		}

		@Override
		protected void onPostExecute(String filePath)
		{
			// a row reused for another conversation keeps that one's photo
			if (!photoName.equals(holder.photoName))
				return;
			// An empty or null path falls back to the unknown placeholder.
			if (!StringUtil.isEmpty(holder.photoFilePath))
			{
				BaseActivity.setImageBitmapFromSDCard(holder.iv, holder.photoFilePath, Constants.ATTENDEE_LIST_PHOTO_WIDTH, Constants.ATTENDEE_LIST_PHOTO_HEIGHT);
			}
			else
			{
				holder.iv.setImageResource(R.drawable.unknown);
			}
		}
	}

	private class ChatListAdapter extends BaseAdapter
	{
		private Context context = null;

		public ChatListAdapter(Context paramContext)
		{
			context = paramContext;
		}

		public int getCount()
		{
			return list.size();
		}

		public Object getItem(int position)
		{
			return list.get(position);
		}

		public long getItemId(int position)
		{
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup)
		{
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is offered; its holder is kept as
			// the view's tag for reuse.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_twoline_withpic, null);

				holder = new ViewHolder();
				convertView.setTag(holder);

				holder.info = (TextView) convertView.findViewById(R.id.homeNameTV);
				holder.iv = (ImageView) convertView.findViewById(R.id.listItemLeftIV);
                holder.timeStamp=(TextView) convertView.findViewById(R.id.chatTimeStampTV);
                holder.newMsgs=(TextView)convertView.findViewById(R.id.txt_NewMsgs);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.info.setText(list.get(position).getName());
			// The seconds value is widened to long before multiplying, so values such as
			// 1,700,000,000 seconds become milliseconds without int overflow.
			String date=TimeUtil.getFormattedDate((long)list.get(position).getLastMsgTimeSecs()*1000);
            holder.timeStamp.setText(date);

            // Zero hides the badge; any value from 1 to 9 and any value of 10 or more show it with
            // different padding.
            if(list.get(position).getNewMsgs()==0)
            {
            	holder.newMsgs.setVisibility(View.GONE);
            }
            // The leading spaces pad the badge: two for one digit and one for more.
            if(list.get(position).getNewMsgs()>0&&list.get(position).getNewMsgs()<10)
            {
            	holder.newMsgs.setVisibility(View.VISIBLE);
            	holder.newMsgs.setText("  " + list.get(position).getNewMsgs());
            }
            if(list.get(position).getNewMsgs()>=10)
            {
            	holder.newMsgs.setVisibility(View.VISIBLE);
            	holder.newMsgs.setText(" " + list.get(position).getNewMsgs());
            }
            
            // Any exception in the photo section is swallowed; name, time and badge were already
            // set above.
            try
			{
	            // type 3 is a one-to-one chat with a user
	            if (list.get(position).getType() == Constants.ONE2ONE_CHAT_GROUP)
	            {            	
					if (!StringUtil.isEmpty(list.get(position).getPhoto()))
					{
						holder.userId = list.get(position).getUserId();
						holder.photoName = list.get(position).getPhoto();
						new ChatListActivity.GetAttendeePhoto().execute(new Object[] { holder });
					}
					else
					{
						// Setting photoName to null makes an earlier task for this recycled row
						// discard its result, because its name no longer equals it.
						holder.photoFilePath = null;
						holder.photoName = null;
						holder.iv.setImageResource(R.drawable.unknown);
					}
	            }
	            else
	            {
	            	// Group chats use the chats icon; clearing photoName likewise cancels a
	            	// pending photo from the row's earlier one-to-one use.
	            	holder.photoName = null;
	            	holder.iv.setImageResource(R.drawable.chats);
	            }
			}
			catch (Exception ex)
			{

			}
			
			return convertView;
		}
	}

}
