package com.evtenor.playtuber.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evtenor.playtuber.R;

public class FragmentNavigator {
	private static String TAG = "FragmentTransactionHelper";
	
	private FragmentActivity activity;
	private FragmentManager fragmentManager;
	private int containerId;
	
	public FragmentNavigator(FragmentActivity activity, int containerId){
		this.activity = activity;
		this.containerId = containerId;
		this.fragmentManager = activity.getSupportFragmentManager();
	}
	
	public void addFragment(Fragment fragment, boolean addToBackStack){
		if (activity.getSupportFragmentManager() != null) {
			FragmentTransaction trans = fragmentManager.beginTransaction();
			trans.setCustomAnimations(R.anim.slide_in_from_right, R.anim.stack_push, R.anim.stack_pop, R.anim.slide_out_to_right);
			if(addToBackStack){
				trans.add(containerId, fragment).addToBackStack(null).commit();
			}else{
				trans.add(containerId, fragment).commit();
			}
		}	
	}
	
	public void replaceFragment(Fragment fragment, boolean addToBackStack){
		if (activity.getSupportFragmentManager() != null) {
			if(addToBackStack){
				fragmentManager.beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
			}else{
				fragmentManager.beginTransaction().replace(containerId, fragment).commit();
			}
		}
			
	}
	
	public void popBackStack(){
		if (activity.getSupportFragmentManager() != null && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
	}
	
}
