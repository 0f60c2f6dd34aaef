/*
 * Singleton that keeps a back stack of BaseFragment pages shown in one container. addToHistory
 * shows or adds the next fragment, hides the current one and appends it to a list that rejects
 * duplicates; removeTop pops the last entry and shows the one below it. addToHistory and removeTop
 * lock this object and run their FragmentTransaction commits inside that lock. Each page change
 * passes a comma-separated action code to ISARUserLog.
 */
package com.albeno.ar.util;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.albeno.ar.frag.BaseFragment;
import com.albeno.sdk.util.ISARUserLog;
import com.albeno.yixun.R;

import java.util.Iterator;
import java.util.LinkedList;

public class HistoryController {
	/**
	 * LinkedList whose add refuses an element already present by equals, so each fragment appears
	 * at most once in the history.
	 */
	@SuppressWarnings("serial")
	class SetList<T> extends LinkedList<T> {

        private static final long serialVersionUID = 1434324234L;

        @Override
        public boolean add(T object) {
            if(size() == 0){
                return super.add(object);
            }
            Iterator<T> it =iterator();
            while(it.hasNext()){
                // A linear scan, so add costs O(n) in the history length.
                if(it.next().equals(object)){
                    return false;
                }
            }
            return super.add(object);
        }
    	
    }
	
	private static HistoryController instance = null;
	
	private BaseFragment currentFragment = null;
	
	/**
	 * Ordered oldest to newest; the last element is the top that removeTop pops.
	 */
	private SetList<BaseFragment> fragmentHistory = new SetList<BaseFragment>();
	
	/**
	 * Created lazily under the class lock, so concurrent first calls get the same instance.
	 */
	public static final HistoryController getInstance() {
		synchronized (HistoryController.class) {
			if(instance == null) {
				instance = new HistoryController();
			}
		}
		
		return instance;
	}
	
	/**
	 * Every time addToHistory() is called, we compare the tag name of the new
	 * fragment and the current fragment, and do nothing if they are the same.
	 * A fragment that is already added to the FragmentManager is shown,
	 * otherwise it is added under its tag name.
	 */
	public String addToHistory(FragmentManager fm, BaseFragment nextFragment) {
		synchronized(this) {
			FragmentTransaction transaction = fm.beginTransaction();
			// Returns early before anything is committed when the tag names match, so reopening
			// the current page changes neither the screen nor the history.
			if(currentFragment != null && nextFragment.getFragmentTagName().equals(currentFragment.getFragmentTagName())) {
				return (currentFragment.getFragmentTagName());
			}
			// A fragment already attached is only made visible again; otherwise it is added to
			// R.id.fl_home_tip_page under its tag name.
			if(nextFragment.isAdded()){
				transaction.show(nextFragment);
			}else{
				transaction.add(R.id.fl_home_tip_page, nextFragment, nextFragment.getFragmentTagName());
			}
			
			if (currentFragment != null) {
				EyegicLog.d("fragment_name", "add history leave = " + currentFragment.getFragmentTagName());
				
					transaction.hide(currentFragment);
					logFragmentAction(currentFragment.getFragmentTagName(), false);
			}
			// commitAllowingStateLoss lets the change commit even after the activity state is
			// saved, and executePendingTransactions applies it at once.
			transaction.commitAllowingStateLoss();
			fm.executePendingTransactions();
			
            String fragmentName = nextFragment.getFragmentTagName();
            // For the AR and personal pages an existing entry is removed first so the re-add moves
            // it to the top; with history [tip, ar, discover], adding ar gives [tip, discover,
            // ar].
            if ("tag_arfragment".equals(fragmentName) && fragmentHistory.contains(nextFragment)) {

                fragmentHistory.remove(nextFragment);

            }
            if ("tag_personalfragment".equals(fragmentName) && fragmentHistory.contains(nextFragment)) {

                fragmentHistory.remove(nextFragment);

            }
			// For other tags a fragment already in the list is rejected by SetList.add, so it
			// keeps its old position while still becoming currentFragment.
			fragmentHistory.add(nextFragment);
			currentFragment = nextFragment;
			EyegicLog.d("fragment_name", "add history name = " + currentFragment.getFragmentTagName());
	         logFragmentAction(currentFragment.getFragmentTagName(), true);
		}
		
		return (currentFragment.getFragmentTagName());
	}
	
