/*
 * Activity base whose @ViewInject wiring, injectViews, is shared with BaseFragment and
 * BaseFragmentActivity through its package-private static methods. The finish receiver lives from
 * onCreate to onDestroy and closes every such activity except the tab host. The Refresh callbacks
 * and the click hooks are empty defaults for subclasses to override.
 */
package com.evsaria.u.logic;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evsaria.u.MyApplication;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Activity的基类. Subclasses call setContentView before super.onCreate; onCreate then sets context
 * and refresh, injects the @ViewInject fields and runs initData, initView, initListener in that
 * order.
 */
public class BaseActivity extends Activity implements Refresh {

	/**
	 * Sent by MyApplication.finishAllActivityExceptTab().
	 */
	static final String ACTION_FINISHACTIVITY = "ACTION_FINISHACTIVITY";

	protected Context context;
	protected Refresh refresh;

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isTabActivity(BaseActivity.this))
				finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		refresh = this;
		// Runs after super.onCreate on the decor view, so the subclass's setContentView must
		// already have happened; otherwise every lookup finds nothing and the injected fields stay
		// null.
		injectViews(this, getWindow().getDecorView());
		// Paired with unregisterReceiver in onDestroy; removing either side leaks the receiver or
		// makes onDestroy throw IllegalArgumentException.
		registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISHACTIVITY));
		// Data first, then views, then listeners, so each hook can rely on what the previous one
		// set up.
		initData();
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}

	protected void initData() {
	}

	protected void initView() {
	}

	protected void initListener() {
	}

	public void onFClick(View v) {
	}

	public void onFItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Returning false leaves the long click unconsumed, which is also what injectViews reports
	 * when a handler returns nothing.
	 */
	public boolean onFItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onRefresh(int taskId, Object... params) {
	}

	@Override
	public void onDoing(int taskId, Object... params) {
	}

	@Override
	public void onTimeOut(int taskId) {
	}

	/**
	 * The tab host (MyApplication's tab activity) stays open on ACTION_FINISHACTIVITY;
	 * MyApplication.finish() closes it itself.
	 */
	static boolean isTabActivity(Activity activity) {
		Application app = activity.getApplication();
		// Identity comparison, so only the exact instance registered as the tab activity is
		// spared.
		return app instanceof MyApplication && ((MyApplication) app).getTabActivity() == activity;
	}

	/**
	 * Fills the @ViewInject fields of owner (its class and superclasses) from root, as afinal does:
	 * id -> findViewById; click, itemClick and itemLongClick name a method of owner taking (View),
	 * or (AdapterView, View, int, long). A view of another type leaves its field null and unwired.
	 */
	static void injectViews(final Object owner, View root) {
		// Walks from the runtime class up through the app's own base classes and stops at the
		// first framework class, so inherited @ViewInject fields are filled but android.* classes
		// are never scanned.
		for (Class<?> c = owner.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null)
					continue;
				View view = root.findViewById(inject.id());
				try {
					field.setAccessible(true);
					// The field is written even when the view is null, so a missing id clears the
					// field rather than leaving an old value.
					field.set(owner, view);
				} catch (Exception e) {
					e.printStackTrace();
					// A field that cannot be set gets no listeners either.
					continue;
				}
				if (view == null)
					continue;
				// an AdapterView refuses click listeners (afinal skips it the same way)
				if (inject.click().length() > 0 && !(view instanceof AdapterView)) {
					// The handler is looked up on the owner's runtime class, not on c, so a
					// subclass's version is chosen; an unknown name throws IllegalStateException
					// during onCreate.
					final Method m = findMethod(owner.getClass(), inject.click(), View.class);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invoke(owner, m, v);
						}
					});
				}
				if (view instanceof AdapterView && inject.itemClick().length() > 0) {
					final Method m = findMethod(owner.getClass(), inject.itemClick(), AdapterView.class, View.class, int.class, long.class);
					((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							invoke(owner, m, parent, v, position, id);
						}
					});
				}
				if (view instanceof AdapterView && inject.itemLongClick().length() > 0) {
					final Method m = findMethod(owner.getClass(), inject.itemLongClick(), AdapterView.class, View.class, int.class, long.class);
					((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
							Object handled = invoke(owner, m, parent, v, position, id);
							// A void handler returns null, and any non-Boolean result counts as
							// not handled.
							return handled instanceof Boolean && (Boolean) handled;
						}
					});
				}
			}
		}
	}

	/**
	 * getDeclaredMethod sees private methods, hence setAccessible; the search climbs to Object
	 * before giving up.
	 */
	private static Method findMethod(Class<?> c, String name, Class<?>... types) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, types);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new IllegalStateException("no method " + name + " for @ViewInject");
	}

	private static Object invoke(Object owner, Method m, Object... args) {
		try {
			// The int and long arguments arrive boxed through the varargs array and are unboxed by
			// Method.invoke.
			return m.invoke(owner, args);
		} catch (InvocationTargetException e) {
			// Unwraps the handler's own exception so unchecked ones propagate unchanged; checked
			// causes are wrapped in RuntimeException.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
