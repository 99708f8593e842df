/*
 * Turns queued native update events into GResUpdateListener callbacks. Once a non-null listener is
 * set, a background thread wakes every 500 ms and posts a message to a Handler. The Handler drains
 * the native queue and dispatches each event by type on its own thread. Polling continues until an
 * ON_END or ON_APP_NEED_REBOOT event sets the completed flag; the thread then clears the running
 * flag so a later listener can start a new one. The static flags and the listener are shared
 * between the poll thread, the Handler's thread and callers of setListener.
 */
package com.ralbelio.gupdate;

import android.os.Handler;
import android.os.Message;

public class GResUpdateMessageHandler
{
	/**
	 * The only message code handleMessage acts on; any other code is ignored.
	 */
	private static final int LOOP_UPDATE_MESSAGE = 1000;
	/**
	 * Set on the Handler's thread by end or reboot events, reset by startupMessageLoop, and read
	 * by the poll thread to decide when to stop.
	 */
	private static boolean sm_bIsUpdateCompleted   = false;		//是否更新完成
	private static boolean sm_bIsMessageLoopRunning = false;	//轮询更新信息查询线程是否启动
	private static GResUpdateListener sm_listener = null;		//回调接口
	
	/**
	 * Event type codes as returned by GetUpdateMsgType, so they must match the native numbering.
	 */
	private static final int ON_STAGE_CHANGE = 0;
	private static final int ON_PROGRESS_CHANGE = 1;
	private static final int ON_ERROR = 2;
	private static final int ON_START = 3;
	private static final int ON_END = 4;
	private static final int ON_APP_NEED_REBOOT = 5;
	private static final int ON_RECEIVED_SERVER_VERSION = 6;
	
	//静态文件更新
	private static final int ON_PATCH_DOWNLOAD_PROGRESS = 7;
	private static final int ON_PATCH_DOWNLOAD_SUCCESS = 8;
	private static final int ON_PATCH_DOWNLOAD_FAILED = 9;
	private static final int ON_PATCH_MERGE_FILE = 10;
	private static final int ON_PATCH_DIR_FILE_DELETED = 11;
	private static final int ON_PATCH_DIR_FILE_ADDED = 12;
	private static final int ON_PATCH_DIR_FILE_MODIFIED = 13;
	private static final int ON_CHECK_FOR_UPDATES_COMPLETED = 14;
	
