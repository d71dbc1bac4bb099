/*
 * Shows one chat group's messages and sends new ones. showGroup reads the group from the intent or
 * the store, draws the cached messages and starts a LoadMsgsTask. The task fetches or sends in the
 * background, updates group and syncTime from the store, and redraws. Rows are rebuilt by a fresh
 * ChatMsgAdapter on every redraw, and each row starts its own tasks for the sender photo and the
 * message image.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.Msg;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.ws.ImageWS;
import com.solnovik.confpal.c.util.HttpUtil;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one chat group, oldest first with the newest at the bottom: the user's own on
 * the right, the others' with name and photo on the left. New messages are fetched on opening
 * and when a push brings the screen back (onNewIntent); a message is sent with the reply, or
 * with a picked image, which goes up first and travels by its stored name as the subject.
 */
public class ChatMsgActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "ChatMsgActivity";

	private Group group = null;
	private String syncTime = null;
	private ListView listView = null;
	private EditText bodyET = null;
	private List<Msg> msgs = new ArrayList<Msg>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (!super.initialize(savedInstanceState, R.layout.chat_detail, -1)) {
			return;
		}
		listView = (ListView) findViewById(R.id.chatMsgListView);
		bodyET = (EditText) findViewById(R.id.chatMessageBody);
		findViewById(R.id.sendChatMessageBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendClick();
			}
		});
		findViewById(R.id.addChatImage).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
				startActivityForResult(Intent.createChooser(intent, I18nUtil.getStr(ChatMsgActivity.this, R.string.txt_SendImageToChat)),
						Constants.RQ_CHAT_MSG_IMAGE);
			}
		});
		showGroup(thisIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick that has a content Uri is handled here; every other result goes
		// to the base class.
		if (requestCode == Constants.RQ_CHAT_MSG_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			loadingDialog = getNewLoadingDialog();
			loadingDialog.show();
			// The text currently in the reply field goes along as the body, together with the
			// picked file's path.
			new LoadMsgsTask(StringUtil.getTextStringTrim(bodyET), Utilities.getFilePathFromUri(this, data.getData())).execute();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// a chat push reorders this screen to the front with the group's extras
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Both the activity's intent and the inherited thisIntent are replaced, so later reads see
		// the pushed group's extras.
		setIntent(intent);
		thisIntent = intent;
		// listView is null only when onCreate stopped early, and then there are no views to fill.
		if (listView != null) {
			showGroup(intent);
		}
	}

	private void showGroup(Intent intent) {
		int groupId = intent.getIntExtra("com.solnovik.confpal.c.activity.chat_group_id", 0);
		String name = intent.getStringExtra("com.solnovik.confpal.c.activity.name");
		syncTime = intent.getStringExtra("com.solnovik.confpal.c.activity.sync_time");
		// the stored group has the type and enrollment policy the auto-join needs
		group = Configuration.loadChatGroup(groupId);
		// With no stored group, a bare one is built from the extras with only the id, the name and
		// the message board id.
		if (group == null) {
			group = new Group();
			group.setId(groupId);
			group.setName(name);
			group.setMsgboardId(intent.getIntExtra("com.solnovik.confpal.c.activity.msgboard_id", 0));
		}
		// The name passed in the extras wins over the stored group's name.
		titleView.setText(StringUtil.isNotEmpty(name) ? name : group.getName());
		showMsgs();
		// Cached messages show at once, and this fetch then brings in anything newer.
		new LoadMsgsTask(null, null).execute();
	}

	private void showMsgs() {
		msgs = Configuration.loadMsgs(group.getMsgboardId());
		// A new adapter is built each time because MyBaseAdapter's row count is fixed at
		// construction.
		listView.setAdapter(new ChatMsgAdapter(this, msgs.size()));
		// Selecting the last index scrolls the newest message into view.
		listView.setSelection(msgs.size() - 1);
	}

	private void sendClick() {
		String body = StringUtil.getTextStringTrim(bodyET);
		// An empty or blank reply is refused before any dialog or task starts.
		if (StringUtil.isEmpty(body)) {
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_PleaseEnterMessage), Toast.LENGTH_LONG).show();
			return;
		}
		loadingDialog = getNewLoadingDialog();
		loadingDialog.show();
		new LoadMsgsTask(body, null).execute();
	}

	/**
	 * Fetches the messages since syncTime, or sends body (with the image at imagePath, uploaded
	 * first) and gets them back with it. DataLoader joins an open group when the server refuses a
	 * non-member; the request is then repeated.
	 */
	private class LoadMsgsTask extends AsyncTask<Object, Integer, Integer> {
		/**
		 * image receives the file name the server returns after the upload and is passed to
		 * sAddChatMsg.
		 */
		private String body, imagePath, image;

		LoadMsgsTask(String body, String imagePath) {
			this.body = body;
			this.imagePath = imagePath;
		}

		/**
		 * A null body selects a plain fetch; any body, even one sent with an image, selects a
		 * send.
		 */
		private int request() {
			return body == null ? DataLoader.sGetChatMsgs(group, user.getId(), syncTime)
					: DataLoader.sAddChatMsg(group, user.getId(), syncTime, body, image);
		}

		@Override
		protected Integer doInBackground(Object... v) {
			try {
				if (imagePath != null) {
					ImageWS imageWS = new ImageWS(HttpUtil.httpPostFile(Constants.URL_PREFIX_IMAGE + conference.getId()
							+ "&action=upload&" + Constants.IMAGE_TYPE_CHATIMAGE, imagePath));
					// A failed upload returns 0 before anything is sent, so the caller shows the
					// send-failed toast.
					if (imageWS.getResult() != 1) {
						return 0;
					}
					image = imageWS.getImageFile();
				}
				// Membership is checked before and after the first request. For example, a
				// non-member whose first call adds a member record gets the request repeated once,
				// and that second result counts.
				boolean member = Configuration.findUserGroupMember(user.getId(), group.getId()) != null;
				int count = request();
				if (!member && Configuration.findUserGroupMember(user.getId(), group.getId()) != null) {
					count = request();
				}
				return count;
			} catch (Exception e) {
				// Any exception counts as 0 messages.
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer count) {
			// Once the screen is finishing, no views are updated.
			if (isFinishing()) {
				return;
			}
			// syncTime follows the stored group's since value, so the next fetch starts from
			// there.
			Group stored = Configuration.loadChatGroup(group.getId());
			if (stored != null) {
				group = stored;
				syncTime = stored.getSince();
			}
			// Only sends opened a loading dialog, so only they dismiss one and report success or
			// failure.
			if (body != null) {
				loadingDialog.dismiss();
				if (count > 0) {
					// The reply is cleared only on success, so failed text stays for another try.
					bodyET.setText("");
				} else {
					Toast.makeText(ChatMsgActivity.this, I18nUtil.getStr(ChatMsgActivity.this, R.string.txt_SendMessageFailed),
							Toast.LENGTH_LONG).show();
				}
			}
			// The list is redrawn from the store after both fetches and sends.
			showMsgs();
		}
	}

	private class ChatMsgAdapter extends MyBaseAdapter {
		ChatMsgAdapter(Context ctx, int count) {
			super(ctx, count, "chat");
			// With caching off, every getView inflates a fresh row, because MyBaseAdapter ignores
			// convertView.
			super.setUseCachedView(false);
		}

		@Override
		protected View buildView(int position) {
			return inflater.inflate(R.layout.listview_item_chat, null);
		}

		@Override
		protected void fillDataToView(View v, int position) {
			Msg msg = msgs.get(position);
			// Rows are split by sender id: your own messages fill the right-hand views and
			// everyone else's fill the left-hand ones.
			boolean mine = msg.getUserId() == user.getId();
			v.findViewById(R.id.listItemChatRight).setVisibility(mine ? View.VISIBLE : View.GONE);
			v.findViewById(R.id.listItemChatLeft).setVisibility(mine ? View.GONE : View.VISIBLE);
			((TextView) v.findViewById(mine ? R.id.listItemChatTVR : R.id.listItemChatTVL)).setText(msg.getBody());

			User sender = mine ? user : Configuration.findUserById(msg.getUserId());
			// The cast to long comes before the multiplication. For example, 3,000,000 seconds
			// times 1000 is beyond the int range and would wrap around without it.
			String time = TimeUtil.getFormattedDate((long) msg.getCreateTimeSecs() * 1000);
			// The sender's name is prefixed only for other people's messages and only when the
			// sender is found locally.
			if (!mine && sender != null) {
				time = getUserFullName(sender) + ", " + time;
			}
			((TextView) v.findViewById(mine ? R.id.chatTimeStampTVR : R.id.chatTimeStampTVL)).setText(time);
			ImageView iv = (ImageView) v.findViewById(mine ? R.id.listItemChatIVR : R.id.listItemChatIVL);
			// The photo task starts only when the sender has a photo; otherwise the layout's own
			// image stays.
			if (sender != null && StringUtil.isNotEmpty(sender.getPhoto())) {
				new SetUserPhotoBitmap().execute(sender, iv);
			}
			ImageView pic = (ImageView) v.findViewById(mine ? R.id.listItemChatPicIVR : R.id.listItemChatPicIVL);
			// A non-empty subject holds the image name, which shows the picture view and starts
			// loading it.
			pic.setVisibility(StringUtil.isEmpty(msg.getSubject()) ? View.GONE : View.VISIBLE);
			if (StringUtil.isNotEmpty(msg.getSubject())) {
				new ChatImageTask(pic).execute(msg.getSubject());
			}
		}
	}

	// a message's image, fetched once into the image folder and shown at the chat image size
	private class ChatImageTask extends AsyncTask<String, Integer, String> {
		private ImageView iv;

		ChatImageTask(ImageView iv) {
			this.iv = iv;
		}

		@Override
		protected String doInBackground(String... name) {
			try {
				// Any exception becomes a null path, which is passed to setImageBitmapFromSDCard
				// unchanged.
				return DataLoader.sgetImagePathForType(name[0], Constants.IMAGE_TYPE_CHATIMAGE, null);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String path) {
			// The bitmap is loaded at the chat image width and height taken from the dimension
			// resources.
			setImageBitmapFromSDCard(iv, path, getResources().getDimensionPixelSize(R.dimen.chat_image_width),
					getResources().getDimensionPixelSize(R.dimen.chat_image_height));
		}
	}
}
