/*
 * Single-method callback that is handed a BinderInterface instance.
 */
package com.evbedor.category.media.voice;

public interface IOnServiceConnectComplete
{
	public void onServiceConnectComplete(BinderInterface binder);
}