	public void removeTop(FragmentManager fm) {
		synchronized (this) {
			FragmentTransaction transaction = fm.beginTransaction();
			
			// With two or more entries the top is popped and the new last entry becomes current;
			// for [tip, discover, ar], ar is only hidden and discover is shown.
			if (fragmentHistory.size() > 1) {
				BaseFragment top = fragmentHistory.removeLast();
				
				// The current page is the new last entry; a leave action is logged only for
				// fragments removed in the else branch, not for hidden ones.
				currentFragment = fragmentHistory.getLast();
				String curFragmentName = top.getFragmentTagName();
				EyegicLog.d("fragment_name", "removeTop name = " + curFragmentName);
				// the tip and AR fragments are only hidden, never removed
				if ("tag_tipfragment".equals(curFragmentName) || "tag_arfragment".equals(curFragmentName)) {
	                transaction.hide(top);
				} 
				else {
					transaction.remove(top);
					logFragmentAction(top.getFragmentTagName(), false);
				}
				
				transaction.show(currentFragment);
				EyegicLog.d("fragment_name", "after remove name = " + currentFragment.getFragmentTagName());
				 logFragmentAction(currentFragment.getFragmentTagName(), true);
				
				transaction.commitAllowingStateLoss();
				
			} else if (fragmentHistory.size() == 1) {
				// With a single entry the last page is hidden, the list becomes empty, and
				// getCurFragmentTagName then reports the tip tag.
				BaseFragment top = fragmentHistory.removeLast();
				EyegicLog.d("fragment_name", "removeLast name = " + top.getFragmentTagName());
				
					transaction.hide(top);
					 logFragmentAction(top.getFragmentTagName(), false);
				
				transaction.commitAllowingStateLoss();
				currentFragment = null;
			} else {
				// Already empty: nothing is committed and only currentFragment is cleared.
				currentFragment = null;
			}
			
			if (currentFragment != null) {
				currentFragment.getFragmentTagName();
			}
		}
	}

    /**
     * Returns the tag name of the current fragment, or the tip fragment's
     * tag name when there is none.
     */
    public String getCurFragmentTagName() {
        String result;
        if (currentFragment == null) {
            result = "tag_tipfragment";
        } else {
            result = currentFragment.getFragmentTagName();
        }
        return result;
    }

    /**
     * Locks this object, the same lock used by addToHistory and removeTop.
     */
    public synchronized int getHistoryCount() {
        return fragmentHistory.size();
    }
   
   // records entering ("0") or leaving ("1") a fragment in the user action log
   private void logFragmentAction(String fragmentTagName, boolean enter) {
       String moduleId = "";
       // The code starts as "10,0,", takes a module part chosen by tag name, then ends in the
       // enter or leave flag; entering tag_arfragment gives "10,0,15,0".
       String operateId = "10,0,";

    	   
   	if(fragmentTagName.equals("tag_tipfragment")) {
    	  moduleId = "0,";
    	  operateId += moduleId;
       }else if (fragmentTagName.equals("tag_arfragment")){
      	 moduleId = "15,";
      	 operateId += moduleId;
       }
      else if (fragmentTagName.equals("tag_discoverfragment")){
        	 moduleId = "1,";
        	 operateId += moduleId;
      }
         else if (fragmentTagName.equals("tag_historyfragment")){
        	 moduleId = "3,";
        	 operateId += moduleId;
      	   } 
         else if (fragmentTagName.equals("tag_personalfragment")){
        	 moduleId = "16,";
        	 operateId += moduleId;
      	   } 
         else if (fragmentTagName.equals("tag_praisedfragment")){
        	 moduleId = "2,";
        	 operateId += moduleId;
      	   } 
         else if (fragmentTagName.equals("tag_weatherfragment")){
        	 moduleId = "12,";
        	 operateId += moduleId;
      	   }
   	

      // A tag not listed above adds no module part, so entering it gives "10,0,0".
      if (enter){
    	  operateId += "0";
      } else {
    	  operateId += "1";
      }
      ISARUserLog.INSTANCE.saveAction(operateId);
   }

   /**
    * A fresh list replaces the old one and currentFragment is cleared, while the singleton itself
    * is kept for later use.
    */
   public void onDestroy() {
       fragmentHistory.clear();
       fragmentHistory = new SetList<BaseFragment>();
       currentFragment = null;
    }

}
