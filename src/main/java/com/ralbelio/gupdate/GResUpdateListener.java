package com.ralbelio.gupdate;

/**
 * All callbacks come from GResUpdateMessageHandler's Handler, on the Looper thread where that
 * class was first initialized.
 */
public interface GResUpdateListener
{
	/**
	 * Fields in an interface are implicitly public static final.
	 */
	final int STAGE_INIT = 0;
	final int META_UPDATE = 1;
	final int FILE_UPDATE = 2;
	final int UPDATE_FINISH = 3;
	
	public void onProgressChange(long currentProgress, long totalProgress);
	public void onError(int errNo, String errContents);
	public void onStageChange(int stage);
	public void onStart();
	public void onEnd();
	public void onAppNeedReboot();
	/**
	 * 通知应用程序服务端版本号
	 * 
	 * @param serverVersion 服务端版本
	 */
	public void onReceivedServerVersion(String serverVersion);
	/**
	 * CheckForUpdates 结束后回调函数
	 * 
	 * @param sRetCode 检查结果码
	 * @param sUpdateFilesCount 需要更新的文件数量
	 * @param sUpdateFilesSize 需要更新的文件大小
	 */
	public void onCheckForUpdatesCompleted(int sRetCode, int sUpdateFilesCount, long sUpdateFilesSize);
	/**
	 * 补丁目录内文件被删除
	 * 
	 * @param sFilePath 被删除的文件路径
	 */
	public void onPatchDirFileDeleted(String sFilePath);
	/**
	 * 补丁目录内文件被增加
	 * 
	 * @param sFilePath 被增加的文件路径
	 */
	public void onPatchDirFileAdded(String sFilePath);
	/**
	 * 补丁目录内文件被修改
	 * 
	 * @param sFilePath 被修改的文件路径
	 */
	public void onPatchDirFileModifiled(String sFilePath);
}
