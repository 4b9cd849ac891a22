/*
 * Keeps a doctor's to-do tasks in memory, syncs them with a REST server and sorts them into
 * pending, overdue and today's lists for subscribed observers. init stores the user id and asks
 * the server for tasks changed since the newest timestamp in the local database. addTask,
 * completeTask and deleteTask send POST, PUT and DELETE requests and record the request kind in
 * the inherited action field. onResponse branches on that field and on the shared currentTask, so
 * a second request sent before the first response arrives overwrites both. Each classified task
 * replaces any earlier entry with the same id before observers are told of the change.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorTaskList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject{
	/**
	 * Despite its name, classifyTask adds every non-deleted task here, completed or not, so it
	 * also serves as the full task list.
	 */
	private ArrayList<DoctorTask> completedTasks = new ArrayList<DoctorTask>();
	private ArrayList<DoctorTask> pendingTasks = new ArrayList<DoctorTask>();
	private ArrayList<DoctorTask> overdueTasks = new ArrayList<DoctorTask>();
	private ArrayList<DoctorTask> todaysTasks = new ArrayList<DoctorTask>();
	/**
	 * Maps task id to the stored instance so removeFromLists can drop the exact object held in the
	 * four lists when a task with the same id is classified again.
	 */
	private LinkedHashMap<Long, DoctorTask> tasksById = new LinkedHashMap<Long, DoctorTask>();
	private Context context;
	private DoctorTaskListState state;
	private long userId;
	private SharedPreferenceManager preferenceManager;
	private String lastSyncTime;
	private String tasksActionName = "tasks";
	private String deleteActionName = "deleteToDoTask";
	private DatabaseHandler dbHandler;
	private String completionActionName = "setToDoTaskCompletionStatus";
	private String timestampQuery;
	private String logTag = "DoctorTaskList";
	private String defaultAccess = "DefaultAccess";

	/**
	 * Task of the request in progress: set by addTask, completeTask, deleteTask and by
	 * classifyTask for deleted tasks, and read by onResponse and deleteTaskLocally.
	 */
	private DoctorTask currentTask;
	
	private ArrayList<XtrListObserver> observers = new ArrayList<XtrListObserver>();
	private String statusKey =  "status";
	
	public enum DoctorTaskListState {
		IDLE,
		DATA_LOADING;
	}

	/**
	 * The context must be a CoreSystemContext, because its database handler is taken through a
	 * cast that throws ClassCastException for any other type.
	 */
	public DoctorTaskList(Context c)  {
		this.context = c;
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(context);
		dbHandler = ((CoreSystemContext)c).getDbHandler();
	}
	
	@Override
	protected String getAPIAction() {
		return this.tasksActionName;
	}
	
	public DoctorTaskListState getState() {
		return state;
	}
	
	public void setState(DoctorTaskListState taskListState) {
		this.state = taskListState;
	}
	
	public void init(long userId) {
		this.userId = userId;
		fetchFromRestServer(userId);
	}
	
	public void fetchFromRestServer(long userId) {
		// Newest stored DoctorTask timestamp for this user; only tasks changed after it are
		// requested.
		lastSyncTime = dbHandler.getMaxTimeStampFromUserId(userId, "DoctorTask");
		if(lastSyncTime == null) {
			// With nothing stored, the current moment moved back to the year 1970 serves as the
			// lower bound.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, 1970);
			lastSyncTime = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(c.getTime(), "dd MMM, yyyy hh:mm:ss a");
		}
		
		try {
			// Encoding is needed because the formatted time contains spaces and a comma. UTF-8 is
			// supported on every Java platform, so the catch does not run in practice.
			timestampQuery = "lastTimestamp=" + URLEncoder.encode(lastSyncTime, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The response reaches onResponse, which treats it as a task download only when the
		// inherited action field is GET; this method does not set that field.
		GET(this.context, "user", null, null, this.timestampQuery, null);
	}
	
	private void loadTasksFromJson(String jsonResp) {
		DoctorTask doctorTaskObj;
		ArrayList<DoctorTask> list = new ArrayList<DoctorTask>();
		// A null or blank response changes nothing and notifies no observer.
		if(jsonResp != null && jsonResp.trim().length() > 0) {
			ArrayList<XtrSQLWrapper> objList = new DoctorTask().parseJSONResponse(jsonResp);
			for (XtrSQLWrapper parsedObj : objList) {
				doctorTaskObj = (DoctorTask)DoctorTask.class.cast(parsedObj);	
				// Each parsed task is turned back into JSON and wrapped as a one-element JSON
				// array string, the form parseJSONForAdd takes, the same as onResponse builds for
				// added and updated tasks.
				String json = ""+XtrJsonBuilder.buildJSON(doctorTaskObj);
				ArrayList<String> tasksList = new ArrayList<String>();
				tasksList.add("[" + json+ "]");
				
				String[] taskArr = new String[1];
				taskArr = tasksList.toArray(taskArr);
				doctorTaskObj.parseJSONForAdd(taskArr);
				list.add(doctorTaskObj);
			}
			addAll(list);
		}
		
	}
	
	public ArrayList<DoctorTask> getCompletedTaskList() {
		return this.completedTasks;
	}
	
	public ArrayList<DoctorTask> getPendingTaskList() {
		// Sorts the shared list in place on every call and returns the field itself rather than a
		// copy, so callers see later changes made by classifyTask.
		sortByDueDate(pendingTasks);
		return this.pendingTasks;
	}
	
	public ArrayList<DoctorTask> getOverdueTaskList() {
		sortByDueDate(overdueTasks);
		return this.overdueTasks;
	}
	
	public ArrayList<DoctorTask> getTodaysTaskList() {
		return this.todaysTasks;
	}
	
	public void addTask(DoctorTask doctorTask, XtrObjectNotifyListener objectNotify) {
		// The request kind and the task are kept in fields because onResponse needs them to
		// classify the created task.
		action = Action.ADD;
		this.objectNotifyListener = objectNotify;
		currentTask = doctorTask;
		JSONArray jsonArray = new JSONArray(doctorTask.getAssignedToUserIds());
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("taskName", doctorTask.getTaskName());
			jsonObject.put("assignedToUserIds", jsonArray);
			jsonObject.put("taskDesc", doctorTask.getTaskDesc());
			jsonObject.put("dueDate", doctorTask.getDueDate());
			jsonObject.put("remindMe", doctorTask.isRemindMe());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// If a put fails, the catch only prints it, and the body is still posted with the fields
		// added so far.
		POST(context, jsonObject, "user", null, null, null, this);
	}
	
	public void addAll(ArrayList<DoctorTask> tasks) {
		// Null or empty input neither classifies nor notifies; otherwise observers get only the
		// incoming batch, not the full lists, tagged GET.
		if(tasks != null && tasks.size() > 0) {
			for (DoctorTask doctorTask : tasks) {
				classifyTask(doctorTask);
			}
			notifyChangeInList(tasks, Action.GET);
		}
		
	}

	private void classifyTask(DoctorTask doctorTask) {
		boolean isToday = false;
		if(doctorTask != null) {
			// A task flagged deleted is removed from the database and the lists instead of being
			// classified, and it replaces currentTask while doing so.
			if(!doctorTask.isDeleted) {
				// Removing first keeps one entry per task id when the server sends a newer copy of
				// a known task.
				removeFromLists(doctorTask);
				completedTasks.add(doctorTask);
				tasksById.put(doctorTask.getTaskId(), doctorTask);

				// An open task goes to exactly one of pending and overdue, and a completed one to
				// neither; a task without a due date is never overdue, so an open one is pending.
				if(!isOverdue(doctorTask) && !doctorTask.isCompleted) {
					pendingTasks.add(doctorTask);
				}

				if(isOverdue(doctorTask) && !doctorTask.isCompleted) {
					overdueTasks.add(doctorTask);
				}
				// Both dates are reduced to day precision by formatting to day-month-year text and
				// parsing back, so a due time of 4:30 PM today and the current moment compare
				// equal; completion is ignored, so a completed task due today still lands in
				// today's list.
				Calendar calendar = Calendar.getInstance();
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),0,0,0);
				// Compare dates without timestamp
				if(doctorTask.getDueDate() != null && doctorTask.getDueDate().trim().length() > 0) {
					
					String date2 = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(calendar.getTime(),"dd MMM, yyyy");
					String date1 = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(doctorTask.getDueDate(),"dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");  
					Calendar cal1 = Calendar.getInstance(); 
					Calendar cal2 = Calendar.getInstance(); 
					Date d1 = XtrDateFormatHandler.getFormatterInstance().getDateObjectFromString(date1, "dd MMM, yyyy"); 
					Date d2 = XtrDateFormatHandler.getFormatterInstance().getDateObjectFromString(date2, "dd MMM, yyyy"); 
					// An unparsable due date leaves d1 null, and the task is not counted as
					// today's.
					if (d1 != null)
						cal1.setTime(d1); 
					cal2.setTime(d2); 
					if (d1 != null && cal1.equals(cal2)) { 
						System.out.println("Date1 is equal Date2"); 
						isToday = true;
					} 
				}
				if(isToday) {
					todaysTasks.add(doctorTask);
				}
			} else {
				currentTask = doctorTask;
				deleteTaskLocally();
			}
		}
		
	}
	
	private void removeFromLists(DoctorTask doctorTask) {
		// Unknown ids are a no-op; removal uses the stored instance, so it works even when the
		// given task is a different object with the same id.
		if(tasksById.containsKey(doctorTask.getTaskId())) {
			DoctorTask task = tasksById.get(doctorTask.getTaskId());
			completedTasks.remove(task);
			pendingTasks.remove(task);
			overdueTasks.remove(task);
			todaysTasks.remove(task);
			tasksById.remove(task.getTaskId());
		}
		
	}

	private void sortByDueDate(ArrayList<DoctorTask> list){
		// Compares b's date against a's, so the order is latest due date first: tasks due on day 3
		// and day 1 come out day 3, then day 1.
		Collections.sort(list, new Comparator<DoctorTask>() {
			@Override
			public final int compare(DoctorTask a, DoctorTask b) {
				SimpleDateFormat sdf = XtrDateFormatHandler.getFormatterInstance().getDateFormatter("dd MMM, yyyy hh:mm:ss a");
				Date date1 = parseDueDate(sdf, a.getDueDate());
				Date date2 = parseDueDate(sdf, b.getDueDate());
				int isBefore = 0;
				if(date1 != null && date2 != null) {
					isBefore = date2.compareTo(date1);
				} else if(date1 != null) {
					isBefore = -1;
				} else if(date2 != null) {
					isBefore = 1;
				}
				// A null or unparsable due date sorts after every dated task.
				return isBefore;
			}
		});

	}

	/**
	 * Returns null for a null or unparsable string, which lets the comparator push such tasks to
	 * the end.
	 */
	private static Date parseDueDate(SimpleDateFormat sdf, String dueDate) {
		if(dueDate == null) {
			return null;
		}
		try {
			return sdf.parse(dueDate);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A task is overdue only when its due date parses and lies strictly before the current moment;
	 * a due time equal to now, a blank date or an unparsable one all give false.
	 */
	private static boolean isOverdue(DoctorTask doctorTask) {
			SimpleDateFormat sdf = XtrDateFormatHandler.getFormatterInstance().getDateFormatter("dd MMM, yyyy hh:mm:ss a");
			SimpleDateFormat nowFormat = XtrDateFormatHandler.getFormatterInstance().getDateFormatter("dd MMM, yyyy hh:mm:ss a");
			Date now = new Date();
			boolean isOverdue;
			if(doctorTask.getDueDate() != null && doctorTask.getDueDate().trim().length() > 0) {
				Date date1 = null;
				try {
					date1 = sdf.parse(doctorTask.getDueDate());
					sdf.parse(nowFormat.format(now));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				isOverdue = date1 != null && now.getTime() - date1.getTime() > 0;
			} else {
				isOverdue = false;
			}
			return isOverdue;

	}

	public void deleteTask(DoctorTask tasks, long doctorProfileId)  {
		action = Action.DELETE;
		this.currentTask = tasks;
		// currentTask is read by onResponse, which drops the task from the database and lists only
		// after the server answers.
		DELETE(this.context, tasks,  "user", null, null, null, null);
	}
	
	public void completeTask(DoctorTask doctorTask, XtrObjectNotifyListener objectNotifyListener) {
		// Only the id and completion flag are sent, in a fresh task object, so the PUT under the
		// status key carries no other fields and the passed task is left unchanged here.
		this.currentTask = new DoctorTask();
		action = Action.UPDATE;
		this.objectNotifyListener = objectNotifyListener;
		currentTask.setTaskId(doctorTask.getTaskId());
		currentTask.setIsCompleted(doctorTask.getIsCompleted());
		PUT(context, currentTask,  "user", null, statusKey, null);
	}

	@Override
	public void onError(VolleyError error) {
		// Failures of a task download are silent; other failures show a toast with the helper's
		// message.
		if(context != null && action != Action.GET)
			DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error, context));
		
	}

	@Override
	public void onResponse(String jsonResp, String requestUrl) {
		PrxLogger.i(logTag,"Delete Task Response =" + completedTasks.size());
		if(action == Action.GET) {
			loadTasksFromJson(jsonResp);
		} else if(action == Action.DELETE) {
			// Deletion is applied locally only after the server confirms, and observers then
			// receive the full task list tagged DELETE.
			deleteTaskLocally();
			notifyChangeInList(this.completedTasks, this.action);
		} else if(action == Action.UPDATE || action == Action.ADD) {
			if(action == Action.UPDATE) {
				// An update response is treated as completion whatever flag was sent, and the
				// task's local JSON is appended to the response text before parsing.
				currentTask.setIsCompleted(true);		
				jsonResp += XtrJsonBuilder.buildJSON(currentTask);
			}
			ArrayList<String> tasksList = new ArrayList<String>();
			tasksList.add("[" + jsonResp+ "]");
			
			String[] taskArr = new String[1];
			taskArr = tasksList.toArray(taskArr);
			//Add or Update
			currentTask.parseJSONForAdd(taskArr);
			// Classifying the returned task files it into the lists, replacing any earlier copy
			// with the same id.
			classifyTask(currentTask);
			notifyChangeInList(this.completedTasks, this.action);
			objectNotifyListener.notifyObjectOnSucess(Action.UPDATE);
		}
		
	}

	private void deleteTaskLocally() {
		// Deletes the database rows matching the task id, then the in-memory entries.
		String whereClause = "taskId=" + currentTask.getTaskId();
		currentTask.deleteByRow(whereClause);
		removeFromLists(currentTask);
		
	}

	@Override
	public void subscribe(XtrListObserver observer) {
		// The list allows duplicates, so an observer subscribed twice is notified twice, and
		// unsubscribe removes one occurrence.
		observers.add(observer);		
	}

	@Override
	public void unsubscribe(XtrListObserver observer) {
		observers.remove(observer);	
	}

	@Override
	public void notifyChangeInList(ArrayList<?> list, Action action) {
		for (XtrListObserver observer: observers) {
			// Observers are called in subscription order, always with 0 as the third argument.
			observer.updateOnChangeInList(list, action, 0);
		}	
	}


}
