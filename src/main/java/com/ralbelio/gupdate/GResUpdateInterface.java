/*
 * Wraps the native "autopatch" library for resource patch updates behind static Java calls.
 * initUpdateEnv must run first: it calls the native Init, registers the listener (which starts
 * message polling in GResUpdateMessageHandler), and passes each non-empty setting to native code
 * before setting the init flag. Until that flag is set, checkForUpdates, startUpdate and
 * stopUpdate return -1 and getLocalVersion returns null. releaseUpdateEnv runs the native CleanUp
 * and clears the flag. Outcomes of update work reach the listener through the native message queue
 * that the protected Pop and Get methods read, not through return values.
 */
package com.ralbelio.gupdate;

import android.text.TextUtils;

public class GResUpdateInterface
{
	/**
	 * Runs when the class is first initialized, so the native methods below are bound before any
	 * call to them.
	 */
	static
	{
		System.loadLibrary("autopatch");
	}
	
	/**
	 * Set only at the end of initUpdateEnv and cleared by releaseUpdateEnv. It guards the public
	 * update calls and turns repeated init calls into no-ops.
	 */
	private static boolean sm_bIsInitEnv = false;
	private static GResUpdateListener sm_listener = null;
	
	/**
	 * 初始化资源更新库，在调用资源更新库之前必须初始化
	 * 
	 * @param sPatchFileRootDir 补丁根目录
	 * @param updateConfig 更新配置
	 * @param littlePkgFirstFileList 资源初始包文件列表
	 * @param version 本地版本号
	 * @param updateSubmitDataConfig 更新数据提交配置
	 * @param listener 接口回调
	 */
	public static void initUpdateEnv(String sPatchFileRootDir, String updateConfig, String littlePkgFirstFileList, String version, String updateSubmitDataConfig, GResUpdateListener listener)
	{
		// While already initialized, a second call does nothing, and its new listener and settings
		// are ignored. Call releaseUpdateEnv first to initialize again with other values.
		if(!sm_bIsInitEnv)
		{
			// Init comes before any setter, so the native environment exists when the settings are
			// applied.
			Init();
			setUpdateListener(listener);
			
			// A null or empty setting leaves its native setter uncalled. For example, passing ""
			// as version means InitLocalVersion never runs.
			if(sPatchFileRootDir != null && !TextUtils.isEmpty(sPatchFileRootDir))
				SetPatchFileRootDir(sPatchFileRootDir);
			if(updateConfig != null && !TextUtils.isEmpty(updateConfig))
				InitUpdateConfig(updateConfig);
			if(littlePkgFirstFileList != null && !TextUtils.isEmpty(littlePkgFirstFileList))
				InitFirstPackFileList(littlePkgFirstFileList);
			if(version != null && !TextUtils.isEmpty(version))
				InitLocalVersion(version);
			if(updateSubmitDataConfig != null && !TextUtils.isEmpty(updateSubmitDataConfig))
				InitUpdateSubmitDataConfig(updateSubmitDataConfig);
			
			// The flag is set only after every setter has run.
			sm_bIsInitEnv = true;
		}
	}
	
	/**
	 * 释放资源更新库资源
	 */
	public static void releaseUpdateEnv()
	{
		//释放环境
		CleanUp();
		
		//设置初始化标识
		sm_bIsInitEnv = false;
	}
	
	/**
	 * 设置资源更新接口回调，listener 不为 null 时内部会启动一个轮询线程，每 500ms 向外抛出内部更新的消息，
	 * 更新结束后该线程退出
	 * 
	 * @param listener 接口回调
	 */
	public static void setUpdateListener(GResUpdateListener listener)
	{
		// The handler starts its poll thread only for a non-null listener. Passing null leaves a
		// running poll thread going, but its events reach no callback.
		sm_listener = listener;
		GResUpdateMessageHandler.setListener(listener);
	}
	
	/**
	 * 获取本地版本号
	 * 
	 * @return 本地版本号，未初始化时返回 null
	 */
	public static String getLocalVersion()
	{
		if(!sm_bIsInitEnv)
			return null;
		
		return GetLocalVersion();
	}
	
