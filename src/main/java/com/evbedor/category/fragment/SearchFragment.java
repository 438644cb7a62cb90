/*
 * Empty BaseFragment subclass that adds no fields or behavior of its own.
 */
package com.evbedor.category.fragment;

public class SearchFragment extends BaseFragment {

}
