/*
 * Shows the questions asked in one session, lets the user post a new one, and refreshes the list
 * every 15 seconds while the screen is in front. onCreate reads the session from the intent and
 * wires the list, its adapter and the send button. onResume fills the list from Configuration when
 * it is empty and starts a Timer, which onPause cancels. The timer thread calls
 * DataLoader.sLoadQuestions and then posts REFRESH_MSG to refreshHandler, which reloads from
 * Configuration on the main thread and swaps the shared list field. Tapping a row toggles its
 * marker, and restoreQuestionData carries the markers over whenever a refresh or SendQuestion
 * replaces the list.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Question;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QuestionBoardActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "QuestionBoardActivity";

	/**
	 * The what-code of the refresh message; the handler acts on no other value.
	 */
	private static final int REFRESH_MSG = 10000;
	/**
	 * This board's own handler, so its timer refreshes this board.
	 */
	private Handler refreshHandler = null;
	/**
	 * Created in startReresh and set to null in cancelReresh, so at most one timer runs at a time.
	 */
	private Timer refreshTimer;

	private ListView listView = null;
	private QuestionBoardLVAdapter adapter = null;

	/**
	 * Backing data for the adapter. Refresh and send replace it as a whole, so the adapter always
	 * reads this field rather than a reference captured earlier.
	 */
	private List<Question> list = new ArrayList<Question>();

	private Session session;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.question_board_list, -1);

		// The session must arrive under this extra key, because the title and every load below use
		// its name or id.
		session = (Session) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.program");
		titleView.setText(String.format(I18nUtil.getStr(QuestionBoardActivity.this, R.string.txt_QuestionBoard), session.getName()));

		AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The marker state lives on the Question object, so it survives redraws, but a
				// replaced list keeps it only if restoreQuestionData copies it across.
				Question curQuestion = list.get(position);
				if (curQuestion.getSelectedVisibility() == View.VISIBLE) {
					curQuestion.setSelectedVisibility(View.INVISIBLE);
				} else {
					curQuestion.setSelectedVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		};

		listView = (ListView) findViewById(R.id.quesitonBoardListView);
		listView.setOnItemClickListener(mLeftListOnItemClick);

		adapter = new QuestionBoardLVAdapter(this);
		listView.setAdapter(adapter);

		final EditText questionBodyET = (EditText) findViewById(R.id.questionBody);

		Button sendButton = (Button) findViewById(R.id.sendQuestionBtn);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String questionBody = StringUtil.getTextStringTrim(questionBodyET);
				if (StringUtil.isNotEmpty(questionBody)) {
					// The order must match the casts in SendQuestion.doInBackground: conference
					// id, user id, session id, body, then the field to clear on success.
					Object[] params = { conference.getId(), user.getId(), session.getId(), questionBody, questionBodyET };
					new SendQuestion().execute(params);
				} else {
					Toast.makeText(QuestionBoardActivity.this, I18nUtil.getStr(QuestionBoardActivity.this, R.string.txt_PleaseInputQuestion), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// A Handler built without a Looper argument binds to the thread running onCreate, so
		// handleMessage and the list swap run on the main thread.
		refreshHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_MSG: {
					List<Question> latestList = Configuration.loadQuestionsForSession(session.getId(), user.getId());
					// The list is replaced only when the number of questions changes; with 5 shown
					// and 5 loaded, the screen stays as it is.
					if (latestList.size() != list.size()) {
						// Markers are copied before the swap so toggled rows stay marked.
						restoreQuestionData(latestList);

						list = latestList;
						adapter.notifyDataSetChanged();
					}
					break;
				}
				}
			}
		};
	}@Override
	public void onResume() {
		checkStatusResource();

		// The list is filled here only on the first resume or while it is still empty; later
		// resumes keep the current list and its markers and leave updates to the timer.
		if (list.size() == 0) {
			list.addAll(Configuration.loadQuestionsForSession(session.getId(), user.getId()));
			adapter.notifyDataSetChanged();
		}

		startReresh();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelReresh();
	}

	/**
	 * Maps each shown question by id, then gives every question in latestList with a matching id
	 * that question's marker visibility; new questions keep their own default. If ids repeat in
	 * the shown list, the last one wins.
	 */
	private void restoreQuestionData(List<Question> latestList) {
		Map<Integer, Question> questionMap = new HashMap<Integer, Question>(list.size());
		for(Question q : list){
			questionMap.put(q.getId(), q);
		}
		for(Question q : latestList){
			Question qInMap = questionMap.get(q.getId());
			if(qInMap != null)
				q.setSelectedVisibility(qInMap.getSelectedVisibility());
		}
	}

	private void startReresh() {

		// Cancelling any earlier timer first keeps repeated resumes from stacking several refresh
		// loops.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		refreshTimer = new Timer("refreshTimer_" + getClass().getSimpleName());

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					// The message is sent once the load is done, so the handler reads the new
					// questions.
					DataLoader.sLoadQuestions(conference.getId(), session.getId());
					refreshHandler.sendEmptyMessage(REFRESH_MSG);
				} catch (Exception e) {
				}
			}
		};
		// The first run comes after 1 second, then one every 15 seconds, each measured from the
		// end of the previous run.
		refreshTimer.schedule(task, 1000, 15 * 1000);
	}

	private void cancelReresh() {
		try {
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "refreshTimer cancel ex:" + e, e);
		}
	}

	/**
	 * Reads the outer list field on every call, so swapping that field and calling
	 * notifyDataSetChanged is enough to redraw.
	 */
	private class QuestionBoardLVAdapter extends BaseAdapter {
		private Context context;

		public QuestionBoardLVAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder = null;

			// A new row is inflated and its three TextViews cached in a ViewHolder tag; recycled
			// rows reuse the cached views.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_twolines, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.title = (TextView) convertView.findViewById(R.id.twolinesTV1);
				holder.info = (TextView) convertView.findViewById(R.id.twolinesTV2);
				holder.selected = (TextView) convertView.findViewById(R.id.twolinesTVSelected);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Question curQuestion = list.get(position);
			// Rows are numbered from 1, so position 0 shows as "1. ".
			holder.title.setText((position + 1) + ". " + curQuestion.getBody());
			String createTime = curQuestion.getCreateTime();
			// Only the first 19 characters of the creation time are kept; a shorter or null value
			// is passed to the format as it is.
			if (createTime != null && createTime.length() > 19) {
				createTime = createTime.substring(0, 19);
			}
			holder.info.setText(String.format(I18nUtil.getStr(QuestionBoardActivity.this, R.string.txt_From)+" %s - %s", curQuestion.getAuthorName(), createTime));
			holder.selected.setVisibility(curQuestion.getSelectedVisibility());
			return convertView;
		}
	}

	static class ViewHolder {
		TextView title;
		TextView info;
		TextView selected;
	}

	/**
	 * Posts a question on a worker thread and reloads the session's questions. It returns 1 on
	 * success and 0 on failure, and the reloaded list is put into place only in onPostExecute.
	 */
	private class SendQuestion extends AsyncTask<Object, Integer, Integer> {

		List<Question> latestList;
		EditText questionBodyET;

		@Override
		protected Integer doInBackground(Object... objs) {
			int confId = (Integer) objs[0];
			int userId = (Integer) objs[1];
			int sessionId = (Integer) objs[2];
			String questionBody = (String) objs[3];
			questionBodyET = (EditText) objs[4];

			boolean result = DataLoader.sSendQuestion(confId, userId, sessionId, questionBody);
			Integer integer;
			if (result) {
				// The reload and the marker copy run here off the main thread; the list field
				// itself is assigned only in onPostExecute.
				latestList = Configuration.loadQuestionsForSession(session.getId(), user.getId());
				restoreQuestionData(latestList);

				integer = new Integer(1);
			} else {
				integer = new Integer(0);
			}
			return integer;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			// On success the input is cleared and the reloaded list shown; on failure the input is
			// left as typed.
			if (result > 0) {
				questionBodyET.setText("");
				Toast.makeText(QuestionBoardActivity.this, I18nUtil.getStr(QuestionBoardActivity.this, R.string.txt_QuestionSubmitted), Toast.LENGTH_SHORT)
						.show();

				list = latestList;
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(QuestionBoardActivity.this, I18nUtil.getStr(QuestionBoardActivity.this, R.string.txt_SendQuestionFailed), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
