package com.brivono.moji.utils.permission.util.lib.listener;

/**
 * 抽象权限回调，空方法
 */
public abstract class AbstractPermissionListener implements PermissionListener {
	/**
	 * 请求权限前调用
	 */
	@Override
	public void onStart() { }

	/**
	 * 用户授权时调用
	 * @param permissions 用户授权的权限
	 */
	@Override
	public void onGranted(String... permissions) { }

	/**
	 * 权限被拒绝时调用
	 * @param permissions 被拒绝的权限
	 */
	@Override
	public void onDenied(String... permissions) { }

	/**
	 * 权限被拒绝，并且勾选不再询问时调用
	 *
	 * @param permission 被拒绝的权限
	 */
	@Override
	public void onNeverAskAgain(String... permission) { }

}