	//apk更新
	private static final int ON_RECEIVE_APK_SERVER_VERSION = 15;
	private static final int ON_APK_UPDATE_DOWNLOAD_PROCESS = 16;
	private static final int ON_APK_UPDATE_DOWNLOAD_SUCCEED = 17;
	private static final int ON_APK_UPDATE_DOWNLOAD_FAILED = 18;
	
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that initializes
	 * this class, and callbacks run on that thread. That thread therefore needs a Looper, for
	 * example the main thread calling setUpdateListener.
	 */
	private static final Handler sm_updateMessagehandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what == LOOP_UPDATE_MESSAGE)
				loopUpdateMessage();
		}
	};
	
	/**
	 * Drains every event queued since the last tick, in order. For example, a stage change plus
	 * two progress events gives a count of 3 and three callbacks.
	 */
	private static void loopUpdateMessage()
	{
		int msgCounts = GResUpdateInterface.PopAllUpdateMsgsInQueue();

		for(int i = 0; i < msgCounts; i++)
		{
			// Must precede every Get read below, since those read the message just popped.
			GResUpdateInterface.GetOnePopedUpdateMsg();

			int msgType = GResUpdateInterface.GetUpdateMsgType();
			switch(msgType)
			{
			case ON_STAGE_CHANGE:
			{
				int stage = GResUpdateInterface.GetUpdateStage();
				// Each case copies sm_listener to a local, so a setListener(null) between the
				// check and the call cannot cause a NullPointerException.
				GResUpdateListener listener = sm_listener;
				if(listener != null)
					listener.onStageChange(stage);
			}
			break;
			case ON_PROGRESS_CHANGE:
			{
				long currentProgress = GResUpdateInterface.GetUpdateCurProgress();
				long totalProgress = GResUpdateInterface.GetUpdateTotal();
				GResUpdateListener listener = sm_listener;
				if(listener != null)
					listener.onProgressChange(currentProgress, totalProgress);
			}
			break;
			case ON_ERROR:
			{
				int error = GResUpdateInterface.GetUpdateErrNo();
				String msg = GResUpdateInterface.GetUpdateErrContents();
				GResUpdateListener listener = sm_listener;
				if(listener != null)
					listener.onError(error, msg);
			}
			break;
			case ON_START:
			{
				GResUpdateListener listener = sm_listener;
				if(listener != null)
					listener.onStart();
			}
			break;
			case ON_END:
			{
				//一旦更新结束，自动退出轮询消息的本线程
				sm_bIsUpdateCompleted = true;
				// The flag is set before onEnd runs, so the poll thread stops even if the callback
				// throws.
				GResUpdateListener listener = sm_listener;
				if(listener != null)
					listener.onEnd();
			}
			break;
			case ON_APP_NEED_REBOOT:
			{
				//一旦更新结束，自动退出轮询消息的本线程
				sm_bIsUpdateCompleted = true;
				GResUpdateListener listener = sm_listener;
				if(listener != null)
					listener.onAppNeedReboot();
			}
			break;
			case ON_RECEIVED_SERVER_VERSION:
			{
				String version = GResUpdateInterface.GetUpdateServerVersion();
				GResUpdateListener listener = sm_listener;
				if(listener != null)
					listener.onReceivedServerVersion(version);
			}
			break;
			case ON_PATCH_DIR_FILE_DELETED:
			{
				String filePath = GResUpdateInterface.GetPatchDirFileDeletedPath();
				GResUpdateListener listener = sm_listener;
				if(listener != null)
					listener.onPatchDirFileDeleted(filePath);
			}
			break;
			case ON_PATCH_DIR_FILE_ADDED:
			{
				String filePath = GResUpdateInterface.GetPatchDirFileAddedPath();
				GResUpdateListener listener = sm_listener;
				if(listener != null)
					listener.onPatchDirFileAdded(filePath);
			}
			break;
			case ON_PATCH_DIR_FILE_MODIFIED:
			{
				String filePath = GResUpdateInterface.GetPatchDirFileModifiedPath();
				GResUpdateListener listener = sm_listener;
				if(listener != null)
					listener.onPatchDirFileModifiled(filePath);
			}
			break;
			case ON_CHECK_FOR_UPDATES_COMPLETED:
			{
				int iRetCode = GResUpdateInterface.GetCheckForUpdatesRet();
				int iFilesCount = GResUpdateInterface.GetCheckForUpdatesUpdateFilesCout();
				long lFilesSize = GResUpdateInterface.GetCheckForUpdatesUpdateFilesSize();
				GResUpdateListener listener = sm_listener;
				if(listener != null)
					listener.onCheckForUpdatesCompleted(iRetCode, iFilesCount, lFilesSize);
			}
			break;
			// Codes with no case, including 7 to 10 and 15 to 18, are popped and dropped.
			default:
				break;
			}
		}
	}
	
	protected static void setListener(GResUpdateListener listener)
	{
		// The new listener takes effect at once, so the next drain delivers to it.
		sm_listener = listener;
		if (listener != null)
			startupMessageLoop();
	}
	
	/**
	 * 启动轮询更新信息查询线程
	 */
	private static void startupMessageLoop()
	{
		// A new listener polls again after an earlier update ended.
		sm_bIsUpdateCompleted = false;
		// Prevents a second poll thread. The caller sets the flag before start, and the poll thread
		// clears it on exit.
		if(sm_bIsMessageLoopRunning)
			return;
		
		// Each pass sleeps 500 ms and then posts one tick, so an event waits up to about half a
		// second before delivery. A swallowed interrupt just continues the loop.
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				while(!sm_bIsUpdateCompleted)
				{
					try
					{
						Thread.sleep(500);
						// Posting instead of draining here keeps native reads and callbacks on the
						// Handler's thread.
						sm_updateMessagehandler.sendEmptyMessage(LOOP_UPDATE_MESSAGE);
					}
					catch(Exception e) { }
				}
				// Cleared on exit, so the next non-null setListener starts a fresh thread.
				sm_bIsMessageLoopRunning = false;
			}
		};
		// Set before start, so a setListener call that follows right away sees the loop as already
		// running.
		sm_bIsMessageLoopRunning = true;
		new Thread(runnable).start();
	}
}
