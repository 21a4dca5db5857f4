/*
 * Keeps a stack of Form instances for one host (IFormExec) and drives their lifecycle. toPush
 * hands a new value to the top form if it already has the requested class. Otherwise it pops the
 * top, destroying it if its FormT type is ONLY_TOP. It then reuses an existing instance of the
 * requested class, moved to the top, or creates one by reflection, has the host show it through
 * exePush and calls onPush. toPop destroys the top and re-shows the form below. toPush and
 * getForm() hold a ReentrantLock.
 */
package com.evraren.player;

import com.evraren.player.util.L;

import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class FormManager {
	IFormExec mExe;
	Vector<Form> mForms;
	ReentrantLock mLock;
	
	public FormManager(IFormExec iexe){
		mForms = new Vector<Form>();
		mExe = iexe;
		mLock = new ReentrantLock();
	}
	
	/**
	 * 切换到formclass对应的界面.
	 */
	@SuppressWarnings("unchecked")
	public void toPush(Class formclass,Object value) {
		try
		{
			mLock.lock();
			if (mForms.size() > 0){
				Form form_cur = mForms.get(mForms.size()-1);
				// When the same class is already on top, only newValue is called, with no onPop,
				// exePush or onPush.
				if (form_cur.getClass().equals(formclass))
				{
					form_cur.newValue(value);
					return;
				}
				// The outgoing form always gets onPop; only ONLY_TOP forms are also destroyed and
				// removed, while other types stay in the stack for reuse.
				form_cur.onPop();
				FormT formtype = form_cur.getClass().getAnnotation(FormT.class);
				switch(formtype.type()){	
					case ONLY_TOP:
						form_cur.onDestory();
						mForms.remove(form_cur);
						break;
				}
				// A reused instance is taken out of its position and re-added on top; for example,
				// pushing B onto [A,B,C] gives [A,C,B].
				int pos = getFormPos(formclass);
				Form form = null;
				if (pos > -1) {
					form = mForms.remove(pos);
					form.newValue(value);
				}
				else
				{
					// 加载耗时测试
					long start = System.currentTimeMillis();
					L.i("exePush start "+formclass.getName());
					try {
						// newInstance requires each form class to have an accessible no-argument
						// constructor.
						form = (Form) formclass.newInstance();
					} catch (Exception e) {
						e.printStackTrace();
					}
					form.onCreate(mExe.getContext(),value);	
					L.i("exePush end "+(System.currentTimeMillis()-start));
				}	
				// The host shows the view, then the form is added, then onPush runs, so getForm()
				// called during onPush already returns the new form.
				mExe.exePush(form);
				mForms.add(form);
				form.onPush();
			} else {
				// With an empty stack there is nothing to pop or reuse; the form is just created,
				// shown and pushed.
				Form form = null;
				try {
					form = (Form) formclass.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
				form.onCreate(mExe.getContext(),value);
				mExe.exePush(form);
				mForms.add(form);
				form.onPush();
			}		
		}
		finally
		{
			mLock.unlock();
		}
	}
	
	/**
	 * 回到上一个界面
	 */
	public void toPop()
	{
		// The bottom form is never popped, so with one or zero forms this does nothing.
		if (mForms.size() > 1) {
			Form form_cur = mForms.get(mForms.size()-1);
			form_cur.onPop();
			form_cur.onDestory();
			L.i("remove form:"+form_cur);
			mForms.remove(form_cur);
			
			form_cur = mForms.get(mForms.size()-1);
			L.i("push form:"+form_cur);
			mExe.exePush(form_cur);
			form_cur.onPush();
			L.i("push form over.");				
		}
	}
	/**
	 * 移除所有堆栈
	 */
	public void toPopAll()
	{		
		// Forms are removed from the top down, each getting onPop then onDestory; the host's view
		// is not changed.
		while (mForms.size() > 0) {
			Form form_cur = mForms.remove(mForms.size()-1);
			form_cur.onPop();
			form_cur.onDestory();	
		}
	}
	
	/**
	 * 获取相同类型界面在堆栈中的位置,不存在则返回-1
	 */
	public int getFormPos(Class<Form> formclass) {
		for (int i = 0; i < mForms.size(); i ++) {
			if (mForms.get(i).getClass().equals(formclass)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 获取相同类型界面实例,不存在则返回空.
	 */
	public Form getForm(Class formclass) {
		for (int i = 0; i < mForms.size(); i ++) {
			if (mForms.get(i).getClass().equals(formclass)) {
				return mForms.elementAt(i);
			}
		}
		return null;
	}
	
	/**
	 * 获得当前最上层界面.
	 */
	public Form getForm() {
		try
		{
			mLock.lock();
			// Returns null when the stack is empty.
			if (mForms.size() == 0) return null;
			return mForms.elementAt(mForms.size()-1);
		}
		finally
		{
			mLock.unlock();
		}		
	}
	
	public int getFormSize() {
		return mForms.size();
	}
}
