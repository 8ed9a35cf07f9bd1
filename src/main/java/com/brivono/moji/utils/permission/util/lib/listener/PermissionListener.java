package com.brivono.moji.utils.permission.util.lib.listener;

/**
 * AbstractPermissionListener implements every method empty, so subclasses can override only the
 * callbacks they need.
 */
public interface PermissionListener {
	/**
	 * 请求权限前调用
	 */
	void onStart();

	/**
	 * 用户授权时调用
	 * @param permissions 用户授权的权限
	 */
	void onGranted(String... permissions);

	/**
	 * 权限被拒绝时调用
	 * @param permissions 被拒绝的权限
	 */
	void onDenied(String... permissions);

	/**
	 * 权限被拒绝，并且勾选不再询问时调用
	 *
	 * @param permission 被拒绝的权限
	 */
	void onNeverAskAgain(String... permission);
}