	/**
	 * 停止更新
	 * 
	 * @return 未初始化返回 -1，否则返回 0
	 */
	public static int	stopUpdate()
	{
		if(!sm_bIsInitEnv)
			return -1;
		
		// A result of 0 means only that the request was passed to native code.
		StopUpdate();
		return 0;
	}
	
	/**
	 * 检查服务端更新，结果会以 onCheckForUpdatesCompleted 接口回调函数的形式抛出
	 * 
	 * @param serverUrl 补丁文件的服务地址
	 * @return 未初始化返回 -1，否则返回 0
	 */
	public static int checkForUpdates(String serverUrl)
	{
		if(!sm_bIsInitEnv)
			return -1;
		
		// The native int result is discarded here. The outcome arrives later as an
		// ON_CHECK_FOR_UPDATES_COMPLETED event.
		CheckForUpdates(serverUrl);
		return 0;
	}
	
	/**
	 * 启动更新，开始时会 onStart 接口回调，结束后会 onEnd 接口回调，出错时会 onError 接口回调
	 * 
	 * @param sTargetDir 本地补丁包更新路径
	 * @return 未初始化返回 -1，否则返回 0
	 */
	public static int startUpdate(String sTargetDir)
	{
		if(!sm_bIsInitEnv)
			return -1;
		
		// Progress, stage changes and completion are reported only through the message queue.
		StartUpdate(sTargetDir);
		return 0;
	}
	
	/**
	 * 合并小包拷贝文件列表到补丁
	 */
	public static void mergeLittlePackCopyFilesListToPatch(String askListFile, String patchFile, String siteFile)
	{
		// Unlike the other public calls, this one is not guarded by the init flag.
		MergeLittlePackCopyFilesListToPatch(askListFile, patchFile, siteFile);
	}
	
	/**
	 * These accessors work as a cursor used by GResUpdateMessageHandler. PopAllUpdateMsgsInQueue
	 * returns a count, each GetOnePopedUpdateMsg advances to the next message, and the Get methods
	 * then read that current message. So the reads must come after the advance and before the next
	 * one.
	 */
	protected static native int PopAllUpdateMsgsInQueue();
	protected static native void GetOnePopedUpdateMsg();
	protected static native int GetUpdateMsgType();
	protected static native int GetUpdateStage();
	protected static native int GetUpdateErrNo();
	protected static native String GetUpdateErrContents();
	public static native long GetUpdateCurProgress();
	public static native long GetUpdateTotal();
	public static native String GetUpdateServerVersion();
	protected static native String GetPatchDirFileDeletedPath();
	protected static native String GetPatchDirFileAddedPath();
	protected static native String GetPatchDirFileModifiedPath();
	
	/**
	 * Read together when an ON_CHECK_FOR_UPDATES_COMPLETED event is dispatched.
	 */
	protected static native int GetCheckForUpdatesRet();
	protected static native int GetCheckForUpdatesUpdateFilesCout();
	protected static native long GetCheckForUpdatesUpdateFilesSize();
	
	protected static native String GetLocalVersion();
	
	protected static native void Init();
	protected static native void CleanUp();
	
	protected static native void InitUpdateConfig(String updateConfig);
	protected static native int InitUpdateSubmitDataConfig(String updateSubmitDataConfig);
	protected static native void InitFirstPackFileList(String littlePkgFirstFileList);
	protected static native void InitLocalVersion(String localVersion);
	
	protected static native void SetIsNeedUpdateMsgQueue(int bIsNeedUpdateMsgQueue);
	protected static native void SetPatchFileRootDir(String sPatchFileRootDir);
	protected static native void StartUpdate(String sTargetDir);
	protected static native int StartUpdateUserDeliverFileList(String sUserDeliverDir, String sTargetDir, String sUserDeliverFileList);
	protected static native void StopUpdate();
	
	protected static native void MergeLittlePackCopyFilesListToPatch(String pcToFtpPatchFile,  String patchFile, String siteFile);
	
	protected static native int CheckForUpdates(String serverUrl);
}
