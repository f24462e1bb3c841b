/*
 * Lets a list adapter choose a layout and a view type for each item position.
 */
package com.landaren.jike.base.port;

public interface MultiItemTypeSupport<T>
{
	int getLayoutId(int position, T t);
	int getViewTypeCount();
	int getItemViewType(int position, T msg);
}
